/*
 * Provides the account service entry point. init copies platform settings into PlatformConfig and
 * registers this object on the default EventBus; only in the main process does it also start the
 * account SDK and token syncing. Flows that need a screen store the caller's callback in a
 * per-flow field and then start LoginActivity, AccountManagementActivity or
 * ActivationCodeActivity, with extras that select the mode. Their results arrive later as events,
 * and onEvent routes each one by type to the matching field. Flows with no screen hand the
 * callback straight to manager or helper classes. onEvent receives nothing until init has
 * registered this object, so init has to come first.
 */
package com.bytedance.ttgame.sdk.module.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.accountmanage.ui.AccountManagementActivity;
import com.bytedance.ttgame.sdk.module.account.api.ChainPermissionResponse;
import com.bytedance.ttgame.sdk.module.account.api.IAccountAgeGateCallback;
import com.bytedance.ttgame.sdk.module.account.api.IAgeGateCallback;
import com.bytedance.ttgame.sdk.module.account.api.ILoginStatusListener;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ttgame.sdk.module.account.api.SdkUserInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTSuccessionCodeInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTSuccessionCodeResult;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.ActivationCodeActivity;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils;
import com.google.gson.Gson;

import g.base.PreferenceUtils;
import g.channel.account.AccountApiFactory;
import g.channel.account.AccountConfigProvider;
import g.channel.account.AccountLoginManager;
import g.channel.account.AccountSdk;
import g.channel.account.AgeGateNoUiManager;
import g.channel.account.AgeGateWithUIManager;
import g.channel.account.DebugLogger;
import g.channel.account.FacebookSdkHelper;
import g.channel.account.FriendChainPermissionHelper;
import g.channel.account.LoginResultHandler;
import g.channel.account.LoginWithoutUiManager;
import g.channel.account.PassportAccountData;
import g.channel.account.PlatformConfig;
import g.channel.account.TokenSyncConfig;
import g.channel.account.TokenSyncManager;
import g.channel.account.UuidHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Keep
public class TTAccountService implements ITTAccountService {

    private static final String TAG = "TTAccountService";

    /**
     * Weak references let a registered listener be garbage-collected even though it was never
     * unregistered. Cleared references stay in the list and are skipped during notification.
     */
    private List<WeakReference<ILoginStatusListener>> mLoginListenersRef = new ArrayList<>();

    // 触发登录后设置的回调callback
    ICallback<TTUserInfoResult> openPanelCallback;
    /**
     * Each of these fields holds at most one pending callback per flow. Starting the same flow
     * again before its event arrives overwrites the earlier callback, and that earlier callback is
     * then never invoked.
     */
    ICallback<TTUserInfoResult> openSwitchCallback;
    ICallback<TTUserInfoResult> openBindCallback;
    ICallback<TTUserInfoResult> openPanelWithOutUICallback;
    private ICallback<TTUserInfoResult> authBindWithUICallback;
    private ICallback<TTUserInfoResult> unBindWithUICallback;
    private ICallback<TTUserInfoResult> forceRebindWithUICallback;
    private ICallback<TTUserInfoResult> connectCallback;
    private ICallback<SdkUserInfo> openActivateCodePanelCallback;

