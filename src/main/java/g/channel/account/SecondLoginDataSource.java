/*
 * Declares how to re-enter the game with a given stored user, in a default and a Cn variant. Each
 * is observed as LiveData of a Resource-wrapped user info response.
 */
package g.channel.account;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

public interface SecondLoginDataSource {

    LiveData<Resource<UserInfoResponse>> secondEnterGame(UserInfoData data);

    LiveData<Resource<UserInfoResponse>> secondEnterGameCn(UserInfoData data);
}
