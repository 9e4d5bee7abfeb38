/*
 * Declares the account operations that a login data source must provide: visitor login, two
 * account logins that take a request body map, a visitor status query, and saving a login account.
 * Each request returns LiveData wrapping a Resource, so callers observe the outcome rather than
 * block on it.
 */
package g.channel.account;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.VisitorStatusResponse;

import java.util.HashMap;

public interface AccountDataSource {
    LiveData<Resource<UserInfoResponse>>  visitorLogin(boolean needChangeBsdk, UserInfoData userInfoData);

    void saveLoginAccount(UserInfoData history);

    LiveData<Resource<UserInfoResponse>> accountLogin(HashMap<String, Object> body);

    LiveData<Resource<UserInfoResponse>> accountLoginCn(HashMap<String, Object> body);

    LiveData<Resource<VisitorStatusResponse>> visitorStatus();
}
