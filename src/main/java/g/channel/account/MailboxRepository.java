/*
 * Contract for the two email-binding network calls: send a verification code to an email, then
 * bind the email using the received code.
 */
package g.channel.account;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

public interface MailboxRepository {

    LiveData<Resource<UserInfoResponse>> sendEmailCode(String email);

    LiveData<Resource<UserInfoResponse>> bindEmail(String code);

}
