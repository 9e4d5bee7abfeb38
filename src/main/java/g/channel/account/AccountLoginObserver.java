/*
 * Handles status updates from login and guest-binding requests shown in LoginActivity. On any
 * final status the loading dialog is dismissed. On a successful server reply the caller's ttUserId
 * is written into the account, the result is pushed to LoginViewModel's live data, auto-login is
 * turned on, the account is saved and a success event goes to LoginMonitor. A server refusal or a
 * network error shows a toast, turns auto-login off and reports a failure. Both entry points cast
 * the activity to LoginActivity, so they must be called with one.
 */
package g.channel.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProviders;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.PreferenceUtils;

public class AccountLoginObserver {

    /**
     * Overload for non-password logins; it forwards with isPasswordLogin false.
     */
    public static void observerAccountLogin(Resource<UserInfoResponse> listUserInfoResult,
                                            Activity activity,
                                            long ttUserId,
                                            int bindingType) {
        observerAccountLogin(listUserInfoResult, activity, ttUserId, false, bindingType);
    }

    /**
     * 账号登录之后的登录统一处理
     *
     * @param listUserInfoResult 返回值
     * @param activity           界面
     * @param ttUserId           写入用户信息的 ttUserId
     * @param isPasswordLogin    是否是密码登录
     */
    public static void observerAccountLogin(Resource<UserInfoResponse> listUserInfoResult,
                                            Activity activity,
                                            long ttUserId,
                                            boolean isPasswordLogin,
                                            int bindingType) {
        // Read on entry, so the durations passed to the monitors run from this call to the SUCCESS
        // branch.
        long requestTime = System.currentTimeMillis();
        // LOADING keeps the dialog up; SUCCESS and ERROR both dismiss it.
        if (listUserInfoResult.status != Resource.Status.LOADING) {
            if (activity != null && !activity.isFinishing())
                ((LoginActivity) activity).dismissLoadingDialog();
        }

        switch (listUserInfoResult.status) {
            case LOADING:
                break;
            case SUCCESS:
                long loginSuccess = System.currentTimeMillis();
                // A SUCCESS with no body returns early, without touching the auto-login flag or
                // reporting anything.
                if (listUserInfoResult.data == null) return;
                // SUCCESS only means the request completed. isSuccess is the server's verdict on
                // the login itself.
                if (listUserInfoResult.data.isSuccess()) {
                    UserInfoData data = listUserInfoResult.data.data;
                    if (data != null) {
                        // The caller's ttUserId overrides whatever the server returned, before the
                        // data is published or saved.
                        data.ttUserId = ttUserId;
                    }
                    listUserInfoResult.data.data = data;
                    if (activity != null && !activity.isFinishing()) {
                        // LiveData.setValue must run on the main thread, so this observer is
                        // expected to be invoked there.
                        ViewModelProviders.of((LoginActivity) activity).get(LoginViewModel.class).getLoginLiveData()
                                .setValue(listUserInfoResult.data);
                    }

                    /* Account Server success sets auto-login status */
                    PreferenceUtils.putBoolean("is_auto_login",
                            true,
                            SdkCoreData.getInstance().getAppContext());
                    /*保存用户信息*/
                    if (listUserInfoResult.data.data != null) {
                        new AccountLoginRepository().saveLoginAccount(listUserInfoResult.data.data);
                    }
                    // User type 2 is reported as a phone login, split into password and
                    // verification code by isPasswordLogin. Every other type is reported as a
                    // platform authorization.
                    if (data != null && data.userType == 2) {
                        if (isPasswordLogin) {
                            LoginMonitor.phonePasswordLoginSuccessMonitor(data.userId, loginSuccess - requestTime);
                        } else {
                            LoginMonitor.phoneCodeLoginSuccessMonitor(data.userId, loginSuccess - requestTime);
                        }
                    } else if (data != null && data.userType != 2 && data != null) {
                        // The bind way is the platform name for the type, or "" when UserTypeUtils
                        // finds no platform.
                        LoginMonitor.authLoginSuccessMonitor(data.userId,
                                getBindWayByUserType(data.userType, isPasswordLogin),
                                loginSuccess - requestTime);
                    }
                } else {
                    // Here the server answered but refused the login. Its message is shown only
                    // when non-empty.
                    String message = listUserInfoResult.data.message;
                    if (!TextUtils.isEmpty(message)) {
                        AuthLogger.showToast(SdkCoreData.getInstance().getAppContext(), message);
                    }
                    /* Account Server failure removes auto-login status */
                    PreferenceUtils.putBoolean("is_auto_login",
                            false,
                            SdkCoreData.getInstance().getAppContext());

                    // The numeric server code is turned into a string here and parsed back into an
                    // integer inside reportLoginFailure.
                    reportLoginFailure(listUserInfoResult.data.code + "", listUserInfoResult.data.message,
                            bindingType, isPasswordLogin);
                }
                break;
            case ERROR:
                // Network or transport errors show a fixed localized message and are reported with
                // code "-3000".
                Context context = SdkCoreData.getInstance().getAppContext();
                AuthLogger.showToast(context, context.getResources().getString(R.string.gsdk_account_network_error));
                if (listUserInfoResult != null) {
                    reportLoginFailure("-3000", listUserInfoResult.message,
                            bindingType, isPasswordLogin);
                }
                /* network error removes auto-login status */
                PreferenceUtils.putBoolean("is_auto_login",
                        false,
                        SdkCoreData.getInstance().getAppContext());
                break;
        }
    }

