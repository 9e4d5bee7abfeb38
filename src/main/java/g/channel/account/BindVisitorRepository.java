/*
 * Declares one request that binds the current visitor account to a given user type, observed as
 * LiveData.
 */
package g.channel.account;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

public interface BindVisitorRepository {

    LiveData<Resource<UserInfoResponse>> bindVisitor(int userType);

}