    /**
     * This is the timer that guards against duplicate auto-login requests. It is shared between
     * openLoginPanel and the timer's own callbacks, which set it back to null once it stops.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void init(TTAccountConfig config) {
        // EventBus throws if the same subscriber is registered twice, so the check lets init be
        // called more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A null config leaves every PlatformConfig value as it was.
        if (config != null) {
            PlatformConfig.INSTANCE.sGoogleAppId = config.getGoogleAppId();
            PlatformConfig.INSTANCE.sGoogleWebAppId = config.getGoogleWebAppId();
            PlatformConfig.INSTANCE.sLineChannelId = config.getLineChannelId();
            PlatformConfig.INSTANCE.facebookPlatFormId = config.getFacebookPlatFormId();
            PlatformConfig.INSTANCE.linePlatFormId = config.getLinePlatFormId();
            PlatformConfig.INSTANCE.googlePlatFormId = config.getGooglePlatFormId();
            PlatformConfig.INSTANCE.twitterPlatFormId = config.getTwitterPlatFormId();
            PlatformConfig.INSTANCE.sTwitterKey = config.getTwitterKey();
            PlatformConfig.INSTANCE.sTwitterSecret = config.getTwitterSecret();
            PlatformConfig.INSTANCE.sort = config.getSort();
            PlatformConfig.INSTANCE.kakaoTalkPlatFormId = config.getKakaoPlatFormId();
            PlatformConfig.INSTANCE.vkPlatFormId = config.getVkPlatFormId();
            PlatformConfig.INSTANCE.facebook_friend_permission = config.isFacebook_friend_permission();
        }

        // Secondary processes only get the PlatformConfig values above; the SDK, passport sync and
        // token sync start only in the main process.
        if (ProcessUtils.isInMainProcess(SdkCoreData.getInstance().getAppContext())) {

            AccountSdk.init(new AccountConfigProvider(SdkCoreData.getInstance().getAppContext()));
            // This has to run after AccountSdk.init, because it writes through the passport data
            // object that the factory provides.
            syncAccountInfoToPassport();

            List<String> hosts = new ArrayList<>();
            hosts.add(ChannelConstants.getTokenHosts());

            // 600 * 1000 ms gives a token refresh interval of 10 minutes. The host list holds the
            // single token host from ChannelConstants.
            TokenSyncConfig syncConfig = new TokenSyncConfig().setUpdateInterval(600 * 1000L)
                    .setTokenSign(true)
                    .addHostList(hosts);

            TokenSyncManager.initialize(SdkCoreData.getInstance().getAppContext(), syncConfig);
            //将老SDK游客信息与新SDK游客信息关联
            UuidHelper.compatOldVersionVisitor();
        }
    }

    @Override
    public void openLoginPanel(Context context, ICallback<TTUserInfoResult> cb) {
        DebugLogger.d(TAG, "openLoginPanel");
        // The duplicate-request guard applies only when auto-login is enabled. Otherwise every
        // call opens LoginActivity again and replaces openPanelCallback.
        if (isAutoLogin()) {
            if (GameSdkConfig.isLoggingIn()) {
                DebugLogger.d(TAG, "openLoginPanel -> duplicate openLoginPanel operation");
                // A rejected duplicate opens no screen and does not store cb, so this caller's
                // callback is never invoked.
                return;
            } else {
                GameSdkConfig.setIsLoggingIn(true);
                // Any earlier timer is cancelled so that only one timer can reset the logging-in
                // flag.
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                    DebugLogger.d(TAG, "openLoginPanel -> cancel last countDownTimer, object:%s", countDownTimer);
                }

                // The timer lasts 60 s and ticks every 1 s. If nothing clears the flag, onFinish
                // clears it after 60 s, so a stuck login blocks new requests for at most a minute.
                countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(60),
                        TimeUnit.SECONDS.toMillis(1)) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Once some other code clears the logging-in flag, the next tick (within 1
                        // s) stops the timer. That way onFinish never fires for a login that has
                        // already ended.
                        if (!GameSdkConfig.isLoggingIn()) {
                            if (null != countDownTimer) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            DebugLogger.d(TAG, "CountDownTimer -> onTick -> countDownTimer cancel, leftTime:%s, object:%s", millisUntilFinished, this);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Timeout: the flag is reset here so that the next openLoginPanel call is
                        // accepted again.
                        GameSdkConfig.setIsLoggingIn(false);
                        countDownTimer = null;
                        DebugLogger.d(TAG, "CountDownTimer -> onFinish -> countDownTimer finish, object:%s", this);
                    }
                };
                if (null != countDownTimer) {
                    countDownTimer.start();
                    DebugLogger.d(TAG, "openLoginPanel -> start countDownTimer, object:%s", countDownTimer);
                }
            }
        }
        context.startActivity(new Intent(context, LoginActivity.class));
        openPanelCallback = cb;
    }

    @Override
    public boolean isLogin() {
        TTUserInfo info = LoginResultHandler.getInstance().getTTUserInfo();
        // A missing user, or a user id of 0, both count as logged out.
        return !(null == info || 0 == info.getUserId());
    }

    @Override
    public TTUserInfo getUserInfo() {
        return LoginResultHandler.getInstance().getTTUserInfo();
    }

    @Override
    public void realNameVerify(Context context, int verifyType, ICallback<TTUserInfoResult> callback) {
    }

    @Override
    public int openUserCenter(Context context, ICallback<TTUserInfoResult> callback) {
        //暂不支持
        return 0;
    }

    @Override
    public void openSwitchAccountPanel(Context context, ICallback<TTUserInfoResult> cb) {
        openSwitchCallback = cb;
        Intent intent = new Intent(context, LoginActivity.class);
        // Opens the same LoginActivity as the login panel, with a flag that marks switch mode. The
        // result comes back as event type 2.
        intent.putExtra("is_switch", true);
        context.startActivity(intent);
    }

    @Override
    public void registerLoginCallback(ILoginStatusListener listener) {
        if (null == listener) {
            return;
        }
        // The list is rebuilt if it is missing, so registration still works if the field was ever
        // nulled.
        if (null == mLoginListenersRef) {
            mLoginListenersRef = new ArrayList<>();
        }
        WeakReference<ILoginStatusListener> weakRef = new WeakReference<>(listener);
        mLoginListenersRef.add(weakRef);
    }

    @Override
    public void openVisitorBindPanel(Context context, ICallback<TTUserInfoResult> cb) {
        openBindCallback = cb;
        Intent intent = new Intent(context, AccountManagementActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void loginWithoutUI(Context context, int type, ICallback<TTUserInfoResult> cb) {
        // The login type is recorded as "home" before the screen starts. The result of this flow
        // arrives as event type 6.
        GameSdkConfig.setLoginType("home");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("is_without_ui", true);
        intent.putExtra("without_ui_type", type);
        context.startActivity(intent);
        openPanelWithOutUICallback = cb;
    }

    @Override
    public void createVisitor(Activity activity, ICallback<TTUserInfoResult> cb) {
        GameSdkConfig.setLoginType("home");
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("is_without_ui", true);
        // Visitor creation is a screenless login with a fixed type of 1, plus a flag that marks
        // visitor creation. It shares openPanelWithOutUICallback with loginWithoutUI, so the two
        // overwrite each other if both are pending.
        intent.putExtra("without_ui_type", 1);
        intent.putExtra("is_create_visitor", true);
        activity.startActivity(intent);
        openPanelWithOutUICallback = cb;
    }

    @Override
    public void getHistoryAccounts(ICallback<List<UserInfoData>> callback) {
        // These history-account calls use a fresh manager for each call and keep no state in this
        // class.
        new LoginWithoutUiManager().getAccountList(callback);
    }

    @Override
    public void deleteHistoryAccount(UserInfoData userInfo, ICallback<Boolean> callback) {
        new LoginWithoutUiManager().deleteAccount(userInfo, callback);
    }

    @Override
    public void switchAccountWithoutUI(UserInfoData userInfo, ICallback<TTUserInfoResult> cb) {
        new LoginWithoutUiManager().switchAccount(userInfo, cb);
    }

    @Override
    public boolean isAutoLogin() {
        if (SdkCoreData.getInstance().getAppContext() != null) {
            // Returns false when the preference is missing or when no app context exists yet.
            return PreferenceUtils.getBoolean("is_auto_login", SdkCoreData.getInstance().getAppContext(), false);
        } else {
            return false;
        }
    }

    @Override
    public void autoLoginWithoutUI(ICallback<TTUserInfoResult> callback) {
        // autoLoginWithoutUI and autoLoginWithPoorNetwork both record the type "auto". They differ
        // only in the boolean passed to the manager.
        GameSdkConfig.setLoginType("auto");
        new LoginWithoutUiManager().autoLoginWithoutUI(callback, false);
    }

    @Override
    public void autoLoginWithPoorNetwork(ICallback<TTUserInfoResult> callback) {
        GameSdkConfig.setLoginType("auto");
        new LoginWithoutUiManager().autoLoginWithoutUI(callback, true);
    }

    @Override
    public void authBindWithoutUI(Context context, int type, ICallback<TTUserInfoResult> callback) {
        authBindWithUICallback = callback;

        Intent intent = new Intent(context, AccountManagementActivity.class);
        intent.putExtra("is_without_ui", true);
        intent.putExtra("without_ui_type", type);
        // authBindWithoutUI and unBindWithoutUI open the same activity, and is_in_bind_process
        // separates them: true here (its result arrives as event type 7), false for unbind (event
        // type 10).
        intent.putExtra("is_in_bind_process", true);
        context.startActivity(intent);
    }

    @Override
    public void unBindWithoutUI(Context context, int type, ICallback<TTUserInfoResult> callback) {
        unBindWithUICallback = callback;

        Intent intent = new Intent(context, AccountManagementActivity.class);
        intent.putExtra("is_without_ui", true);
        intent.putExtra("without_ui_unbind_type", type);
        intent.putExtra("is_in_bind_process", false);
        context.startActivity(intent);
    }

    @Override
    public void createSuccessionCode(String password, ICallback<TTSuccessionCodeResult> result) {
        new LoginWithoutUiManager().createSuccessionCode(password, result);
    }

    @Override
    public void loginNoUIWithSuccessionCode(Activity activity, @Nullable TTSuccessionCodeInfo successionCodeInfo, ICallback<TTUserInfoResult> cb) {
        GameSdkConfig.setLoginType("home");
        // The fixed true argument is passed on to the manager, and successionCodeInfo may be null,
        // as the annotation allows.
        new LoginWithoutUiManager().loginNoUIWithSuccessionCode(activity, successionCodeInfo, true, cb);
    }

    @Override
    public void forceRebindWithoutUI(Context context, int type, int forceRebind, ICallback<TTUserInfoResult> callback) {
        forceRebindWithUICallback = callback;
        Intent intent = new Intent(context, AccountManagementActivity.class);

        intent.putExtra("is_without_ui", true);
        intent.putExtra("without_ui_force_rebind_type", type);
        intent.putExtra("without_ui_force_rebind", forceRebind);
        intent.putExtra("is_in_rebind_process", true);
        context.startActivity(intent);
    }

    @Override
    public void querySuccessionCode(ICallback<TTSuccessionCodeResult> callback) {
        new LoginWithoutUiManager().querySuccessionCode(callback);
    }

    @Override
    public void changeSuccessionCode(Activity activity, String newPassword, ICallback<TTSuccessionCodeResult> callback) {
        new LoginWithoutUiManager().changeSuccessionCode(activity, newPassword, callback);
    }

    @Override
    public void lastAccountLogin(ICallback<TTUserInfoResult> callback) {
        AccountLoginManager.getInstance().lastAccountLogin(callback);
    }

    @Override
    public void connectAccount(Activity activity, int type, ICallback<TTUserInfoResult> result) {
        connectCallback = result;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("is_connect_account", true);
        // The auth type picks the platform to connect. The result arrives as event type 8 in
        // connectCallback.
        intent.putExtra("connect_auth_type", type);
        activity.startActivity(intent);
    }

    @Subscribe
    public void onEvent(LoginStatusEvent event) {
        if (null == event) {
            return;
        }
        // Registered listeners get every non-null event, whatever its type and whether or not a
        // callback is pending, and they get it before any per-flow callback.
        notifyLoginListeners(event.getUserInfo());
        switch (event.getEventType()) {
            case 1:
                if (openPanelCallback == null) {
                    return;
                }
                // Success needs all three conditions: non-null info, non-null data and code 0. For
                // example, code 0 with null data goes to onFailed. The same test is repeated in
                // every case below.
                if (event.getUserInfo() != null && event.getUserInfo().data != null && event.getUserInfo().code == 0) {
                    openPanelCallback.onSuccess(event.getUserInfo());
                } else {
                    openPanelCallback.onFailed(event.getUserInfo());
                }
                // The field is cleared after delivery, so a second event of type 1 finds no
                // callback and returns early.
                openPanelCallback = null;
                break;
            case 2:
                if (openSwitchCallback == null) {
                    return;
                }
                if (event.getUserInfo() != null && event.getUserInfo().data != null && event.getUserInfo().code == 0) {
                    openSwitchCallback.onSuccess(event.getUserInfo());
                } else {
                    openSwitchCallback.onFailed(event.getUserInfo());
                }
                openSwitchCallback = null;
                break;

            case 3:
                if (openBindCallback == null) {
                    return;
                }
                if (event.getUserInfo() != null && event.getUserInfo().data != null && event.getUserInfo().code == 0) {
                    openBindCallback.onSuccess(event.getUserInfo());
                } else {
                    openBindCallback.onFailed(event.getUserInfo());
                }
                // When multiBindStatus is set, the bind callback is kept after delivery, so later
                // type-3 events reach the same callback again.
                if (!PlatformConfig.INSTANCE.multiBindStatus) {
                    openBindCallback = null;
                }
                break;
            case 6:
                if (openPanelWithOutUICallback == null) {
                    return;
                }
                if (event.getUserInfo() != null && event.getUserInfo().data != null && event.getUserInfo().code == 0) {
                    openPanelWithOutUICallback.onSuccess(event.getUserInfo());
                } else {
                    openPanelWithOutUICallback.onFailed(event.getUserInfo());
                }
                openPanelWithOutUICallback = null;
                break;
            case 7:
                if (authBindWithUICallback == null) {
                    return;
                }
                if (event.getUserInfo() != null && event.getUserInfo().data != null && event.getUserInfo().code == 0) {
                    authBindWithUICallback.onSuccess(event.getUserInfo());
                } else {
                    authBindWithUICallback.onFailed(event.getUserInfo());
                }
                authBindWithUICallback = null;
                break;
            case 10:
                if (unBindWithUICallback == null) {
                    return;
                }
                if (event.getUserInfo() != null && event.getUserInfo().data != null && event.getUserInfo().code == 0) {
                    unBindWithUICallback.onSuccess(event.getUserInfo());
                } else {
                    unBindWithUICallback.onFailed(event.getUserInfo());
                }
                unBindWithUICallback = null;
                break;
            case 11:
                if (forceRebindWithUICallback == null) {
                    return;
                }
                if (event.getUserInfo() != null && event.getUserInfo().data != null && event.getUserInfo().code == 0) {
                    forceRebindWithUICallback.onSuccess(event.getUserInfo());
                } else {
                    forceRebindWithUICallback.onFailed(event.getUserInfo());
                }
                forceRebindWithUICallback = null;
                break;
            case 8:
                if (connectCallback == null) {
                    return;
                }
                if (event.getUserInfo() != null && event.getUserInfo().data != null && event.getUserInfo().code == 0) {
                    connectCallback.onSuccess(event.getUserInfo());
                } else {
                    connectCallback.onFailed(event.getUserInfo());
                }
                connectCallback = null;
                break;
            // Types with no case here, such as 4, 5 and 9, reach only the login listeners.
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(SdkUserInfo event) {
        // The activation-code callback is not cleared after delivery, so every later SdkUserInfo
        // event also reaches it until openActivationCodePanel replaces it. Code 0 means success
        // and any other code means failure.
        if (openActivateCodePanelCallback != null) {
            if (event.getCode() == 0) {
                openActivateCodePanelCallback.onSuccess(event);
            } else {
                openActivateCodePanelCallback.onFailed(event);
            }
        }
    }

    private void notifyLoginListeners(TTUserInfoResult result) {
        if (null != mLoginListenersRef && mLoginListenersRef.size() > 0) {
            for (int i = 0; i < mLoginListenersRef.size(); i++) {
                WeakReference<ILoginStatusListener> weakRef = mLoginListenersRef.get(i);
                if (null != weakRef) {
                    ILoginStatusListener listener = weakRef.get();
                    if (null != listener) {
                        try {
                            // Listeners get null in place of a first argument. Each call sits in
                            // its own try block, so an exception from one listener does not stop
                            // the others from being notified.
                            listener.onLogin(null, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    /**
     * 判断是否是第一次登录（第一次判断返回true, 之后则返回false）
     *
     * @return 第一次判断则返回true, 之后则返回false
     **/
    @Override
    public boolean isFirstLogin() {
        if (SdkCoreData.getInstance().getAppContext() != null) {
            // The stored value defaults to true and is overwritten with false right after being
            // read. So the first call after a fresh install, or after the preferences are cleared,
            // returns true, and every later call returns false. With no app context the method
            // returns false and leaves the flag untouched.
            boolean isFirstLogin = PreferenceUtils.getBoolean("is_first_login", SdkCoreData.getInstance().getAppContext(), true);
            // 第一次判断后即为false
            PreferenceUtils.putBoolean("is_first_login", false, SdkCoreData.getInstance().getAppContext());
            return isFirstLogin;
        } else {
            return false;
        }
    }