    /**
     * 游客绑定
     */
    public static void observerBindVisitor(Resource<UserInfoResponse> listUserInfoResult,
                                           Activity activity,
                                           long ttUserId,
                                           int userType,
                                           boolean isPasswordLogin) {
        // Same flow as observerAccountLogin, used when binding a guest account. The bind way comes
        // from the userType argument instead of the returned data, and success may also leave
        // guest state.
        long requestTime = System.currentTimeMillis();
        if (listUserInfoResult.status != Resource.Status.LOADING) {
            if (activity != null && !activity.isFinishing())
                ((LoginActivity) activity).dismissLoadingDialog();
        }

        switch (listUserInfoResult.status) {
            case LOADING:
                break;
            case SUCCESS:
                long loginSuccess = System.currentTimeMillis();

                if (listUserInfoResult.data == null) return;
                if (listUserInfoResult.data.isSuccess()) {
                    UserInfoData data = listUserInfoResult.data.data;
                    if (data != null) {
                        data.ttUserId = ttUserId;
                    }
                    listUserInfoResult.data.data = data;
                    if (activity != null && !activity.isFinishing()) {
                        ViewModelProviders.of((LoginActivity) activity).get(LoginViewModel.class).getLoginLiveData()
                                .setValue(listUserInfoResult.data);
                    }

                    /* Account Server success sets auto-login status */
                    PreferenceUtils.putBoolean("is_auto_login",
                            true,
                            SdkCoreData.getInstance().getAppContext());
                    /*保存用户信息*/
                    if (listUserInfoResult.data.data != null) {
                        new AccountLoginRepository().saveLoginAccount(listUserInfoResult.data.data);
                    }
                    // Reported only when account data came back, with the duration measured from
                    // entry as above.
                    if (data != null) {
                        LoginMonitor.authVisitorBindSuccessMonitor(
                                data.userId,
                                getBindWayByUserType(userType, isPasswordLogin),
                                loginSuccess - requestTime);
                    }
                    // Guest state is cleared only in the CN build flavor.
                    if (FlavorUtilKt.isCnFlavor()) {
                        VisitorStateHelper.changeVisitorState(false);
                    }
                } else {
                    String message = listUserInfoResult.data.message;
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(SdkCoreData.getInstance().getAppContext(), message);
                    }
                    /* Account Server failure removes auto-login status */
                    PreferenceUtils.putBoolean("is_auto_login",
                            false,
                            SdkCoreData.getInstance().getAppContext());
                    if (listUserInfoResult.data != null) {
                        // The server code is passed for both code arguments of the failure
                        // monitor.
                        LoginMonitor.authVisitorBindFailMonitor(
                                listUserInfoResult.data.code,
                                listUserInfoResult.data.code,
                                listUserInfoResult.data.message,
                                getBindWayByUserType(userType, isPasswordLogin));
                    }
                }

                break;
            case ERROR:
                Context context = SdkCoreData.getInstance().getAppContext();
                AuthLogger.showToast(context, context.getResources().getString(R.string.gsdk_account_network_error));

                if (listUserInfoResult != null) {
                    // A network failure reports NETWORK_ERROR_CODE in both code slots, plus the
                    // Resource's own message.
                    LoginMonitor.authVisitorBindFailMonitor(
                            ErrorCodes.NETWORK_ERROR_CODE,
                            ErrorCodes.NETWORK_ERROR_CODE,
                            listUserInfoResult.message,
                            getBindWayByUserType(userType, isPasswordLogin));
                }
                /* network error remove auto-login status */
                PreferenceUtils.putBoolean("is_auto_login",
                        false,
                        SdkCoreData.getInstance().getAppContext());
                break;
        }
    }

    /**
     * Examples: (2, true) gives "password", (2, false) gives "verify_code", and any other type
     * gives the matching Platform name, or "" if none matches.
     */
    public static String getBindWayByUserType(int type, boolean isPassword) {
        if (type == 2) {
            if (isPassword) {
                return "password";
            } else {
                return "verify_code";
            }
        } else {
            Platform platformByUserType = UserTypeUtils.getPlatformByUserType(type);
            if (platformByUserType != null) {
                return platformByUserType.getPlatformName();
            }
            return "";
        }
    }


    /**
     * bindingType 2 goes to the phone monitors, split by isPasswordLogin; any other type goes to
     * the authorization monitor. Integer.valueOf needs a numeric string, for example "-3000" gives
     * -3000, otherwise it throws NumberFormatException.
     */
    private static void reportLoginFailure(String errorCode, String message, int bindingType, boolean isPasswordLogin) {
        if (bindingType == 2 && isPasswordLogin) {
            LoginMonitor.phonePasswordLoginFailMonitor(Integer.valueOf(errorCode), errorCode, message,
                    "bsdk_bind_visitor_cancel_fail");
        } else if (bindingType == 2) {
            LoginMonitor.phoneCodeLoginFailMonitor(Integer.valueOf(errorCode), errorCode, message,
                    "bsdk_bind_visitor_cancel_fail");
        } else {
            LoginMonitor.authLoginFailMonitor(Integer.valueOf(errorCode), errorCode, message,
                    getBindWayByUserType(bindingType, false), "bsdk_bind_visitor_cancel_fail");
        }
    }

}
