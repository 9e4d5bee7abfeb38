/*
 * Turns third-party authorization, account-switch and auto-login results into saved account state,
 * UI feedback and report or monitor events. An AuthorizeTask built by authorizeCallback maps each
 * authorization outcome onto the caller's callback; on success it calls loginPassport, which sends
 * the server login request and, when the response code is 0, merges the passport profile into the
 * returned account, saves it and passes the response to the callback. switchAccountResult and
 * autoLoginResult take Resource results of other requests and show or dismiss loading, show
 * toasts, start token-timeout re-authorization and report failures. The adapt helpers convert
 * between UserInfoData, TTUserInfo and passport user objects, deriving user type and bound names
 * from the bind map. One lazily created instance holds the last completed auto-login response and
 * the current TTUserInfo.
 */
package g.channel.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.applog.AppLogContext;
import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.AccountApi;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.PreferenceUtils;
import g.base.CertDateUtils;
import g.base.MessageToaster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Reached only through getInstance. As the LoginResultListener, it receives login results from the
 * rest of the account code and sends them on to callbacks, view models, storage and reports.
 */
public class LoginResultHandler implements LoginResultListener {
    private final static String logTag = "gsdk_login";
    private final static String successMessage = "success";
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object
     * to threads that skip the lock.
     */
    private volatile static LoginResultHandler instance;
    /**
     * Static, so setTTUserInfo writes class-wide state even though it assigns through this;
     * getTTUserInfo and the switch-failure branch read it.
     */
    private static TTUserInfo ttUserInfo;
    /**
     * Last result that autoLoginResult saw with a non-LOADING status, possibly null; its ERROR
     * branch reads it to attach a user id and an earlier code to reports.
     */
    private UserInfoResponse userInfoResponse;

