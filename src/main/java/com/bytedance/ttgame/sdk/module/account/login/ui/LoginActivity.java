/*
 * Runs the login screen. On creation it reads intent extras and the stored "is_auto_login"
 * preference to pick one of five launch paths: third-party account connect, account switching,
 * headless visitor or platform login, automatic second login with a history account, or the normal
 * login UI. Visitor, platform and auto-login results are written into the LoginViewModel's login
 * LiveData, which handleLoginResponse observes. On success that method stores the adapted user
 * info, posts a LoginStatusEvent on EventBus and finishes; on failure it goes to guest binding,
 * headless failure handling or a toast. Success paths set the "is_auto_login" preference true and
 * failure paths set it false, which decides whether the next launch tries auto login.
 */
package com.bytedance.ttgame.sdk.module.account.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ttgame.sdk.module.account.api.TTDetailErrorInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.BindGuestFragment;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.LoginMainFragment;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.LoginMoreFragment;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.SwitchAccountFragment;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.CertDateUtils;
import g.base.MessageToaster;
import g.base.PreferenceUtils;
import g.base.SdkStateUtils;
import g.channel.account.AccountConnector;
import g.channel.account.AccountLoginRepository;
import g.channel.account.AuthLogger;
import g.channel.account.BaseLoginActivity;
import g.channel.account.ChannelSdk;
import g.channel.account.ErrorCodeManager;
import g.channel.account.ErrorCodes;
import g.channel.account.ErrorHelper;
import g.channel.account.KakaoAuthService;
import g.channel.account.LoginMethodItem;
import g.channel.account.LoginMonitor;
import g.channel.account.LoginReporter;
import g.channel.account.LoginResultHandler;
import g.channel.account.LoginViewModel;
import g.channel.account.LoginViewModelFactory;
import g.channel.account.LoginWithoutUiManager;
import g.channel.account.Platform;
import g.channel.account.SecondLoginRepository;
import g.channel.account.SecondLoginViewModel;
import g.channel.account.SecondLoginViewModelFactory;
import g.channel.account.ServiceProvider;
import g.channel.account.SpManager;
import g.channel.account.PlatformConfig;
import g.channel.account.UserTypeUtils;
import g.channel.account.UuidHelper;
import g.channel.account.HandledStateViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Keeps the inflated navigation graph and its controller as fields so that later callbacks can
 * choose the start destination once the history accounts have loaded.
 */
