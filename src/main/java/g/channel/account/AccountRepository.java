/*
 * Account operations returned as LiveData of Resource: loading the stored login history, deleting
 * one stored account, and entering the game again with a stored account.
 */
package g.channel.account;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

import java.util.List;

public interface AccountRepository {

    LiveData<Resource<List<UserInfoData>>> loadHistoryAccounts();
    LiveData<Resource<UserInfoData>> deleteUserAccount(UserInfoData userInfoData);

    LiveData<Resource<UserInfoResponse>> secondEnterGame(UserInfoData userInfo);
}