    /**
     * Double-checked lazy creation: the unlocked check skips the lock once the instance exists,
     * and the check inside the lock stops two threads that both passed the first check from each
     * building one. The lock object is AppLogContext.class, not this class.
     */
    public static LoginResultHandler getInstance() {
        if (null == instance) {
            synchronized (AppLogContext.class) {
                if (null == instance) {
                    instance = new LoginResultHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private LoginResultHandler() {

    }

    int loginTypeNormal = 1;
    int loginTypeOther = 2;


    /**
     * Delegates with checkBind false, so a login started from here never adds is_check_bind to the
     * server query.
     */
    @Override
    public AuthCallbackListener authorizeCallback(final Context context, final Platform platform, final LoginMethodItem.AuthorizeCallback cb, final String loginWay) {
        return authorizeCallback(context, platform, cb, loginWay, false);
    }

    /**
     * Builds an AuthorizeTask for the platform and returns it without running it; the caller must
     * start it. Returns null for a null context. The context must implement LoadingDialogHost or
     * the cast below throws ClassCastException, and on success it is also cast to Activity.
     */
    @Override
    public AuthCallbackListener authorizeCallback(final Context context, final Platform platform, final LoginMethodItem.AuthorizeCallback cb, final String loginWay, final boolean checkBind) {
        // Taken before any work and passed into the task as its start time.
        final long startMillis = System.currentTimeMillis();

        if (context == null) {
            return null;
        }
        final int authUserType = UserTypeUtils.getUserType(platform);
        // AuthorizeListener callbacks skip this, so GameSdkConfig keeps whatever login way it held
        // before; other callbacks record the platform name derived from the user type.
        if (!(cb instanceof LoginMethodItem.AuthorizeListener)) {
            GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(authUserType));
        }
        LoadingDialogHost host = (LoadingDialogHost) context;
        // The account API is created from the host and handed to the task together with the other
        // arguments.
        BDAccountApi bdAccountApi = BDAccountFactory.createBDAccountApi(host);
        // Each overridden hook forwards one task outcome to cb; authOriginErrorInfo and
        // authUserInfoData used in authorizeComplete are read from the task itself.
        AuthorizeTask task = new AuthorizeTask(context, platform.getPlatformId(), platform.getPlatformName(), startMillis, authUserType, cb, host, platform, checkBind, loginWay, bdAccountApi) {
            @Override
            protected void authorizeComplete(final Context context, Platform trdPlatform, Bundle authResult) {
                //授权成功，去登录
                cb.onSuccess(buildAuthorizeResponse(trdPlatform.getPlatformId(), authResult));
                // cb.onSuccess has already received the authorization result at this point, before
                // the server login runs; the loading view marks the wait for that login.
                if (context instanceof LoadingView) {
                    ((LoadingView) context).showLoading();
                }

                // Runs the server login with the passport details gathered during authorization,
                // so the account the server returns can be completed with them.
                loginPassport((Activity) context, trdPlatform, cb, checkBind, authOriginErrorInfo, authUserInfoData, loginWay);
            }

            /**
             * 授权失败
             */
            @Override
            protected void authorizeError(Context context, Platform platform, int errorCode, String errorMsg) {
                // The failing platform id goes to the callback as text in the third argument.
                cb.onFailed(errorCode, errorMsg, String.valueOf(platform.getPlatformId()));
            }

            /**
             * 授权取消
             */
            @Override
            protected void authorizeCancel(Context context, Platform platform) {
                // The callback gets the enum constant name, so Platform.EMAIL arrives as "EMAIL".
                cb.onCancel(platform.name());
            }

            @Override
            protected void autoLoginComplete(Context context, Bundle bundle) {
                // The auto-login path builds its response from the returned bundle and the user
                // type computed from the platform at the start.
                cb.onSuccess(buildAuthorizeResponse(bundle, authUserType));

            }

            @Override
            protected void autoLoginError(Context context, int errorCode, String errorMsg) {
                AuthLogger.showToast(context, errorMsg);
                // Auto-login failures and cancels are reported under the EMAIL platform id or
                // name, whatever platform the task was built for.
                cb.onFailed(errorCode, errorMsg, String.valueOf(Platform.EMAIL.getPlatformId()));
            }

            @Override
            protected void autoLoginCancel(Context context) {
                cb.onCancel(Platform.EMAIL.name());
            }
        };
        // Only the i18n flavor hands the platform's own auth object to the task.
        if (FlavorUtilKt.isI18nFlavor()) {
            task.setAppAuth(platform.getAuth());
        }

        return task;
    }


    /**
     * Handles the result of switching to a stored account described by data, which may be null. A
     * null resource is ignored; any other status first shows loading. A SUCCESS whose message
     * equals "success" ignoring case continues with accountViewModel.startSecondLogin and leaves
     * the loading view up; every failure reports with user id -1 and an empty platform name when
     * data is null.
     */
    @Override
    public void switchAccountResult(final Activity activity, Resource<TTSwitchAccountResponse> resource, final AccountViewModel accountViewModel, final UserInfoData data) {
        final long startMillis = System.currentTimeMillis();
        if (resource == null) {
            return;
        }
        if (activity instanceof LoadingView) {
            ((LoadingView) activity).showLoading();
        }
        switch (resource.status) {
            case SUCCESS:
                TTSwitchAccountResponse ttResponse = resource.data;
                // A success carrying no body is treated as a switch failure: loading is dismissed
                // with an error toast, and the failure is reported under PASSPORT_SWITCH_ERROR
                // with resource.message folded into the extra text.
                if (null == ttResponse) {
                    //添加返回状态通知
                    if (activity instanceof LoadingView) {
                        ((LoadingView) activity).dismissLoadingDialog();
                        AuthLogger.showToast(activity, activity.getResources().getString(R.string.gsdk_account_switch_error));
                    }
                    if (data != null) {
                        LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), String.valueOf(ErrorCodes.PASSPORT_SWITCH_ERROR), ErrorCodes.PASSPORT_SWITCH_ERROR, "ttResponse is null", LoginReporter.combineExtraMsg(ErrorCodes.PASSPORT_SWITCH_ERROR, resource.message), resource.logId, "history");
                        LoginMonitor.autoLoginFailMonitor(ErrorCodes.PASSPORT_SWITCH_ERROR, "ttResponse is null", data.userId, UserTypeUtils.getPlatformNameByUserType(data.userType), "switch_account_fail");
                    } else {
                        LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), String.valueOf(ErrorCodes.PASSPORT_SWITCH_ERROR), ErrorCodes.PASSPORT_SWITCH_ERROR, "ttResponse is null", LoginReporter.combineExtraMsg(ErrorCodes.PASSPORT_SWITCH_ERROR, resource.message), resource.logId, "history");
                        LoginMonitor.autoLoginFailMonitor(ErrorCodes.PASSPORT_SWITCH_ERROR, "ttResponse is null", -1, "", "switch_account_fail");
                    }
                    break;
                }
                // ttResponse.message must be non-null here, since equalsIgnoreCase is called on
                // it.
                if (ttResponse.message.equalsIgnoreCase(successMessage)) {
                    accountViewModel.startSecondLogin(data);
                    LoginMonitor.autoLoginPassportSuccessMonitor(System.currentTimeMillis() - startMillis, data != null ? data.userId : -1);
                } else {
                    // When the body has no data part, the code falls back to PASSPORT_SWITCH_ERROR
                    // and the text to the top-level message; e.g. message "fail" with null data
                    // gives that code and "fail".
                    int errorCode = ttResponse.data != null ? ttResponse.data.error_code : ErrorCodes.PASSPORT_SWITCH_ERROR;
                    String errorMessage = ttResponse.data != null ? ttResponse.data.description : ttResponse.message;
                    LoginMonitor.autoLoginPassportFailMonitor(errorCode, errorMessage, data != null ? data.userId : -1, null);
                    // Codes 1 and 4 with a known account send the user to token-timeout
                    // re-authorization instead of a toast; the activity must then be a
                    // LoginActivity for the cast.
                    if (data != null && (errorCode == 1 || errorCode == 4)) {
                        ((LoginActivity) activity).dismissLoadingDialog();
                        // In the i18n flavor an account of type 1 with connect infos re-authorizes
                        // with the user_type of the last connect info, e.g. from infos [a, b] it
                        // uses b.user_type; otherwise it uses the stored loginWay.
                        if (FlavorUtilKt.isI18nFlavor() && data.userType == 1 && data.connect_infos != null && data.connect_infos.size() > 0) {
                            TokenTimeoutHandler.tokenTimeoutAuthLogin(activity, data.connect_infos.get(data.connect_infos.size() - 1).user_type);
                        } else {
                            TokenTimeoutHandler.tokenTimeoutAuthLogin(activity, data.loginWay);
                        }
                    } else { //添加返回状态通知
                        // Other failures show the server description only when the body has a data
                        // part, then log the message and dismiss loading.
                        if (ttResponse.data != null) {
                            MessageToaster.show(SdkCoreData.getInstance().getAppContext(), ttResponse.data.description);
                        }
                        int userType = -1;
                        if (null != ttUserInfo) {
                            userType = ttUserInfo.getUserType();
                        }
                        Timber.tag("gsdk").i(errorMessage);
                        if (activity instanceof LoadingView) {
                            ((LoadingView) activity).dismissLoadingDialog();
                        }
                    }

                    // Both failure branches send the same report; they differ only in the user id
                    // and platform name given to the monitor.
                    if (data != null) {
                        LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), String.valueOf(ErrorCodes.PASSPORT_SWITCH_ERROR), errorCode, errorMessage, LoginReporter.combineExtraMsg(errorCode, errorMessage), resource.logId, "history");
                        LoginMonitor.autoLoginFailMonitor(errorCode, errorMessage, data.userId, UserTypeUtils.getPlatformNameByUserType(data.userType), "switch_account_fail");
                    } else {
                        LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), String.valueOf(ErrorCodes.PASSPORT_SWITCH_ERROR), errorCode, errorMessage, LoginReporter.combineExtraMsg(errorCode, errorMessage), resource.logId, "history");
                        LoginMonitor.autoLoginFailMonitor(errorCode, errorMessage, -1, "", "switch_account_fail");
                    }
                }
                break;
            // Network failure: a message that CertDateUtils flags as an invalid certificate date
            // gets its own toast, and any other error gets the generic network toast.
            case ERROR:
                if (activity instanceof LoadingView) {
                    ((LoadingView) activity).dismissLoadingDialog();
                }
                if (resource != null && CertDateUtils.isCertDateInvalid(resource.message)) {
                    MessageToaster.show(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_cert_date_invalid));
                } else {
                    ErrorHelper.showNetworkErrorToast();
                }
                if (data != null) {
                    // Network failures are reported with NETWORK_ERROR_CODE and a fixed localized
                    // reason, with the raw resource message kept in the extra text.
                    LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), ErrorCodes.NETWORK_ERROR_CODE, SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_reason_error), LoginReporter.combineExtraMsg(ErrorCodes.NETWORK_ERROR_CODE, resource.message), resource.logId, "history");
                    LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, resource.message, data.userId, UserTypeUtils.getPlatformNameByUserType(data.userType), "switch_account_fail");
                } else {
                    LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), ErrorCodes.NETWORK_ERROR_CODE, SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_reason_error), LoginReporter.combineExtraMsg(ErrorCodes.NETWORK_ERROR_CODE, resource.message), resource.logId, "history");
                    LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, resource.message, -1, "", "switch_account_fail");
                }
                break;
        }
    }

    /**
     * Handles an auto-login result for one of the accounts in userInfoDataList. Nothing happens
     * when the fragment or its context is null or the resource is null. After any non-LOADING
     * status the response, even a null one, is posted to the activity's LoginViewModel and stored
     * in userInfoResponse for later calls.
     */
    @Override
    public void autoLoginResult(Fragment fragment, Resource<UserInfoResponse> resource, List<Object> userInfoDataList, int userType, String loginWay) {
        final long startMillis = System.currentTimeMillis();

        if (null == fragment || fragment.getContext() == null) {
            return;
        }
        if (resource != null) {
            switch (resource.status) {
                case SUCCESS:
                    // Both timestamps are taken when this method runs, so the success duration
                    // sent to the monitor covers only this handler's work, not the network call.
                    long curMillis = System.currentTimeMillis();
                    final UserInfoResponse userInfoResponse = resource.data;
                    // A success with no body falls straight to the live-data update below with
                    // null data.
                    if (userInfoResponse == null) {
                        break;
                    }
                    if (userInfoResponse.code == 0) {
                        UserInfoData offlineUserInfoData = userInfoResponse.data;
                        // userInfoDataList must be non-null. Each UserInfoData entry with the same
                        // userId as the server's record has its passport fields copied onto that
                        // record, so the saved account keeps them.
                        for (Object obj : userInfoDataList) {
                            // 与当前登录用户相同时，补全 passport 用户信息
                            if (obj instanceof UserInfoData && offlineUserInfoData != null && ((UserInfoData) obj).userId == offlineUserInfoData.userId) {
                                copyPassportUserInfo((UserInfoData) obj, offlineUserInfoData);
                                resource.data.data = offlineUserInfoData;
                            }
                        }

                        AccountLoginRepository repository = new AccountLoginRepository();
                        repository.saveLoginAccount(offlineUserInfoData);

                        //保存自动登录
                        PreferenceUtils.putBoolean("is_auto_login", true, fragment.getContext().getApplicationContext());
                        // multiBindStatus and the success reports are updated only when the server
                        // returned account data.
                        if (offlineUserInfoData != null) {
                            PlatformConfig.INSTANCE.multiBindStatus = offlineUserInfoData.multiBindStatus;
                            LoginReporter.sendLoginRes(null, null, GameSdkConfig.getLoginWay(), loginWay);
                            LoginMonitor.autoLoginSuccessMonitor(offlineUserInfoData.userId, UserTypeUtils.getPlatformNameByUserType(offlineUserInfoData.userType), curMillis - startMillis);
                        }
                        break;
                    }
                    PreferenceUtils.putBoolean("is_auto_login", false, fragment.getContext().getApplicationContext());
                    // The monitor gets the server's user id when data is present and -1 otherwise;
                    // the platform name comes from the userType argument.
                    LoginMonitor.autoLoginFailMonitor(userInfoResponse.code, userInfoResponse.message, userInfoResponse.data != null ? userInfoResponse.data.userId : -1L, UserTypeUtils.getPlatformNameByUserType(userType), "bsdk_fail");
                    if (userInfoResponse.data != null) {
                        LoginReporter.sendLoginRes(String.valueOf(userInfoResponse.code), userInfoResponse.message, GameSdkConfig.getLoginWay(), loginWay);
                        LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "", userInfoResponse.code, userInfoResponse.message, null, resource.logId, "history");
                    } else {
                        LoginReporter.sendLoginRes(String.valueOf(userInfoResponse.code), userInfoResponse.message, GameSdkConfig.getLoginWay(), loginWay);
                        LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "", userInfoResponse.code, userInfoResponse.message, null, resource.logId, "history");
                    }
                    // Codes that ErrorHelper counts as token errors send the user to re-authorize
                    // with the same user type.
                    if (fragment != null && ErrorHelper.isTokenError(userInfoResponse.code)) {
                        TokenTimeoutHandler.tokenTimeoutAuthLogin(fragment.getActivity(), userType);
                    }
                    break;
                case ERROR:
                    if (fragment.getActivity() instanceof LoadingView) {
                        ((LoadingView) fragment.getActivity()).dismissLoadingDialog();
                    }
                    if (resource != null && CertDateUtils.isCertDateInvalid(resource.message)) {
                        MessageToaster.show(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_cert_date_invalid));
                    } else {
                        ErrorHelper.showNetworkErrorToast();
                    }
                    // The user id comes from the response stored by an earlier call, not from this
                    // one; without an earlier completed response the monitor gets -1 and the extra
                    // text is null.
                    if (this.userInfoResponse != null && this.userInfoResponse.data != null) {
                        LoginReporter.sendLoginRes(String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), resource.message, GameSdkConfig.getLoginWay(), loginWay);
                        LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "", ErrorCodes.NETWORK_ERROR_CODE, SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_reason_error), LoginReporter.combineExtraMsg(this.userInfoResponse.code, this.userInfoResponse.message), resource.logId, "history");
                        LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, resource.message, this.userInfoResponse.data.userId, UserTypeUtils.getPlatformNameByUserType(userType), "bsdk_fail");
                    } else {
                        LoginReporter.sendLoginRes(String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), resource.message, GameSdkConfig.getLoginWay(), loginWay);
                        LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "", ErrorCodes.NETWORK_ERROR_CODE, SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_reason_error), null, resource.logId, "history");
                        LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, resource.message, -1, UserTypeUtils.getPlatformNameByUserType(userType), "bsdk_fail");
                    }
                    break;
                case LOADING:
                    break;
                default:
                    break;
            }
            // LOADING neither notifies the view model nor replaces the stored response, so both
            // keep the last finished result.
            if (Resource.Status.LOADING != resource.status) {
                if (fragment.getActivity() != null) {
                    // ViewModelProviders.of on the activity scopes the view model to the activity,
                    // so every fragment of that activity observes the same login live data.
                    LoginViewModel loginViewModel = ViewModelProviders.of(fragment.getActivity()).get(LoginViewModel.class);
                    loginViewModel.getLoginLiveData().setValue(resource.data);
                }
                this.userInfoResponse = resource.data;
            }

        }
    }

    /**
     * Copies a UserInfoData into a new TTUserInfo field by field; a null input gives null. It also
     * updates the aweme name held in GameSdkConfig every time it runs, even when that name is
     * null.
     */
    public TTUserInfo adapt(UserInfoData userInfoData) {
        if (userInfoData == null) {
            return null;
        }
        TTUserInfo ttUserInfo = new TTUserInfo();
        ttUserInfo.setUserId(userInfoData.userId);
        ttUserInfo.setAvatarUrl(userInfoData.avatarUrl);
        ttUserInfo.setBound(userInfoData.isBound);
        ttUserInfo.setLoginTime(userInfoData.loginTime);
        ttUserInfo.setNickname(userInfoData.nickname);
        ttUserInfo.setPay(userInfoData.isPay);
        ttUserInfo.setSdkOpenId(userInfoData.sdkOpenId);
        ttUserInfo.setToken(userInfoData.token);
        ttUserInfo.setUserType(userInfoData.userType);
        ttUserInfo.setVerified(userInfoData.isVerified);
        ttUserInfo.setMobile(userInfoData.mobile);
        ttUserInfo.setHasPwd(userInfoData.hasPwd);
        ttUserInfo.setEmail(userInfoData.email);
        ttUserInfo.setAwemeName(userInfoData.awemeName);
        GameSdkConfig.setAwemeName(ttUserInfo.awemeName);
        ttUserInfo.setToutiaoName(userInfoData.toutiaoName);
        ttUserInfo.setAwemeNew(userInfoData.isAwemeNew);
        ttUserInfo.setToutiaoNew(userInfoData.isToutiaoNew);
        ttUserInfo.setCanBindVisitor(userInfoData.canBindVisitor);
        ttUserInfo.setLoginWay(userInfoData.loginWay);
        ttUserInfo.setConnectInfos(userInfoData.connect_infos);
        // This field is set directly rather than through a setter.
        ttUserInfo.awemeSecPlatformUid = userInfoData.awemeSecPlatformUid;
        return ttUserInfo;
    }

    /**
     * Any non-null error info yields a new UserInfoData, which stays empty when it has no user
     * info. Outside the CN flavor only ttUserId is filled. In CN the user info must be a
     * PassportUser, and the type, names and flags come from its bind map and raw JSON.
     */
    public UserInfoData adaptPassport(OriginErrorInfo originErrorInfo) {
        if (originErrorInfo == null) {
            return null;
        }
        UserInfoData userInfoData = new UserInfoData();
        if (originErrorInfo.userInfo != null) {
            userInfoData.ttUserId = originErrorInfo.userInfo.getUserId();
            if (FlavorUtilKt.isCnFlavor()) {
                userInfoData.nickname = ((PassportUser) originErrorInfo.userInfo).getUserName();
                userInfoData.avatarUrl = ((PassportUser) originErrorInfo.userInfo).getAvatarUrl();
                Map<String, UserBindInfo> bindMap = originErrorInfo.userInfo.getBindMap();
                userInfoData.userType = getUserTypeFromBindMap(bindMap);
                // Bound only when the derived type is 2, i.e. when a mobile binding was found.
                userInfoData.isBound = userInfoData.userType == 2;
                JSONObject rawData = originErrorInfo.userInfo.getRawData();
                userInfoData.hasPwd = hasPassword(rawData);
                userInfoData.canBindVisitor = canBindVisitor(rawData);
                userInfoData.mobile = getNicknameByName(bindMap, "mobile");
                userInfoData.email = getNicknameByName(bindMap, "email");
                userInfoData.awemeName = getNicknameByNames(bindMap, "aweme", "aweme_v2");
                userInfoData.toutiaoName = getNicknameByNames(bindMap, "toutiao", "toutiao_v2");
                userInfoData.isAwemeNew = isAwemeNew(bindMap);
                userInfoData.isToutiaoNew = isToutiaoNew(bindMap);
                userInfoData.awemeSecPlatformUid = getAwemeSecPlatformUid(rawData);
            }
        }
        return userInfoData;
    }

    /**
     * Same mapping as the error-info version, taking a passport user directly. A non-null input
     * always yields an object, and in CN the nickname prefers screenName and falls back to the
     * user name when that is empty.
     */
    public UserInfoData adaptPassport(PassportUserInfo passportUserInfo) {
        if (passportUserInfo == null) {
            return null;
        }
        UserInfoData userInfoData = new UserInfoData();
        userInfoData.ttUserId = passportUserInfo.getUserId();
        if (FlavorUtilKt.isCnFlavor()) {
            userInfoData.nickname = ((PassportUser) passportUserInfo).screenName;
            if (TextUtils.isEmpty(userInfoData.nickname)) {
                userInfoData.nickname = ((PassportUser) passportUserInfo).getUserName();
            }
            userInfoData.avatarUrl = ((PassportUser) passportUserInfo).getAvatarUrl();
            Map<String, UserBindInfo> bindMap = passportUserInfo.getBindMap();
            userInfoData.userType = getUserTypeFromBindMap(bindMap);
            userInfoData.isBound = userInfoData.userType == 2;
            JSONObject rawData = passportUserInfo.getRawData();
            userInfoData.hasPwd = hasPassword(rawData);
            userInfoData.canBindVisitor = canBindVisitor(rawData);
            userInfoData.mobile = getNicknameByName(bindMap, "mobile");
            userInfoData.email = getNicknameByName(bindMap, "email");
            userInfoData.awemeName = getNicknameByNames(bindMap, "aweme", "aweme_v2");
            userInfoData.toutiaoName = getNicknameByNames(bindMap, "toutiao", "toutiao_v2");
            userInfoData.isAwemeNew = isAwemeNew(bindMap);
            userInfoData.isToutiaoNew = isToutiaoNew(bindMap);
            userInfoData.awemeSecPlatformUid = getAwemeSecPlatformUid(rawData);
        }
        return userInfoData;
    }

    /**
     * Copies passport fields from the first argument onto the second; nothing happens if either is
     * null. Outside CN only ttUserId, isScLogin and encrypted are copied; in CN the profile,
     * binding and login-way fields are copied too, overwriting what the target held.
     */
    public void copyPassportUserInfo(UserInfoData passportUserInfoData, UserInfoData loginAccountInfoData) {
        if (passportUserInfoData == null || loginAccountInfoData == null) {
            return;
        }

        loginAccountInfoData.ttUserId = passportUserInfoData.ttUserId;
        loginAccountInfoData.isScLogin = passportUserInfoData.isScLogin;
        if (FlavorUtilKt.isCnFlavor()) {
            loginAccountInfoData.email = passportUserInfoData.email;
            loginAccountInfoData.mobile = passportUserInfoData.mobile;
            loginAccountInfoData.hasPwd = passportUserInfoData.hasPwd;
            loginAccountInfoData.userType = passportUserInfoData.userType;
            loginAccountInfoData.nickname = passportUserInfoData.nickname;
            loginAccountInfoData.avatarUrl = passportUserInfoData.avatarUrl;
            loginAccountInfoData.isBound = passportUserInfoData.isBound;
            loginAccountInfoData.awemeName = passportUserInfoData.awemeName;
            loginAccountInfoData.toutiaoName = passportUserInfoData.toutiaoName;
            loginAccountInfoData.isToutiaoNew = passportUserInfoData.isToutiaoNew;
            loginAccountInfoData.isAwemeNew = passportUserInfoData.isAwemeNew;
            loginAccountInfoData.canBindVisitor = passportUserInfoData.canBindVisitor;
            loginAccountInfoData.loginWay = passportUserInfoData.loginWay;
            loginAccountInfoData.awemeSecPlatformUid = passportUserInfoData.awemeSecPlatformUid;
        }
        loginAccountInfoData.encrypted = passportUserInfoData.encrypted;
    }

    /**
     * Type 1 by default and for a null map. A mobile binding gives 2 at once; otherwise the last
     * aweme-type entry (4) or toutiao-type entry (3) met in map order wins, e.g. toutiao then
     * aweme gives 4, aweme then toutiao gives 3. Each value and its mName must be non-null.
     */
    private int getUserTypeFromBindMap(Map<String, UserBindInfo> bindInfoMap) {

        if (bindInfoMap == null) {
            return 1;
        }

        int userType = 1;
        for (Map.Entry<String, UserBindInfo> entry : bindInfoMap.entrySet()) {
            if (entry.getValue().mName.equals("mobile")) {
                userType = 2;
                break;
            } else if (entry.getValue().mName.equals("aweme") || entry.getValue().mName.equals("aweme_v2")) {
                userType = 4;
            } else if (entry.getValue().mName.equals("toutiao") || entry.getValue().mName.equals("toutiao_v2")) {
                userType = 3;
            }
        }
        return userType;
    }

    /**
     * True only when has_password reads as the string "1"; a missing key throws JSONException,
     * which is logged and gives false, as does null raw data.
     */
    private boolean hasPassword(JSONObject rawData) {
        boolean hasPassword = false;
        String rawPwd = null;
        try {
            if (rawData != null) {
                rawPwd = rawData.getString("has_password");
            }
        } catch (JSONException e) {
            Timber.tag(logTag).e(e);
        }
        if ("1".equals(rawPwd)) {
            hasPassword = true;
        }
        return hasPassword;
    }

    /**
     * optBoolean falls back to false when the key is missing, so only an explicit value can make
     * this true.
     */
    private boolean canBindVisitor(JSONObject rawData) {
        boolean canBindVisitor = false;
        if (rawData != null) {
            canBindVisitor = rawData.optBoolean("can_bind_visitor_account", false);
        }
        return canBindVisitor;
    }

    /**
     * Nickname of the first binding whose name matches, in map iteration order; "" when the map is
     * null or nothing matches.
     */
    private String getNicknameByName(Map<String, UserBindInfo> bindInfoMap, String name) {
        String nickname = "";

        if (bindInfoMap == null) {
            return nickname;
        }

        for (Map.Entry<String, UserBindInfo> entry : bindInfoMap.entrySet()) {
            if (entry.getValue().mName.equals(name)) {
                nickname = entry.getValue().mNickname;
                break;
            }
        }
        return nickname;
    }

    /**
     * Like getNicknameByName but accepts either name, so the first entry matching either one in
     * iteration order supplies the nickname.
     */
    private String getNicknameByNames(Map<String, UserBindInfo> bindInfoMap, String oldName, String newName) {
        String nickname = "";

        if (bindInfoMap == null) {
            return nickname;
        }

        for (Map.Entry<String, UserBindInfo> entry : bindInfoMap.entrySet()) {
            if (entry.getValue().mName.equals(oldName) || entry.getValue().mName.equals(newName)) {
                nickname = entry.getValue().mNickname;
                break;
            }
        }
        return nickname;
    }

    /**
     * Decided by the first aweme-type entry met: aweme_v2 gives true and aweme gives false, so a
     * map holding only "aweme" gives false; no such entry or a null map gives true.
     */
    private boolean isAwemeNew(Map<String, UserBindInfo> bindInfoMap) {
        boolean isAwemeNew = true;

        if (bindInfoMap == null) {
            return isAwemeNew;
        }

        for (Map.Entry<String, UserBindInfo> entry : bindInfoMap.entrySet()) {
            if (entry.getValue().mName.equals("aweme_v2")) {
                isAwemeNew = true;
                break;
            } else if (entry.getValue().mName.equals("aweme")) {
                isAwemeNew = false;
                break;
            }
        }
        return isAwemeNew;
    }

    /**
     * Same rule for the toutiao names: the first of toutiao_v2 or toutiao met decides, and true
     * when neither is present or the map is null.
     */
    private boolean isToutiaoNew(Map<String, UserBindInfo> bindInfoMap) {
        boolean isToutiaoNew = true;

        if (bindInfoMap == null) {
            return isToutiaoNew;
        }

        for (Map.Entry<String, UserBindInfo> entry : bindInfoMap.entrySet()) {
            if (entry.getValue().mName.equals("toutiao_v2")) {
                isToutiaoNew = true;
                break;
            } else if (entry.getValue().mName.equals("toutiao")) {
                isToutiaoNew = false;
                break;
            }
        }
        return isToutiaoNew;
    }

    public TTUserInfo getTTUserInfo() {
        return ttUserInfo;
    }

    /**
     * Besides the shared user, it sets GameSdkConfig's unique id to the user's sdkOpenId, or null
     * when the user is cleared.
     */
    public void setTTUserInfo(TTUserInfo ttUserInfo) {
        this.ttUserInfo = ttUserInfo;
        GameSdkConfig.setUniqueId(ttUserInfo == null ? null : ttUserInfo.getSdkOpenId());
    }

    /**
     * Null until autoLoginResult has seen a non-LOADING result, and after that possibly a null
     * body.
     */
    public UserInfoResponse getUserInfoResponse() {
        return userInfoResponse;
    }

    /**
     * Dismisses the loading dialog of a live activity, which must then be a LoginActivity, and
     * sends the server login request once. observeForever needs no lifecycle owner, so the result
     * reaches cb even if the activity has finished.
     */
    final void loginPassport(Activity activity, Platform platform, LoginMethodItem.AuthorizeCallback cb, boolean checkBind, OriginErrorInfo authOriginErrorInfo, UserInfoData authUserInfoData, String loginWay) {
        final long startMillis = System.currentTimeMillis();
        if (activity != null && !activity.isFinishing()) {
            ((LoginActivity) activity).dismissLoadingDialog();
        }
        new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                // The Retrofit instance is rooted at BSDK_SERVER_URL, and the account API is
                // created from it for each request.
                IRetrofitService service = ModuleManager.INSTANCE.getService(IRetrofitService.class);
                AccountApi loginApi = service.createNewRetrofit(ChannelConstants.BSDK_SERVER_URL).create(AccountApi.class);
                Map<String, Object> queryMap = new HashMap<>();
                // The query always carries user_type, login_id and ui_flag; is_check_bind=1 is
                // added only when checkBind is set in the i18n flavor, and the CN flavor calls the
                // loginCn endpoint instead.
                queryMap.put("user_type", UserTypeUtils.getUserType(platform));
                if (checkBind && FlavorUtilKt.isI18nFlavor()) {
                    queryMap.put("is_check_bind", 1);
                }
                queryMap.put("login_id", GameSdkConfig.getLoginId());
                queryMap.put("ui_flag", GameSdkConfig.getUiFlag());
                if (FlavorUtilKt.isCnFlavor()) {
                    return loginApi.loginCn(true, queryMap);
                } else {
                    return loginApi.login(true, queryMap);
                }

            }
        }.asLiveData().observeForever(new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> userInfoResponseResource) {
                if (userInfoResponseResource == null) {
                    return;
                }
                switch (userInfoResponseResource.status) {
                    case SUCCESS:
                        UserInfoResponse userInfoResponse = userInfoResponseResource.data;
                        if (userInfoResponse == null) {
                            break;
                        }
                        if (userInfoResponse.code == 0) {

                            long curMillis = System.currentTimeMillis();
                            UserInfoData offlineUserInfoData = userInfoResponse.data;

                            // Passport details gathered during authorization overwrite the
                            // matching fields of the server's account before it is saved, so the
                            // stored account and the response given to cb both hold them.
                            copyPassportUserInfo(authUserInfoData, offlineUserInfoData);

                            AccountLoginRepository repository = new AccountLoginRepository();
                            repository.saveLoginAccount(offlineUserInfoData);

                            userInfoResponse.data = offlineUserInfoData;
                            Timber.tag(logTag).d("onLoginSuccess: passport授权登录成功");
                            LoginReporter.sendLoginRes(null, null, GameSdkConfig.getLoginWay(), loginWay);
                            cb.onSuccess(userInfoResponse);
                            // Platforms whose user type is 2 skip the multi-bind update and the
                            // monitor events, in both the success and the failure branch.
                            if (2 != UserTypeUtils.getUserType(platform) && offlineUserInfoData != null) {
                                PlatformConfig.INSTANCE.multiBindStatus = offlineUserInfoData.multiBindStatus;
                                LoginMonitor.authLoginSuccessMonitor(offlineUserInfoData.userId, UserTypeUtils.getPlatformNameByUserType(offlineUserInfoData.userType), curMillis - startMillis);
                            }
                        } else {
                            Timber.tag(logTag).d("onLoginSuccess: passport授权登录失败");
                            LoginReporter.sendLoginRes(String.valueOf(userInfoResponse.code), userInfoResponse.message, UserTypeUtils.getPlatformNameByUserType(UserTypeUtils.getUserType(platform)), loginWay);
                            // In i18n, a code that needs a visitor binding with known passport
                            // info passes the passport user id as the third argument and sends no
                            // failure report; other failures pass the code as text.
                            if (FlavorUtilKt.isI18nFlavor() && ErrorHelper.isNeedBindVisitor(userInfoResponse.code) && authOriginErrorInfo != null && authOriginErrorInfo.userInfo != null) {
                                cb.onFailed(userInfoResponse.code, userInfoResponse.message, authOriginErrorInfo.userInfo.getUserId());
                            } else {
                                LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "", userInfoResponse.code, userInfoResponse.message, null, userInfoResponseResource.logId, GameSdkConfig.getLoginType());
                                cb.onFailed(userInfoResponse.code, userInfoResponse.message, String.valueOf(userInfoResponse.code));
                            }
                            if (2 != UserTypeUtils.getUserType(platform)) {
                                // The monitor tag marks bind-visitor codes separately from other
                                // failures.
                                String tag = ErrorHelper.isNeedBindVisitor(userInfoResponse.code) ? "bsdk_check_bind_visitor_success" : "bsdk_fail";
                                LoginMonitor.authLoginFailMonitor(userInfoResponse.code, userInfoResponse.code + "", userInfoResponse.message, UserTypeUtils.getPlatformNameByUserType(UserTypeUtils.getUserType(platform)), tag);
                            }
                        }
                        break;
                    case ERROR:
                        // The i18n flavor only shows a toast and does not call cb; other flavors
                        // report the network error through cb.onFailed.
                        String errorNetwork = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                        LoginReporter.sendLoginRes(String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), userInfoResponseResource.message, UserTypeUtils.getPlatformNameByUserType(UserTypeUtils.getUserType(platform)), loginWay);
                        if (FlavorUtilKt.isI18nFlavor()) {
                            MessageToaster.show(SdkCoreData.getInstance().getAppContext(), errorNetwork);
                        } else {
                            if (null != cb) {
                                cb.onFailed(ErrorCodes.NETWORK_ERROR_CODE, errorNetwork, String.valueOf(ErrorCodes.NETWORK_ERROR_CODE));
                            }
                        }
                        if (userInfoResponseResource != null) {
                            // When the authorization left error info, its code and message become
                            // the report's extra text; otherwise that text is null.
                            LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "", ErrorCodes.NETWORK_ERROR_CODE, SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_reason_error), authOriginErrorInfo != null ? LoginReporter.combineExtraMsg(authOriginErrorInfo.error, authOriginErrorInfo.errorMsg) : null, userInfoResponseResource.logId, GameSdkConfig.getLoginType());
                            LoginMonitor.authLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), userInfoResponseResource.message, UserTypeUtils.getPlatformNameByUserType(UserTypeUtils.getUserType(platform)), "bsdk_fail");
                        }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Looks through the connects array of the raw JSON for the first entry whose platform is
     * aweme_v2 and returns its sec_platform_uid. Entries without a platform are logged and
     * skipped, and a match without the uid is logged before the scan goes on. Returns null when
     * the JSON, the array or a match is absent. The whole raw JSON is written to the debug log.
     */
    private String getAwemeSecPlatformUid(JSONObject otherPlatformInfo) {
        if (otherPlatformInfo == null || otherPlatformInfo.isNull("connects")) {
            return null;
        }
        JSONArray accounts = null;
        Timber.tag(logTag).d(otherPlatformInfo.toString());
        try {
            accounts = otherPlatformInfo.getJSONArray("connects");
        } catch (JSONException e) {
            Timber.tag(logTag).e(e.getMessage());
        }
        if (accounts == null || accounts.length() == 0) {
            return null;
        }
        for (int i = 0; i < accounts.length(); i++) {
            String platform;
            try {
                platform = accounts.getJSONObject(i).getString("platform");
            } catch (Exception e) {
                Timber.tag(logTag).e(e.getMessage());
                continue;
            }
            if (platform.equals("aweme_v2")) {
                try {
                    return accounts.getJSONObject(i).getString("sec_platform_uid");
                } catch (Exception e) {
                    Timber.tag(logTag).e(e.getMessage());
                }
            }
        }
        return null;
    }
}
