/*
 * Declares the hooks that turn sign-in outcomes into game-account login results. The two
 * authorizeCallback overloads build the AuthCallbackListener that a platform sign-in reports to.
 * The two result methods receive a switch or auto-login Resource together with the screen or view
 * model that asked for it.
 */
package g.channel.account;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

import java.util.List;

/** Turns platform, passport and switch results into game-account login results. */
public interface LoginResultListener {

    AuthCallbackListener authorizeCallback(Context context, Platform platform, LoginMethodItem.AuthorizeCallback cb, String loginWay);

    /**
     * The overload with checkBind carries the same flag that AuthorizeTask takes in its
     * constructor.
     */
    AuthCallbackListener authorizeCallback(Context context, Platform platform, LoginMethodItem.AuthorizeCallback cb, String loginWay, boolean checkBind);

    void switchAccountResult(Activity activity, Resource<TTSwitchAccountResponse> resource, AccountViewModel accountViewModel, UserInfoData data);

    /**
     * userInfoDataList is typed as List<Object>, so an implementation must cast its items.
     */
    void autoLoginResult(Fragment fragment, Resource<UserInfoResponse> resource, List<Object> userInfoDataList, int userType, String loginWay);
}