    // 将自动登录状态同步到passport，只执行一次
    private void syncAccountInfoToPassport() {
        // A one-time migration controlled by a persisted flag. It runs at most once per install.
        boolean hasSyncedInfoToPassport = PreferenceUtils.getBoolean("has_sync_accountinfo_to_passport", SdkCoreData.getInstance().getAppContext(), false);
        if (!hasSyncedInfoToPassport) {
            // When auto-login is off, nothing is written to the passport data.
            if (isAutoLogin()) {
                PassportAccountData accountData = AccountApiFactory.instance(SdkCoreData.getInstance().getAppContext());
                accountData.setLogin(true);
                accountData.saveData();
            }

            // The flag is set even when auto-login was off. If auto-login is turned on later, that
            // state is never synced through this path.
            PreferenceUtils.putBoolean("has_sync_accountinfo_to_passport", true, SdkCoreData.getInstance().getAppContext());
        }
    }

    @Override
    public void setupFacebookAutoEnabled(boolean isAutoEnabled) {
        FacebookSdkHelper.handleFacebookDelaySettings(isAutoEnabled);
    }

    @Override
    public void openActivationCodePanel(Context context, Map<String, Object> params, ICallback<SdkUserInfo> callback) {
        this.openActivateCodePanelCallback = callback;
        Intent intent = new Intent(context, ActivationCodeActivity.class);
        // Gson turns the parameter map into one JSON string, so the activity receives all
        // parameters in a single extra.
        String jsonData = new Gson().toJson(params);
        intent.putExtra("params", jsonData);

        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void hasOpenFriendChainPermission(int platformId, ICallback<ChainPermissionResponse> callback) {
        // The remaining methods only forward their arguments to the friend-chain and age-gate
        // helpers. This class keeps no state for them.
        FriendChainPermissionHelper.hasOpenFriendChainPermission(platformId, callback);
    }

    @Override
    public boolean queryAgeGateStatus() {
        // This returns the age-gate status synchronously, without a screen. modifyAgeGateStatus
        // changes it, judgeAgeGate reports it through a callback, and ageGate shows a screen tied
        // to the given activity.
        return AgeGateNoUiManager.queryAgeGateNoUI();
    }

    @Override
    public void modifyAgeGateStatus(boolean isAbroad) {
        AgeGateNoUiManager.modifyAgeGateNoUI(isAbroad);
    }

    @Override
    public void judgeAgeGate(IAccountAgeGateCallback callback) {
        AgeGateNoUiManager.judgeAgeGateNoUI(callback);
    }

    @Override
    public void ageGate(Activity activity, IAgeGateCallback ageGateCallback) {
        AgeGateWithUIManager.ageGateWithUI(activity, ageGateCallback);
    }


}