public class LoginActivity extends BaseLoginActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Assigned only when the nav host fragment is found in onCreate; navigateToDestination and
     * checkHistoryAndNavigate use it together with navGraph.
     */
    NavController navController;

    /**
     * Inflated from nav_not_login_graph but not installed until a start destination is chosen,
     * because setGraph navigates straight to the start destination.
     */
    NavGraph navGraph;

    /**
     * Replaced by the list the database delivers in checkHistoryAndNavigate, so it can become null
     * if that delivery is null; handleAutoLoginResult reads element 0 as the account being
     * auto-logged in.
     */
    List<UserInfoData> historyAccounts = new ArrayList<>();

    /**
     * Taken from the default ViewModelProvider so it survives activity recreation; its handled
     * flag keeps the headless login from being started a second time after a configuration change.
     */
    private HandledStateViewModel withoutUiViewModel;
    private LoginViewModel loginViewModel;
    private SecondLoginViewModel secondLoginViewModel;
    /**
     * Static, so one value is shared by all instances; handleLoginResponse passes it as the bind
     * way when it opens the guest-binding page.
     */
    public static int authType;

    public static boolean ISCNAuthLoginCancel = false;

    private AccountLoginRepository accountLoginRepository;

    private ViewModelProvider.Factory secondLoginFactory;
    private ViewModelProvider.Factory loginViewModelFactory;

    /**
     * Finishes one-time setup, then picks exactly one launch path by testing connect, switch,
     * headless and auto login in that order. The order matters when an intent sets several flags:
     * a connect intent that is also headless takes the connect branch here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需要在 setContentView 之前，因为setContentView里面会使用过theme中的值
        applyDialogThemeIfNeeded();

        setContentView(R.layout.activity_login);
        // Hides the status bar for the whole login flow, whichever path is taken.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Context appContext = getApplicationContext();
        // These services are initialised with the application context before any path starts,
        // because the authorize and visitor flows below rely on them.
        SpManager.initSpManager(appContext);
        ServiceProvider.provideAuthorizeService().init(appContext);
        AuthLogger.init(appContext);

        // The repository is kept in a field because visitorLoginResult saves visitor accounts
        // through this same instance.
        accountLoginRepository = new AccountLoginRepository();
        loginViewModelFactory = new LoginViewModelFactory(accountLoginRepository);
        // Scoped to this activity. Later calls to ViewModelProviders.of(this).get without a
        // factory return this same instance, because it already sits in the activity's
        // ViewModelStore.
        loginViewModel = ViewModelProviders.of(this, loginViewModelFactory).get(LoginViewModel.class);

        // If the nav host fragment is missing, no launch path starts at all, but the login
        // LiveData observer below is still registered.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.my_nav_host_fragment);
        if(navHostFragment != null) {
            navController = navHostFragment.getNavController();
            NavInflater navInflater = navController.getNavInflater();
            navGraph = navInflater.inflate(R.navigation.nav_not_login_graph);

            if (isConnectAccount()) {
                if (getIntent() != null) {
                    // Defaults to -1 when the extra is absent; the value goes to AccountConnector
                    // unchanged.
                    int type = getIntent().getIntExtra("connect_auth_type",
                            -1);
                    new AccountConnector().connectThirdPartyAccount(this, type);
                }
            } else if(isSwitch()) {
                startSwitchFlow();
            } else if (isWithoutUi()) {
                // isWithoutUi has already checked that this extra is present and not -1.
                int type = getIntent().getIntExtra("without_ui_type",
                        -1);
                withoutUiViewModel = ViewModelProviders.of(this).get(HandledStateViewModel.class);
                // Skips the work when a recreated activity finds the flag already set, so a login
                // request that is still running is not sent twice.
                if (!withoutUiViewModel.isHandled()) {
                    // Type 1 runs a visitor login: it records the login way and the create-visitor
                    // flag in GameSdkConfig, then starts the visitor login through the view model.
                    if (type == 1) {
                        boolean isCreateVisitor = isCreateVisitor();
                        GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(type));
                        GameSdkConfig.setIsCreateVisitor(isCreateVisitor);

                        // The observer is registered before the login starts, so every state the
                        // view model posts reaches visitorLoginResult.
                        loginViewModel.visitorLoginInfo().observe(this, visitorLoginResult -> visitorLoginResult(visitorLoginResult));
                        loginViewModel.startVisitorLogin(isCreateVisitor);

                        withoutUiViewModel.setHandled(true);

                        Timber.tag(TAG).d("onCreate -> start visitor login, isCreateVisitor:%b", isCreateVisitor);
                    } else if(isConnectAccount()){
                        if (getIntent() != null) {
                            int connectType = getIntent().getIntExtra("connect_auth_type",
                                    -1);
                            new AccountConnector().connectThirdPartyAccount(this, connectType);
                            withoutUiViewModel.setHandled(true);
                        }
                    } else {
                        // Any other type is mapped to a Platform and authorised. authorizePlatform
                        // returns without doing anything when the mapping gives null, but the flag
                        // is still marked as handled.
                        Platform platformType = UserTypeUtils.getPlatformByUserType(type);
                        LoginReporter.sendLogin(UserTypeUtils.getPlatformNameByUserType(type), 0, "", false, "", "home");
                        authorizePlatform(platformType);
                        withoutUiViewModel.setHandled(true);
                    }
                }
            } else if (isAutoLogin()) {
                startAutoLoginFlow();
            } else {
                // Default path: the normal login UI, with the start page chosen from the stored
                // history accounts.
                checkHistoryAndNavigate("is_login");
            }

        }


        // Registered on every path, including when the nav host is missing. Results from
        // authorizePlatform, the auto login and the visitor login all end up here.
        loginViewModel.getLoginLiveData().observe(this, this::handleLoginResponse);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded to the authorize service, which authorizePlatform
        // uses to start third-party authorization.
        ServiceProvider.provideAuthorizeService().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Headless and connect launches use a dialog theme with no background dim, so the activity
     * adds nothing visible over the caller.
     */
    private void applyDialogThemeIfNeeded(){
        // 传入actvity为无UI登录和connect 时，设置theme背景透明
        if(isWithoutUi() || isConnectAccount()){
            setTheme(R.style.Theme_BackgroundDimDisabledActivityDialogStyle);
        }
    }

    /**
     * Checks the intent for null; the other intent helpers below call getIntent without that
     * check.
     */
    private boolean isConnectAccount() {
        if (getIntent() != null) {
            return getIntent().getBooleanExtra("is_connect_account", false);
        }
        return false;
    }

    /**
     * Reads a persisted preference rather than the intent, so auto login depends on the outcome of
     * the last login attempt.
     */
    private boolean isAutoLogin() {
        return PreferenceUtils.getBoolean("is_auto_login", getApplicationContext(), false);
    }

    private boolean isCreateVisitor() {
        return getIntent().getBooleanExtra("is_create_visitor", false);
    }

    private boolean isSwitch() {
        return getIntent().getBooleanExtra("is_switch", false);
    }

    /**
     * Both conditions are required: with is_without_ui true but no without_ui_type extra, the type
     * defaults to -1 and this returns false, so the normal UI flow runs.
     */
    private boolean isWithoutUi() {
        return getIntent().getBooleanExtra("is_without_ui", false)
                && -1 != getIntent().getIntExtra("without_ui_type", -1);
    }

    /**
     * Called only from the failure branch of handleLoginResponse during a headless launch. A
     * GUEST_ERROR that carries account data tries to switch to that account; if the switch fails,
     * it falls back to authorizing that account's platform, whose result comes back through the
     * login LiveData. Any other failure posts a failure event and finishes.
     */
    private void handleWithoutUiResult(final UserInfoResponse status) {
        if(status == null) {
            Timber.tag(TAG).d("withoutUIHandler -> status is null");
            return;
        }

        if (status.code == ErrorCodes.GUEST_ERROR && status.data != null) {
            new LoginWithoutUiManager().switchAccount(status.data, new ICallback<TTUserInfoResult>() {
                @Override
                public void onSuccess(@Nullable TTUserInfoResult successResult) {
                    LoginStatusEvent event = new LoginStatusEvent(successResult, getLoginType());
                    EventBus.getDefault().post(event);

                    // The activity finishes only on a successful switch; onFailed leaves it open
                    // so the authorize callback can deliver its result.
                    LoginActivity.this.finish();
                }

                @Override
                public void onFailed(@Nullable TTUserInfoResult failResult) {
                    // 三方登录
                    if (null != status.data) {
                        Platform platformType = UserTypeUtils.getPlatformByUserType(status.data.userType);
                        authorizePlatform(platformType);
                    }
                }
            });
        } else {
            // The failure event carries the code and message of the response and a
            // TTDetailErrorInfo built from its four detail fields.
            sendWithoutUiFailLog(status);
            TTUserInfoResult failResult = new TTUserInfoResult();
            // Carries whatever user info LoginResultHandler holds at this moment.
            failResult.data = LoginResultHandler.getInstance().getTTUserInfo();
            failResult.code = status.code;
            failResult.message = status.message;
            failResult.detailErrorInfo = new TTDetailErrorInfo(status.errorCode, status.errorMsg, status.detailErrorCode, status.detailErrorMsg);
            LoginStatusEvent event = new LoginStatusEvent(failResult, getLoginType());
            EventBus.getDefault().post(event);
            finish();
        }
    }

    /**
     * Only the visitor type (1) is reported. Both a login attempt and its failure are sent,
     * because the visitor branch in onCreate, unlike the platform branch, sends no login event
     * when it starts.
     */
    private void sendWithoutUiFailLog(UserInfoResponse status){
        int type = getIntent().getIntExtra("without_ui_type", -1);
        if (type == -1){
            return;
        }
        if (type == 1) {
            LoginReporter.sendLogin(UserTypeUtils.getPlatformNameByUserType(type), 0, "", false, "", "home");
            LoginReporter.sendLoginFail(UserTypeUtils.getPlatformNameByUserType(type), "", status.code, status.message, "", "", "home");
        }
    }

    /**
     * Creates the second-login view model here only. The "is_auto_login" case in
     * checkHistoryAndNavigate uses it, so this must run first.
     */
    private void startAutoLoginFlow() {
        secondLoginFactory = new SecondLoginViewModelFactory(new SecondLoginRepository());
        secondLoginViewModel = ViewModelProviders.of(this, secondLoginFactory).get(SecondLoginViewModel.class);

        // The loading dialog stays up until navigateToDestination, handleLoginResponse or the
        // auto-login result handler dismisses it.
        showLoading();

        checkHistoryAndNavigate("is_auto_login");

    }

    private void startSwitchFlow() {

        // Clears auto login so that a later launch shows the UI instead, unless a new login
        // succeeds and sets the flag true again.
        PreferenceUtils.putBoolean("is_auto_login", false, getApplicationContext());

        checkHistoryAndNavigate("is_switch");

    }

    /**
     * Starts third-party authorization for the given platform. Both callbacks write into the login
     * LiveData with setValue, which Android allows only on the main thread, and
     * handleLoginResponse then processes the result. Success sets auto login true and guest
     * entrance false; failure sets auto login false.
     */
    private void authorizePlatform(Platform platformType) {
        if(null == platformType)
            return;

        ServiceProvider.provideAuthorizeService().authorize(this, platformType, new LoginMethodItem.AuthorizeCallback() {

            @Override
            public void onSuccess(UserInfoResponse loginResponse) {
                LoginViewModel loginViewModel = ViewModelProviders.of(LoginActivity.this).get(LoginViewModel.class);
                loginViewModel.getLoginLiveData().setValue(loginResponse);

                // 执行三方登录成功后，设置为自动登录
                PreferenceUtils.putBoolean("is_auto_login", true, SdkCoreData.getInstance().getAppContext());
                PreferenceUtils.putBoolean("is_guest_entrance", false, SdkCoreData.getInstance().getAppContext());
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, final String originErrors) {
                UserInfoResponse status = new UserInfoResponse();
                status.code = errorCode;
                status.message = errorMsg;
                // Integer.MIN_VALUE from the split means no origin error code was found; the
                // response then keeps the callback's code and message. Otherwise the code is
                // mapped to a login error code and the raw parts go into the detail fields.
                ErrorCodeManager.OriginErrorCodes codes = ErrorCodeManager.splitOriginErrorCodes(originErrors);
                if(codes.getError() != Integer.MIN_VALUE){
                    status.code = ErrorCodeManager.getAuthLoginErrorGCode(codes.getError());
                    status.errorCode = codes.getError();
                    status.errorMsg = codes.getErrorMsg();
                    status.detailErrorCode = codes.getDetailErrorCode();
                    status.detailErrorMsg = codes.getDetailErrorMsg();
                }

                LoginViewModel loginViewModel = ViewModelProviders.of(LoginActivity.this).get(LoginViewModel.class);
                loginViewModel.getLoginLiveData().setValue(status);

                // 执行三方登录失败后，设置为不是自动登录
                PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
            }

        }, null);

    }

    /**
     * Sets the start destination before setGraph, because setGraph navigates to whatever start
     * destination the graph holds at that moment; the loading dialog is closed afterwards.
     */
    private void navigateToDestination(int destination) {
        navGraph.setStartDestination(destination);
        navController.setGraph(navGraph);
        dismissLoadingDialog();
    }

    /**
     * Observes the history-account LiveData and acts on its first delivery only. It reports the
     * account status, then uses the type string to choose between auto login, the switch page or
     * the normal login start page.
     */
    private void checkHistoryAndNavigate(String type) {
        IDatabaseService databaseService = ModuleManager.INSTANCE.getService(IDatabaseService.class);
        LiveData<List<UserInfoData>> historyLive = databaseService.getUserInfoDao().getHistoryAccount();
        historyLive.observe(this, new Observer<List<UserInfoData>>() {

            @Override
            public void onChanged(@Nullable List<UserInfoData> userInfoDatas) {
                // 已登录时上报 "1"，未登录时上报 "2"
                if (LoginResultHandler.getInstance().getTTUserInfo() != null && LoginResultHandler.getInstance().getTTUserInfo().getUserId() != 0) {
                    LoginReporter.sendAccountStatus("1", userInfoDatas != null ? String.valueOf(userInfoDatas.size()): "0");
                } else {
                    LoginReporter.sendAccountStatus("2", userInfoDatas != null ? String.valueOf(userInfoDatas.size()): "0");
                }
                historyAccounts = userInfoDatas;
                // Removing the observer on first delivery means later database writes, such as
                // saving the account after login, do not run navigation again.
                historyLive.removeObserver(this);

                // A null or empty history always leads to the main page, whatever the type. For
                // example, an auto-login launch with no saved accounts shows the main login page
                // and closes the loading dialog.
                if (historyAccounts != null && historyAccounts.size() > 0) {
                    switch (type) {
                        case "is_auto_login":
                            // Uses the first account in the list for the second login.
                            final UserInfoData autoUserInfoData = historyAccounts.get(0);
                            if(autoUserInfoData != null) {
                                GameSdkConfig.setLoginType("auto");
                                GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(autoUserInfoData.userType));
                                LoginReporter.sendLogin(GameSdkConfig.getLoginWay(), 1, "", false, "", "auto");
                                // The lambda calls the inner helper declared below, which forwards
                                // to the activity's method; the result stays paired with the
                                // history account it was started for.
                                secondLoginViewModel.secondLoginResult().observe(LoginActivity.this, secondLoginResult -> handleAutoLoginResult(autoUserInfoData, secondLoginResult));

                                secondLoginViewModel.startSecondLogin(autoUserInfoData);
                            } else {
                                // For a null first entry, only the logging-in flag is reset; no
                                // navigation happens here.
                                GameSdkConfig.setIsLoggingIn(false);
                            }
                            break;
                        case "is_switch":
                            navigateToDestination(R.id.switch_account);
                            break;
                        case "is_login":
                            //判断有无本地账户，控制初始进入页面
                            if (userInfoDatas == null || userInfoDatas.isEmpty()) {
                                navGraph.setStartDestination(R.id.main);
                            } else {
                                navGraph.setStartDestination(R.id.switch_account);
                            }
                            // Installs the graph directly instead of calling
                            // navigateToDestination, so no dismissLoadingDialog call is made on
                            // this path.
                            navController.setGraph(navGraph);
                            break;
                    }

                } else {
                    navigateToDestination(R.id.main);
                }
            }

            // The inner name hides the activity's method inside the anonymous observer, so this
            // delegates with an explicit LoginActivity.this.
            private void handleAutoLoginResult(final UserInfoData history, final Resource<UserInfoResponse> status) {
                LoginActivity.this.handleAutoLoginResult(history, status);

            }

        });
    }

    /**
     * Any result other than LOADING is first pushed into the login LiveData. setValue dispatches
     * to active observers at once, so handleLoginResponse posts the event or shows the error
     * before the switch below saves, reports and navigates.
     */
    private void handleAutoLoginResult(final UserInfoData history, final Resource<UserInfoResponse> status) {
        // Taken on entry, so the cost passed to the success monitor is the time between entry and
        // the stamp below. For example, entry at 1000 ms and stamp at 1003 ms report 3.
        long secondLoginEndTime = System.currentTimeMillis();
        if (status != null) {
            if (Resource.Status.LOADING != status.status) {
                // 二次登录时尽量保存数据
                final LoginViewModel loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
                loginViewModel.getLoginLiveData().setValue(status.data);
            }

            switch (status.status) {
                case LOADING:
                    break;
                case SUCCESS:
                    final UserInfoResponse userInfoResponse = status.data;

                    if (null != userInfoResponse) {
                        if (userInfoResponse.isSuccess()) {
                            dismissLoadingDialog();
                            long autoLoginCostTime = System.currentTimeMillis();
                            // 沿用历史账户的 ttUserId 和 isScLogin
                            if(null != historyAccounts.get(0) && null != userInfoResponse.data){
                                userInfoResponse.data.ttUserId = historyAccounts.get(0).ttUserId;
                                userInfoResponse.data.isScLogin = historyAccounts.get(0).isScLogin;
                            }
                            new AccountLoginRepository().saveLoginAccount(userInfoResponse.data);
                            PreferenceUtils.putBoolean("is_auto_login", true, getApplicationContext());
                            if(userInfoResponse != null && userInfoResponse.data != null) {
                                // 保存多绑成功后多绑状态
                                PlatformConfig.INSTANCE.multiBindStatus = userInfoResponse.data.multiBindStatus;
                                LoginReporter.sendLoginRes(null, null, UserTypeUtils.getPlatformNameByUserType(userInfoResponse.data.userType), "auto");
                                LoginMonitor.autoLoginSuccessMonitor(userInfoResponse.data.userId, UserTypeUtils.getPlatformNameByUserType(userInfoResponse.data.userType), autoLoginCostTime - secondLoginEndTime);
                            }
                        } else {
                            // 自动登录失败，则显示原始登录框
                            PreferenceUtils.putBoolean("is_auto_login", false,
                                    getApplicationContext());

                            // After a failed auto login the fallback page appears only after the
                            // wait time from the secure service: the switch page if history has
                            // entries, otherwise the main page.
                            long delayTime = ModuleManager.INSTANCE.getService(ISecureService.class).emulatorJudgmentWaitTime();
                            new Handler().postDelayed(() -> {

                                dismissLoadingDialog();
                                if (historyAccounts.size() > 0) {
                                    navigateToDestination(R.id.switch_account);
                                } else {
                                    navigateToDestination(R.id.main);
                                }

                            }, delayTime);
                            // With a known history account, the reports use its platform name and
                            // user id; otherwise they use an empty platform name and a user id of
                            // -1.
                            if (history != null) {
                                LoginReporter.sendLoginRes(String.valueOf(userInfoResponse.code), userInfoResponse.message, UserTypeUtils.getPlatformNameByUserType(history.userType), "auto");
                                LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "",userInfoResponse.code, userInfoResponse.message, null, status.logId, "auto");
                                LoginMonitor.autoLoginFailMonitor(userInfoResponse.code, userInfoResponse.message, history.userId, UserTypeUtils.getPlatformNameByUserType(history.userType), "bsdk_fail");
                            } else {
                                LoginReporter.sendLoginRes(String.valueOf(userInfoResponse.code), userInfoResponse.message, "", "auto");
                                LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "",userInfoResponse.code, userInfoResponse.message, null, status.logId, "auto");
                                LoginMonitor.autoLoginFailMonitor(userInfoResponse.code, userInfoResponse.message, -1, "", "bsdk_fail");
                            }

                        }
                    } else {
                        // 防止 userInfoResponse 出现 null
                        dismissLoadingDialog();
                    }

                    break;
                case ERROR:

                    // On a request error the switch-account page is shown after the same
                    // secure-service delay, whatever the history holds.
                    long delayTime = ModuleManager.INSTANCE.getService(ISecureService.class).emulatorJudgmentWaitTime();
                    new Handler().postDelayed(() -> {

                        dismissLoadingDialog();
                        navigateToDestination(R.id.switch_account);

                    }, delayTime);
                    // A toast is shown when the error message indicates an invalid certificate
                    // date.
                    if (status != null && CertDateUtils.isCertDateInvalid(status.message)) {
                        MessageToaster.show(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_cert_date_invalid));
                    }
                    // Error reports always use NETWORK_ERROR_CODE as the code. The extra message
                    // combines the server code and message when response data exists, and the
                    // network code and the status message when it does not.
                    if (history != null) {
                        if(status.data != null) {
                            LoginReporter.sendLoginRes(String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), status.data.message, UserTypeUtils.getPlatformNameByUserType(history.userType), "auto");
                            LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "",ErrorCodes.NETWORK_ERROR_CODE, status.data.message, LoginReporter.combineExtraMsg(status.data.code, status.data.message), status.logId, "auto");
                            LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, status.data.message, history.userId, UserTypeUtils.getPlatformNameByUserType(history.userType), "bsdk_fail");
                        } else {
                            LoginReporter.sendLoginRes(String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), status.message, UserTypeUtils.getPlatformNameByUserType(history.userType), "auto");
                            LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "",ErrorCodes.NETWORK_ERROR_CODE, status.message, LoginReporter.combineExtraMsg(ErrorCodes.NETWORK_ERROR_CODE, status.message), status.logId, "auto");
                            LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, status.message, history.userId, UserTypeUtils.getPlatformNameByUserType(history.userType), "bsdk_fail");
                        }
                    } else {
                        if(status.data != null) {
                            LoginReporter.sendLoginRes(String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), status.data.message,  "", "auto");
                            LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "",ErrorCodes.NETWORK_ERROR_CODE, status.data.message, LoginReporter.combineExtraMsg(status.data.code, status.data.message), status.logId, "auto");
                            LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, status.data.message, -1, UserTypeUtils.getPlatformNameByUserType(history.userType), "bsdk_fail");
                        } else {
                            LoginReporter.sendLoginRes(String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), status.message,  "", "auto");
                            LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "",ErrorCodes.NETWORK_ERROR_CODE, status.message, LoginReporter.combineExtraMsg(ErrorCodes.NETWORK_ERROR_CODE, status.message), status.logId, "auto");
                            LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, status.message, -1, UserTypeUtils.getPlatformNameByUserType(history.userType), "bsdk_fail");
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Observer for the visitor login started in onCreate. On success it saves the account, records
     * the last visitor UUID, sets auto login and guest entrance true, and reports. A rejected
     * response sets auto login false. ERROR shows a network toast and finishes. Unlike the
     * auto-login handler, the data is pushed into the login LiveData after the switch, so saving
     * starts before handleLoginResponse posts its event.
     */
    public void visitorLoginResult(final Resource<UserInfoResponse> status) {
        long secondLoginEndTime = System.currentTimeMillis();
        if (status != null) {

            switch (status.status) {
                case LOADING:
                    break;
                case SUCCESS:
                    final UserInfoResponse userInfoResponse = status.data;
                    if (userInfoResponse != null && userInfoResponse.isSuccess()) {
                        long autoLoginCostTime = System.currentTimeMillis();

                        final UserInfoData userInfoData = userInfoResponse.data;
                        Timber.tag(TAG).d("visitorLoginResult -> success, isCreateVisitor:%b, userInfoData:%s",
                                isCreateVisitor(), userInfoData);

                        if (isCreateVisitor()) {

                            // When a new visitor is created, the account is saved only after the
                            // old visitor deletion calls back, whatever the deleted flag says.
                            UuidHelper.deleteOldVisitor(new Function1<Boolean, Unit>() {
                                @Override
                                public Unit invoke(Boolean deleted) {
                                    accountLoginRepository.saveLoginAccount(userInfoData);
                                    return null;
                                }
                            });

                        } else {
                            accountLoginRepository.saveLoginAccount(userInfoData);

                        }

                        // Runs right away, without waiting for the deletion callback above.
                        UuidHelper.setLastLoginVisitorClientUUID(userInfoData);

                        PreferenceUtils.putBoolean("is_auto_login", true,
                                LoginActivity.this);
                        if(userInfoData != null) {
                            // 保存多绑成功后多绑状态
                            PlatformConfig.INSTANCE.multiBindStatus = userInfoData.multiBindStatus;

                            LoginReporter.sendLogin(GameSdkConfig.getLoginWay(), 0, "", false, "", GameSdkConfig.getLoginType());
                        }

                        PreferenceUtils.putBoolean("is_guest_entrance", true,
                                LoginActivity.this);
                        if(userInfoData != null) {
                            LoginMonitor.visitorLoginSuccessMonitor(userInfoData.userId, autoLoginCostTime - secondLoginEndTime);
                        }
                    } else {
                        PreferenceUtils.putBoolean("is_auto_login", false,
                                LoginActivity.this);

                        if (userInfoResponse != null) {
                            LoginMonitor.visitorLoginFailMonitor(userInfoResponse.code, userInfoResponse.message, "login_error");
                            Timber.tag(TAG).d("visitorLoginResult -> fail, code:%d, message:%s",
                                    userInfoResponse.code, userInfoResponse.message);
                        }
                    }

                    break;
                case ERROR:
                    Timber.tag(TAG).d("visitorLoginResult -> error, message:%s", status.message);

                    // finish only schedules destruction, so the observer is still active when the
                    // LiveData is set below.
                    ErrorHelper.showNetworkErrorToast();
                    PreferenceUtils.putBoolean("is_auto_login", false, LoginActivity.this);
                    finish();

                    LoginMonitor.visitorLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, status.message, "login_error");

                    break;
            }

            // LOADING states are not forwarded, so handleLoginResponse runs only once the visitor
            // login has finished.
            if (Resource.Status.LOADING != status.status) {
                final LoginViewModel loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
                loginViewModel.getLoginLiveData().setValue(status.data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the auth service looked up from ChannelSdk when one is registered.
        final KakaoAuthService service = ChannelSdk.getService(KakaoAuthService.class);
        if(service != null){
            service.onDestroy();
        }
    }

    /**
     * 获取登录类型
     */
    private int getLoginType() {
        // Headless launches report 6, switch launches 2 and all others 1; the headless check wins
        // when both flags are set.
        if (isWithoutUi()) {
            return 6;
        } else {
            return isSwitch() ? 2 : 1;
        }
    }

    /**
     * 跳转到绑定游客界面
     * @param uid        ttUserId
     * @param bindWay    绑定登录方式
     */
    private void navigateToBindGuest(long uid, int bindWay) {
        // Any navigation exception, such as the IllegalArgumentException NavController throws for
        // a destination it cannot reach, is caught and only printed, so the current page stays.
        try {
            NavController controller = Navigation.findNavController(findViewById(R.id.my_nav_host_fragment));
            Bundle bundle = new Bundle();
            bundle.putLong("tt_user_id", uid);
            bundle.putInt("bind_way", bindWay);
            controller.navigate(R.id.bind_guest, bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isPwdLogin() {
        // Always false here.
        return false;
    }

    public LoginViewModel getLoginViewModel() {
        // Returns the instance built with the repository factory in onCreate.
        return loginViewModel;
    }

    @Override
    public void onBackPressed() {

        NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.my_nav_host_fragment);
        List<Fragment> fragments = navHostFragment.getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            Fragment fragment = fragments.get(0);
            if (fragment instanceof LoginMainFragment) {
                LoginReporter.sendLoginShowClose("android_system_back", "home");
            } else if (fragment instanceof LoginMoreFragment) {
                LoginReporter.sendLoginShowClose("android_system_back", "more_options");
            } else if (fragment instanceof SwitchAccountFragment) {
                LoginReporter.sendLoginShowClose("android_system_back", "history");
            } else if (fragment instanceof BindGuestFragment) {
                String errorMsg = SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_third_login_cancel);
                LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), String.valueOf(-100021), -100021, errorMsg, LoginReporter.combineExtraMsg(-2, errorMsg), null, "home");

            }
        }

        super.onBackPressed();
    }

    /**
     * 处理登录回调
     */
    private void handleLoginResponse(final UserInfoResponse status) {
        // The dialog is closed before the null check, so even a null response clears the loading
        // state.
        dismissLoadingDialog();

        if(null == status)
            return;

        // Success requires both code 0 and account data; a code 0 without data falls into the
        // failure branch.
        if(status.code == 0 && null != status.data){

            final UserInfoData userInfoData = status.data;
            GameSdkConfig.setUserId(userInfoData.userId);

            // 清除登录状态
            SdkStateUtils.clearLoginState();

            // 将 UserInfoData 转换为 TTUserInfo 并保存，用以上报登录成功
            LoginResultHandler.getInstance().setTTUserInfo(LoginResultHandler.getInstance().adapt(userInfoData));

            TTUserInfoResult apiResult = new TTUserInfoResult();
            apiResult.data = LoginResultHandler.getInstance().getTTUserInfo();
            apiResult.code = status.code;
            apiResult.message = status.message;

            // 发送登录回调
            LoginStatusEvent event = new LoginStatusEvent(apiResult, getLoginType());
            // getLoginType tags the event with how the activity was launched.
            EventBus.getDefault().post(event);

            finish();
        } else {
            // Every failure clears the logging-in flag, including the guest-binding case.
            GameSdkConfig.setIsLoggingIn(false);

            // 需要绑定游客时，跳转到绑定界面
            if (ErrorHelper.isNeedBindVisitor(status.code)) {
                final UserInfoData userInfoData = status.data;
                if (userInfoData != null) {
                    // Opens guest binding with the response's ttUserId and the static authType;
                    // nothing happens when the response has no data.
                    navigateToBindGuest(userInfoData.ttUserId, authType);
                }
            } else {
                // 清除登录状态
                GameSdkConfig.resetUserInfo();
                SdkStateUtils.clearLoginState();
                LoginResultHandler.getInstance().setTTUserInfo(null);

                // Headless failures may retry with a switch or authorization before posting a
                // failure event; UI failures only show a toast, and the activity stays open.
                if(isWithoutUi()) {
                    handleWithoutUiResult(status);
                } else {
                    // 错误处理
                    AuthLogger.showToast(SdkCoreData.getInstance().getAppContext(), status.message);
                }
            }
        }
    }
}
