/*
 * Starts two login flows from a login screen and sends their results into the activity's
 * LoginViewModel. thirdAuthLogin shows a loading state and asks the authorize service for the
 * platform mapped from userType. On any outcome it hides the loading state, posts a
 * UserInfoResponse to the shared login LiveData and records whether auto login is on. visitorLogin
 * first subscribes to the view model's visitor-login result, forwarding it to the activity, and
 * then starts the login.
 */
package g.channel.account;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.PreferenceUtils;

public class LoginHelper {
    public static void thirdAuthLogin(Activity activity, int userType, boolean needProfileKey) {
        // The loading UI is only touched while the activity is a LoginActivity that is not
        // finishing.
        if (activity != null && !activity.isFinishing() && activity instanceof LoginActivity) {
            ((LoginActivity) activity).showLoading();
        }

        ServiceProvider.provideAuthorizeService().authorize(activity, UserTypeUtils.getPlatformByUserType(userType),
                new LoginMethodItem.AuthorizeCallback() {
                    @Override
                    public void onSuccess(UserInfoResponse userInfoResponse) {
                        if (activity != null && !activity.isFinishing() && activity instanceof LoginActivity) {
                            ((LoginActivity) activity).dismissLoadingDialog();
                        }

                        // Passing the result through the activity-scoped view model hands it to
                        // whoever observes getLoginLiveData. LiveData.setValue must run on the
                        // main thread, so this callback has to arrive there.
                        LoginViewModel loginViewModel = ViewModelProviders.of((LoginActivity) activity).get(LoginViewModel.class);
                        loginViewModel.getLoginLiveData().setValue(userInfoResponse);
                        // Success sets is_auto_login to true; both failure paths below set it to
                        // false.
                        PreferenceUtils.putBoolean("is_auto_login", true, SdkCoreData.getInstance().getAppContext());
                    }

                    @Override
                    public void onFailed(int errorCode, String errMsg, String platformKey) {
                        // The platform-key variant passes -1 as the user id to the other variant,
                        // so both failure paths build their response in one place.
                        onFailed(errorCode, errMsg, -1);
                        if (activity != null && !activity.isFinishing() && activity instanceof LoginActivity) {
                            ((LoginActivity) activity).dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errMsg, long ttUserId) {
                        if (activity != null && !activity.isFinishing() && activity instanceof LoginActivity) {
                            ((LoginActivity) activity).dismissLoadingDialog();
                        }

                        UserInfoResponse userInfoResponse = new UserInfoResponse();
                        userInfoResponse.code = errorCode;
                        userInfoResponse.message = errMsg;

                        // A ttUserId of -1 leaves data null. Any other value, e.g. 42, is wrapped
                        // in a UserInfoData so observers can still see which account failed.
                        if (ttUserId != -1) {
                            UserInfoData userInfoData = new UserInfoData();
                            userInfoData.ttUserId = ttUserId;
                            userInfoResponse.data = userInfoData;
                        }

                        LoginViewModel loginViewModel = ViewModelProviders.of((FragmentActivity) activity).get(LoginViewModel.class);
                        loginViewModel.getLoginLiveData().setValue(userInfoResponse);
                        PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                    }
                },"history",needProfileKey); //此处传入"history"
    }

    public static void visitorLogin(Activity activity) {
        // Does nothing unless the activity is a live LoginActivity that has a view model. The
        // observer is registered before startVisitorLogin so the result is not missed. Each call
        // adds another observer tied to the activity's lifecycle.
        if (activity != null && !activity.isFinishing() && activity instanceof LoginActivity && ((LoginActivity) activity).getLoginViewModel() != null) {
            ((LoginActivity) activity).getLoginViewModel().visitorLoginInfo().observe((LoginActivity) activity
                    , new Observer<Resource<UserInfoResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource<UserInfoResponse> result) {
                            //游客登录结果
                            ((LoginActivity) activity).visitorLoginResult(result);
                        }
                    });

            ((LoginActivity) activity).getLoginViewModel().startVisitorLogin(false);
        }
    }
}
