/*
 * Loads the newest stored account (row 0 of the history list) and either shows the bind-management
 * navigation graph or, when started with "is_without_ui", runs a bind, unbind or forced rebind at
 * once, chosen by intent extras. Every operation ends by writing a UserInfoResponse into one of
 * three LiveData on the shared AccountBindViewModel. The observers registered in onCreate turn
 * that response into a LoginStatusEvent on EventBus and finish the activity. After a failure,
 * bindFailProcess and unbindCurrentProcess log out, then switch to another account or save or
 * delete the local record. mCurrentUserInfoData holds the account being managed and is read by
 * canBindMore and findBackCurrentPassportUid.
 */
package com.bytedance.ttgame.sdk.module.account.accountmanage.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.fragment.NavHostFragment;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.module.database.api.ConnectInfoData;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoDao;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.PreferenceUtils;
import g.base.HeaderHelper;
import g.channel.account.AccountBindViewModel;
import g.channel.account.AccountCallback;
import g.channel.account.AccountConstants;
import g.channel.account.AccountLoginRepository;
import g.channel.account.AuthLogger;
import g.channel.account.BDAccountApi;
import g.channel.account.BDAccountFactory;
import g.channel.account.BaseActivity;
import g.channel.account.ChannelSdk;
import g.channel.account.ErrorCodes;
import g.channel.account.ErrorHelper;
import g.channel.account.GoogleAuthService;
import g.channel.account.KakaoAuthService;
import g.channel.account.LatestLoginInfoManager;
import g.channel.account.LoginMethodItem;
import g.channel.account.LoginMonitor;
import g.channel.account.LoginReporter;
import g.channel.account.LoginResultHandler;
import g.channel.account.LogoutResponse;
import g.channel.account.PlatformConfig;
import g.channel.account.ServiceProvider;
import g.channel.account.SwitchAccountHelper;
import g.channel.account.UserTypeUtils;
import g.channel.account.UuidHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * The static fields are shared by every instance of this activity. The switch target stays set
 * after the activity finishes, until the next switch replaces it.
 */
public class AccountManagementActivity extends BaseActivity {
    private static final String TAG = "AccountManagementActivity";
    /**
     * Assigned in onCreate after the history observer is registered. The same owner-scoped
     * instance is returned by every later ViewModelProviders.of(this) call, so results written
     * through those calls reach the observers set up here.
     */
    private AccountBindViewModel mViewModel;

    /**
     * Starts as row 0 of the account history. It is replaced by the returned account after a
     * successful bind, unbind or rebind, or by the switch target after a successful switch, and
     * set to null when a switch fails. canBindMore counts its connections, so it must be current
     * before a bind starts.
     */
    public UserInfoData mCurrentUserInfoData = null;
    private static UserInfoData mLastUserInfoData = null;
    /**
     * Compared case-insensitively with the switch response message to decide whether an account
     * switch succeeded.
     */
    private static final String SUCCESS_MESSAGE = "success";
    /**
     * Recreated through BDAccountFactory each time bindFailProcess or unbindCurrentProcess logs
     * out.
     */
    private static BDAccountApi mBDAccountApi;
    /**
     * The only place handleSwitchAccountResult learns which account a switch targeted, because the
     * switch callback carries just the response. It holds only the most recent target.
     */
    private static UserInfoData mSwitchTargetUserInfoData;
    /**
     * hasOnlyPassportConnections returns false for an account of this user type, whatever its
     * connections are.
     */
    private static final int USER_TYPE_RESTRICTED = 99;

    /**
     * Registers four observers: one routing the loaded account, and one each for the bind, unbind
     * and force-rebind results. The routing observer cannot fire before this method returns,
     * because an observer is only notified once its owner is at least STARTED, so mViewModel is
     * already set when the routing code uses it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        // Both arguments are FLAG_FULLSCREEN, so only that flag is changed and every other window
        // flag stays as it was.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The logger and the authorize service are initialised before any observer can run,
        // because toasts and the authorize call depend on them.
        AuthLogger.init(getApplicationContext());
        ServiceProvider.provideAuthorizeService().init(getApplicationContext());

        // Taken as the history list, whose first element is treated as the current account.
        final LiveData<List<UserInfoData>> historyAccount = ModuleManager.INSTANCE.getService(IDatabaseService.class).getUserInfoDao().getHistoryAccount();
        historyAccount.observe(this, new Observer<List<UserInfoData>>() {
            @Override
            public void onChanged(@Nullable List<UserInfoData> userInfoData) {
                // A null or empty history leaves no account to manage, so the activity closes
                // without posting any result.
                if (userInfoData != null && !userInfoData.isEmpty()) {
                    final UserInfoData currentAccount = userInfoData.get(0);
                    mCurrentUserInfoData = currentAccount;
                    // Removed after the first non-empty list, so later emissions of the history do
                    // not run the routing again.
                    historyAccount.removeObserver(this);
                    // An account is bindable if its user type is 1, or it is already bound, or it
                    // has a connection whose user_type is not 1 (or has user type 99). Example:
                    // userType 2, not bound, connections of user_type 1 only goes to the else
                    // branch. An account with no connections at all also goes there unless one of
                    // the first two tests holds.
                    if (currentAccount.userType == 1 || currentAccount.isBound || !hasOnlyPassportConnections(currentAccount)) {
                        if (isWithoutUi()) {
                            // The bind flag is checked before the rebind flag, so when both are
                            // set only the bind runs.
                            if (getIntent().getBooleanExtra("is_in_bind_process", false)) {
                                // The bind type defaults to 1 when the extra is absent.
                                authBindWithoutUI(currentAccount, getIntent().getIntExtra("without_ui_type", 1));
                            } else if (getIntent().getBooleanExtra("is_in_rebind_process", false)) {
                                // Both rebind extras default to -1. forceRebindWithoutUI treats
                                // only 0 as a cancel, so a missing flag still sends the force
                                // request.
                                int force_rebind_type = getIntent().getIntExtra("without_ui_force_rebind_type", -1);
                                int force_rebind = getIntent().getIntExtra("without_ui_force_rebind", -1);
                                forceRebindWithoutUI(currentAccount, force_rebind_type, force_rebind);
                            } else {
                                // With no unbind type the value is -1, and unBindWithoutUI returns
                                // without sending any request.
                                unBindWithoutUI(currentAccount, getIntent().getIntExtra("without_ui_unbind_type", -1));
                            }
                        } else {
                            showBindNavigation(currentAccount);
                        }


                    } else {
                        if (isWithoutUi()) {
                            // Without UI, the refusal is written straight into the bind LiveData.
                            // The bind observer then posts it as a failed LoginStatusEvent and
                            // finishes.
                            UserInfoResponse response = new UserInfoResponse();
                            response.code = ErrorCodes.BIND_ERROR;
                            response.message = getString(R.string.gsdk_account_account_cannot_bind);
                            ViewModelProviders.of(AccountManagementActivity.this).get(AccountBindViewModel.class).getBindLiveData().setValue(response);
                        } else {
                            //multibind
                            if (PlatformConfig.INSTANCE.multiBindStatus) {
                                // With multibind enabled the UI opens even for an account that
                                // failed the bindable test above.
                                showBindNavigation(currentAccount);
                            } else {
                                // Initialised again here before the toast. The activity then
                                // closes with no event posted.
                                AuthLogger.init(getApplicationContext());
                                AuthLogger.showToast(getApplicationContext(), getString(R.string.gsdk_account_account_cannot_bind));
                                finish();
                            }
                        }

                    }
                } else {
                    finish();
                }
            }
        });
        mViewModel = ViewModelProviders.of(this).get(AccountBindViewModel.class);
        // Receives real bind results and also the failures this class builds itself: bind limit,
        // cannot-bind, authorization failure and network error.
        mViewModel.getBindLiveData().observe(this, new Observer<UserInfoResponse>() {
            @Override
            public void onChanged(@Nullable UserInfoResponse response) {
                //关闭loading
                dismissLoadingDialog();
                if (response != null) {
                    // Success needs both code 0 and a non-null account; a code 0 response without
                    // data is handled as a failure.
                    if (response.code == 0 && response.data != null) {

                        UserInfoData userInfoData = response.data;
                        // The user id is set and the headers refreshed before the cached
                        // TTUserInfo is replaced, and result.data is read back from that cache, so
                        // the event carries the adapted new account.
                        GameSdkConfig.setUserId(userInfoData.userId);
                        HeaderHelper.refreshHeaders();
                        LoginResultHandler.getInstance().setTTUserInfo(LoginResultHandler.getInstance().adapt(userInfoData));
                        TTUserInfoResult result = new TTUserInfoResult();
                        result.data = LoginResultHandler.getInstance().getTTUserInfo();
                        result.code = response.code;
                        result.message = response.message;
                        // getLoginType gives 3 with UI and 7, 10 or 11 without it, depending on
                        // the process flags.
                        LoginStatusEvent loginStatusEvent = new LoginStatusEvent(result, getLoginType());
                        EventBus.getDefault().post(loginStatusEvent);
                        finish();
                    } else {
                        // Without UI the caller always gets an event, with an empty TTUserInfo
                        // that carries only conflictUserId when the response had data. With UI the
                        // toast is shown and the activity stays open so the user can try again.
                        if (isWithoutUi()) {
                            TTUserInfoResult result = new TTUserInfoResult();
                            result.code = response.code;
                            result.message = response.message;
                            result.data = new TTUserInfo();
                            if (response.data != null){
                                result.data.setConflictUserId(response.data.conflictUserId);
                            }
                            LoginStatusEvent loginStatusEvent = new LoginStatusEvent(result, getLoginType());
                            EventBus.getDefault().post(loginStatusEvent);
                            finish();
                        } else {
                            AuthLogger.showToast(SdkCoreData.getInstance().getAppContext(), response.message);
                        }
                    }
                }
            }
        });
        // Unbind results are always tagged with login type 10. A failure with UI shows nothing
        // here and leaves the activity open.
        mViewModel.getUnBindLiveData().observe(this, new Observer<UserInfoResponse>() {
            @Override
            public void onChanged(@Nullable UserInfoResponse response) {
                if (response != null) {
                    if (response.code == 0 && response.data != null) {

                        UserInfoData userInfoData = response.data;
                        GameSdkConfig.setUserId(userInfoData.userId);
                        HeaderHelper.refreshHeaders();
                        LoginResultHandler.getInstance().setTTUserInfo(LoginResultHandler.getInstance().adapt(userInfoData));
                        TTUserInfoResult result = new TTUserInfoResult();
                        result.data = LoginResultHandler.getInstance().getTTUserInfo();
                        result.code = response.code;
                        result.message = response.message;
                        LoginStatusEvent loginStatusEvent = new LoginStatusEvent(result, 10);
                        EventBus.getDefault().post(loginStatusEvent);
                        finish();
                    } else {
                        if (isWithoutUi()) {
                            TTUserInfoResult result = new TTUserInfoResult();
                            result.code = response.code;
                            result.message = response.message;
                            LoginStatusEvent loginStatusEvent = new LoginStatusEvent(result, 10);
                            EventBus.getDefault().post(loginStatusEvent);
                            finish();
                        }
                    }
                }
            }
        });

        // Force-rebind results are always tagged with login type 11. The cancel path in
        // forceRebindWithoutUI writes code 0 with the original account, so it is handled by the
        // success branch below.
        mViewModel.getForceRebindLiveData().observe(AccountManagementActivity.this, new Observer<UserInfoResponse>() {
            @Override
            public void onChanged(@Nullable UserInfoResponse response) {
                if (response != null) {
                    if (response.code == 0 && response.data != null) {
                        UserInfoData userInfoData = response.data;
                        GameSdkConfig.setUserId(userInfoData.userId);
                        HeaderHelper.refreshHeaders();
                        LoginResultHandler.getInstance().setTTUserInfo(LoginResultHandler.getInstance().adapt(userInfoData));
                        TTUserInfoResult result = new TTUserInfoResult();

                        result.data = LoginResultHandler.getInstance().getTTUserInfo();
                        result.code = response.code;
                        result.message = response.message;
                        LoginStatusEvent loginStatusEvent = new LoginStatusEvent(result, 11);
                        EventBus.getDefault().post(loginStatusEvent);
                        finish();
                    } else {
                        if (isWithoutUi()) {

                            TTUserInfoResult result = new TTUserInfoResult();
                            result.code = response.code;
                            result.message = response.message;

                            LoginStatusEvent loginStatusEvent = new LoginStatusEvent(result, 11);
                            EventBus.getDefault().post(loginStatusEvent);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes the account both as the default value of the graph argument and in the start bundle,
     * and starts at the account_management destination. If the host fragment is not found, nothing
     * is shown and the activity stays open.
     */
    private void showBindNavigation(UserInfoData userInfoData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(AccountConstants.CURRENT_ACCOUNT, userInfoData);
        NavHostFragment navHostFragment = (NavHostFragment)
                getSupportFragmentManager().findFragmentById(R.id.account_nav_host_fragment);
        if (navHostFragment != null) {
            NavController navController = navHostFragment.getNavController();
            NavInflater navInflater = navController.getNavInflater();
            NavGraph navGraph = navInflater.inflate(R.navigation.nav_bind_graph);
            navGraph.setStartDestination(R.id.account_management);
            navGraph.addArgument(AccountConstants.CURRENT_ACCOUNT, new NavArgument.Builder().setDefaultValue(userInfoData).build());
            navController.setGraph(navGraph, bundle);
        }
    }

    /**
     * The single switch between the UI flow and the without-UI flow; it defaults to false when the
     * extra is absent.
     */
    private boolean isWithoutUi() {
        return getIntent().getBooleanExtra("is_without_ui", false);
    }

    /**
     * Runs a third-party bind with no UI. It checks the bind limit, builds the request parameters,
     * signs out of Google where required, authorizes with the platform for bindDataSource, and
     * only then sends the bind request. Every outcome ends in the bind LiveData, except a SUCCESS
     * resource that has no data. bindDataSource is a user type that UserTypeUtils maps to a
     * platform and to a platform name for the monitor.
     */
    public void authBindWithoutUI(final UserInfoData userInfoData, final int bindDataSource) {
        if (userInfoData == null) {
            return;
        }
        // Reported before the limit check, so a bind rejected for the limit still has a start
        // report.
        LoginReporter.startBind(bindDataSource);
        //isBound -> 1 isNotBound -> 0
        if (!canBindMore()) {
            //绑定超限
            UserInfoResponse response = new UserInfoResponse();
            // The limit failure goes through the bind LiveData like any other failure, so the
            // without-UI caller gets an event and the activity finishes.
            response.code = ErrorCodes.BIND_LIMIT;
            response.message = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_bind_limit);
            ViewModelProviders.of(this).get(AccountBindViewModel.class).getBindLiveData().setValue(response);

            // The boolean passed to the monitor is whether the current account has user type 1.
            // The same test appears in every monitor call in this class.
            if (userInfoData.userType == 1) {
                LoginMonitor.authBindFailMonitor(response.code, response.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(bindDataSource), true);

            } else {
                LoginMonitor.authBindFailMonitor(response.code, response.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(bindDataSource), false);
            }
            return;
        }
        final HashMap<String, Object> bindParams = new HashMap<>();
        // flag is 1 for an account that is already bound and 0 otherwise.
        int flag = userInfoData.isBound ? 1 : 0;
        bindParams.put("flag", flag);
        bindParams.put("bind_type", bindDataSource);
        bindParams.put("user_type", userInfoData.userType);
        bindParams.put("user_id", userInfoData.userId);
        bindParams.put("token", userInfoData.token);
        // Taken before authorization, so the reported duration covers the third-party
        // authorization as well as the bind request.
        final long startTime = System.currentTimeMillis();

        //google 需要退出
        if (5 == bindDataSource && null != SdkCoreData.getInstance().getConfig() && SdkCoreData.getInstance().getConfig().getChannelOp().equals("bsdkintl")) {
            // Only for bind type 5 on the "bsdkintl" channel op: signs out of Google first, so the
            // authorize call below starts from a signed-out state.
            GoogleAuthService bmGoogleAuthService = ChannelSdk.getService(GoogleAuthService.class);
            if (bmGoogleAuthService != null) {
                bmGoogleAuthService.googleSignOut();
            }

        }

        //查询三方登录成功后进行绑定接口请求
        ServiceProvider.provideAuthorizeService().authorize(this, UserTypeUtils.getPlatformByUserType(bindDataSource), new LoginMethodItem.AuthorizeListener() {
            @Override
            public void onSuccess(final UserInfoResponse authorizeResponse) {
                // Without a ViewModel the bind cannot be sent, and no result is written for the
                // caller.
                if (mViewModel == null) {
                    return;
                }

                //3方绑定
                mViewModel.startBind(bindParams);

                // The observer is attached after startBind, and getBindData is expected to deliver
                // the request's status through it.
                mViewModel.getBindData().observe(AccountManagementActivity.this, new Observer<Resource<UserInfoResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource<UserInfoResponse> response) {
                        if (response != null) {
                            switch (response.status) {
                                case SUCCESS:
                                    UserInfoResponse userInfoResponse = response.data;
                                    // A SUCCESS resource with no body is dropped: no event is
                                    // posted and the activity stays open.
                                    if (userInfoResponse == null) {
                                        return;
                                    }
                                    if (userInfoResponse.isSuccess()) {
                                        long endTime = System.currentTimeMillis();
                                        if(userInfoResponse.data != null){
                                            // The ttUserId comes from the authorize response,
                                            // meaning the platform account just authorized, and
                                            // the bind response's value is overwritten.
                                            userInfoResponse.data.ttUserId = authorizeResponse.data.ttUserId;
                                            userInfoResponse.data.isScLogin = 0;
                                        }
                                        //update ui after bind
                                        LoginResultHandler.getInstance().setTTUserInfo(LoginResultHandler.getInstance().adapt(userInfoResponse.data));
                                        // The account is saved and made current before the
                                        // LiveData is written. The observer finishes the activity
                                        // as soon as it sees the value.
                                        AccountLoginRepository accountLoginRepository = new AccountLoginRepository();
                                        accountLoginRepository.saveLoginAccount(userInfoResponse.data);
                                        mCurrentUserInfoData = userInfoResponse.data;
                                        ViewModelProviders.of(AccountManagementActivity.this).get(AccountBindViewModel.class).getBindLiveData().setValue(userInfoResponse);
                                        //清除游客标识
                                        PreferenceUtils.putBoolean("is_guest_entrance", false, SdkCoreData.getInstance().getAppContext());
                                        if (userInfoData != null) {
                                            if (userInfoData.userType == 1) {
                                                LoginMonitor.authBindSuccessMonitor(userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(bindDataSource), true, endTime - startTime);

                                            } else {
                                                LoginMonitor.authBindSuccessMonitor(userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(bindDataSource), false, endTime - startTime);
                                            }
                                        }
                                        //清除游客标识
                                        PreferenceUtils.putBoolean("is_guest_entrance", false, SdkCoreData.getInstance().getAppContext());
                                    } else {
                                        //non forceBind need recovery
                                        if (userInfoResponse.code != ErrorCodes.BIND_CONFLICT) {
                                            // BIND_CONFLICT skips the logout recovery and the
                                            // Google sign-out. Every other failure code logs out
                                            // through bindFailProcess first.
                                            bindFailProcess(userInfoData);
                                            signOutGoogleIfIntl();
                                        }
                                        ViewModelProviders.of(AccountManagementActivity.this).get(AccountBindViewModel.class).getBindLiveData().setValue(userInfoResponse);
                                        if (userInfoData != null && userInfoData != null) {
                                            if (userInfoData.userType == 1) {
                                                LoginMonitor.authBindFailMonitor(userInfoResponse.code, userInfoResponse.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(bindDataSource), true);

                                            } else {
                                                LoginMonitor.authBindFailMonitor(userInfoResponse.code, userInfoResponse.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(bindDataSource), false);
                                            }
                                        }
                                    }
                                    break;
                                case ERROR:
                                    // A network error triggers the same recovery as a rejected
                                    // bind. The caller receives the generic network failure, and
                                    // the monitor records NETWORK_ERROR_CODE with the resource
                                    // message.
                                    String message = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                                    //网络错误，需要bindFailProcess()处理
                                    bindFailProcess(userInfoData);
                                    ViewModelProviders.of(AccountManagementActivity.this).get(AccountBindViewModel.class).getBindLiveData().setValue(ErrorHelper.failWithNetWorkError());
                                    if (userInfoData != null) {

                                        if (userInfoData.userType == 1) {
                                            LoginMonitor.authBindFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, response.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(bindDataSource), true);

                                        } else {
                                            LoginMonitor.authBindFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, response.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(bindDataSource), false);
                                        }
                                    }
                                    signOutGoogleIfIntl();


                                    break;
                                // Any status other than SUCCESS and ERROR is ignored.
                                default:
                                    break;
                            }
                        }
                    }
                });
            }

            // The platform's errorCode and messages are not used; the caller always receives the
            // fixed authorization-failure text. No recovery runs and no failure is reported to the
            // monitor.
            @Override
            public void onFailed(int errorCode, String msg, String detailMessage) {

                UserInfoResponse response = ErrorHelper.authTriFailure(SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_authorization_failure));

                ViewModelProviders.of(AccountManagementActivity.this).get(AccountBindViewModel.class).getBindLiveData().setValue(response);

            }
        }, null);
    }

    /**
     * Sends an unbind with no UI and writes every outcome into the unbind LiveData. An unbindType
     * of -1 returns before anything is sent, so no event is posted. On success it may log out and
     * switch accounts when the connection being unbound is the one currently logged in.
     */
    public void unBindWithoutUI(final UserInfoData userInfoData, int unbindType) {
        if (userInfoData == null || unbindType == -1) {
            return;
        }

        Timber.tag(TAG).d("unBindWithoutUI -> start unbind, userInfoData:%s, type:%d", userInfoData, unbindType);
        int unbindDataSource = unbindType;
        LoginReporter.unbindStart(unbindDataSource);

        final HashMap<String, Object> bindParams = new HashMap<>();
        // Unlike a bind, the unbind request carries no user_id or flag, only the type, the user
        // type and the token.
        bindParams.put("unbind_type", unbindDataSource);

        bindParams.put("user_type", userInfoData.userType);
        bindParams.put("token", userInfoData.token);

        final long startTime = System.currentTimeMillis();

        //发起解绑请求
        mViewModel.startUnBind(bindParams);

        final int finalUnbindDataSource = unbindDataSource;
        mViewModel.getUnBindData().observe(AccountManagementActivity.this, new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> response) {
                if (response != null) {
                    switch (response.status) {
                        case SUCCESS:
                            UserInfoResponse userInfoResponse = response.data;
                            if (userInfoResponse == null) {
                                return;
                            }
                            if (userInfoResponse.isSuccess()) {

                                long endTime = System.currentTimeMillis();
                                //clean visiter account

                                if (UuidHelper.isUnbindVisitor(userInfoResponse.data)) {

                                    // For a visitor unbind, other visitor records are deleted and
                                    // the returned account's client UUID becomes the last-login
                                    // visitor.
                                    UuidHelper.deleteOtherVisitor(userInfoResponse.data);
                                    UuidHelper.setLastLoginVisitorClientUUID(userInfoResponse.data);
                                }

                                // Must run before isUnBindCurrentAccount, which matches
                                // connections against ttUserId. A response ttUserId of 0 for the
                                // same user is replaced by the current account's value first.
                                findBackCurrentPassportUid(userInfoResponse.data);
                                // When the unbound type is the logged-in connection,
                                // unbindCurrentProcess logs out and switches. Otherwise the
                                // returned account is saved and becomes current.
                                if (isUnBindCurrentAccount(finalUnbindDataSource, userInfoResponse.data)) {
                                    unbindCurrentProcess(userInfoResponse.data);
                                } else {
                                    if(userInfoResponse.data != null){
                                        userInfoResponse.data.isScLogin = 0;
                                    }
                                    AccountLoginRepository accountLoginRepository = new AccountLoginRepository();
                                    accountLoginRepository.saveLoginAccount(userInfoResponse.data);
                                    mCurrentUserInfoData = userInfoResponse.data;

                                }

                                // Written after the local state has been updated. The unbind
                                // observer then posts type 10 and finishes, while the logout and
                                // switch in unbindCurrentProcess may still be running.
                                ViewModelProviders.of(AccountManagementActivity.this).get(AccountBindViewModel.class).getUnBindLiveData().setValue(userInfoResponse);
                                if (userInfoData != null) {
                                    //监控上报
                                    LoginMonitor.unBindSuccessMonitor(userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(finalUnbindDataSource), endTime - startTime);
                                }
                            } else {
                                ViewModelProviders.of(AccountManagementActivity.this).get(AccountBindViewModel.class).getUnBindLiveData().setValue(userInfoResponse);

                                if (userInfoData != null && userInfoResponse != null) {
                                    LoginMonitor.unBindFailMonitor(userInfoResponse.code, userInfoResponse.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(finalUnbindDataSource));

                                }
                            }
                            break;
                        case ERROR:

                            // The network failure goes to the caller with no local recovery,
                            // because nothing was changed before the request.
                            ViewModelProviders.of(AccountManagementActivity.this).get(AccountBindViewModel.class).getUnBindLiveData().setValue(ErrorHelper.failWithNetWorkError());
                            if (userInfoData != null) {
                                LoginMonitor.unBindFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, response.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(finalUnbindDataSource));

                            }

                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * isForceRebind 0 means the caller declined the rebind: the bind recovery runs and code 0 is
     * reported with the original account. Any other value, including the -1 default, sends the
     * bind request with force set to 1. type is the user type of the platform to rebind.
     */
    public void forceRebindWithoutUI(final UserInfoData userInfoData, final int type, int isForceRebind) {
        if (userInfoData == null) {
            return;
        }
        LoginReporter.startForciblyBind(type);
        if (isForceRebind == 0) {
            // The cancel path starts the same logout recovery as a failed bind before reporting.
            bindFailProcess(userInfoData);
            UserInfoResponse response = new UserInfoResponse();
            response.code = 0;
            response.message = getString(R.string.gsdk_account_force_rebind_cancel_no_ui);
            response.data = userInfoData;
            // Code 0 with data makes the force-rebind observer take its success branch: it
            // re-applies the original account and posts type 11.
            ViewModelProviders.of(this).get(AccountBindViewModel.class).getForceRebindLiveData().setValue(response);
        } else {
            final HashMap<String, Object> bindParams = new HashMap<>();
            int flag = userInfoData.isBound ? 1 : 0;
            bindParams.put("flag", flag);
            bindParams.put("bind_type", type);
            //强制绑定
            bindParams.put("force", 1);
            bindParams.put("user_type", userInfoData.userType);
            bindParams.put("user_id", userInfoData.userId);
            bindParams.put("token", userInfoData.token);
            //google 需要退出
            if (5 == type && null != SdkCoreData.getInstance().getConfig() && SdkCoreData.getInstance().getConfig().getChannelOp().equals("bsdkintl")) {
                // Same Google sign-out rule as a plain bind: only for type 5 on the "bsdkintl"
                // channel op.
                GoogleAuthService googleAuthService = ChannelSdk.getService(GoogleAuthService.class);
                if (googleAuthService != null) {
                    googleAuthService.googleSignOut();
                }
            }

            // Taken after the sign-out, so the reported duration covers only the force request.
            final long startTime = System.currentTimeMillis();

            mViewModel.startForceReBind(bindParams);
            mViewModel.getForceRebindData().observe(AccountManagementActivity.this, new Observer<Resource<UserInfoResponse>>() {

                @Override
                public void onChanged(@Nullable Resource<UserInfoResponse> response) {
                    if (response != null) {
                        switch (response.status) {
                            case SUCCESS:
                                UserInfoResponse userInfoResponse = response.data;
                                if (userInfoResponse == null) {
                                    return;
                                }
                                if (userInfoResponse.isSuccess()) {
                                    long endTime = System.currentTimeMillis();
                                    if (userInfoResponse.data != null) {
                                        // The ttUserId becomes the puid of the first connection
                                        // whose user_type equals type. Example: connections
                                        // [{user_type 1, puid 0}, {user_type 5, puid 42}] with
                                        // type 5 gives 42; no match gives 0.
                                        userInfoResponse.data.ttUserId = findPuidForForceRebind(type, userInfoResponse.data);
                                        userInfoResponse.data.isScLogin = 0;
                                    }
                                    //update ui after bind
                                    LoginResultHandler.getInstance().setTTUserInfo(LoginResultHandler.getInstance().adapt(userInfoResponse.data));

                                    // Saved and made current before the LiveData write, because
                                    // the observer finishes the activity on success.
                                    AccountLoginRepository accountLoginRepository = new AccountLoginRepository();
                                    accountLoginRepository.saveLoginAccount(userInfoResponse.data);
                                    mCurrentUserInfoData = userInfoResponse.data;
                                    ViewModelProviders.of(AccountManagementActivity.this).get(AccountBindViewModel.class).getForceRebindLiveData().setValue(userInfoResponse);
                                    //清除游客标识
                                    PreferenceUtils.putBoolean("is_guest_entrance", false, SdkCoreData.getInstance().getAppContext());
                                    if (userInfoData != null) {
                                        if (userInfoData.userType == 1) {
                                            LoginMonitor.authBindSuccessMonitor(userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(type), true, endTime - startTime);

                                        } else {
                                            LoginMonitor.authBindSuccessMonitor(userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(type), false, endTime - startTime);
                                        }
                                    }
                                    //清除游客标识
                                    PreferenceUtils.putBoolean("is_guest_entrance", false, SdkCoreData.getInstance().getAppContext());
                                } else {
                                    //fail need recovery
                                    signOutGoogleIfIntl();
                                    // Unlike a plain bind, every rejected force rebind runs the
                                    // recovery, whatever the code, and signs out of Google before
                                    // logging out.
                                    bindFailProcess(userInfoData);
                                    ViewModelProviders.of(AccountManagementActivity.this).get(AccountBindViewModel.class).getForceRebindLiveData().setValue(userInfoResponse);

                                    if (userInfoData != null && userInfoResponse != null) {
                                        if (userInfoData.userType == 1) {
                                            LoginMonitor.authBindFailMonitor(userInfoResponse.code, userInfoResponse.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(type), true);

                                        } else {
                                            LoginMonitor.authBindFailMonitor(userInfoResponse.code, userInfoResponse.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(type), false);
                                        }
                                    }
                                }
                                break;
                            case ERROR:
                                //fail need recovery
                                signOutGoogleIfIntl();
                                // A network error gets the same sign-out and recovery as a
                                // rejected rebind.
                                bindFailProcess(userInfoData);
                                ViewModelProviders.of(AccountManagementActivity.this).get(AccountBindViewModel.class).getForceRebindLiveData().setValue(ErrorHelper.failWithNetWorkError());
                                if (userInfoData != null) {
                                    if (userInfoData.userType == 1) {
                                        LoginMonitor.authBindFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, response.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(type), true);

                                    } else {
                                        LoginMonitor.authBindFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, response.message, "bsdk_fail", userInfoData.userId, UserTypeUtils.getPlatformNameByUserType(type), false);

                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike the type-5 checks before a bind, this signs out on the "bsdkintl" channel op whatever
     * platform was involved.
     */
    private void signOutGoogleIfIntl() {
        if (null != SdkCoreData.getInstance().getConfig() && SdkCoreData.getInstance().getConfig().getChannelOp().equals("bsdkintl")) {
            GoogleAuthService googleAuthService = ChannelSdk.getService(GoogleAuthService.class);
            if (googleAuthService != null) {
                googleAuthService.googleSignOut();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the authorize service, so third-party authorization
        // flows that return through onActivityResult can finish.
        ServiceProvider.provideAuthorizeService().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without UI the rebind flag is checked first, then the bind flag, so both flags set gives 11,
     * bind alone 7, and neither 10. The UI flow always gives 3.
     */
    private int getLoginType() {
        if (isWithoutUi()) {
            return getIntent().getBooleanExtra("is_in_rebind_process", false) ? 11 : getIntent().getBooleanExtra("is_in_bind_process", false) ? 7 : 10;
        } else {
            return 3;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The Kakao service is told about the destroy only if ChannelSdk provides one.
        KakaoAuthService kaKaoAuthService = ChannelSdk.getService(KakaoAuthService.class);
        if (kaKaoAuthService != null) {
            kaKaoAuthService.onDestroy();
        }
    }

    /**
     * Logs out, then restores a usable local state. When the account has no ttUserId (0) or is
     * null, a failed logout deletes the local record and a successful one saves it. Otherwise it
     * starts a switch to the account's ttUserId, and handleSwitchAccountResult saves or deletes
     * the record. A null logout response does nothing.
     */
    public void bindFailProcess(final UserInfoData userInfoData) {
        mBDAccountApi = BDAccountFactory.createBDAccountApi(this);
        mBDAccountApi.logout("user_logout", null, new AccountCallback<LogoutResponse>() {
            @Override
            public void onResponse(LogoutResponse ttLogoutResponse) {
                if (ttLogoutResponse != null) {
                    if (userInfoData == null || userInfoData.ttUserId == 0) {
                        if (!ttLogoutResponse.success) {
                            deleteAccountInfo(userInfoData);
                        } else {
                            AccountLoginRepository accountLoginRepository = new AccountLoginRepository();
                            accountLoginRepository.saveLoginAccount(userInfoData);

                        }
                    } else {
                        // Stored before the switch starts, because the switch callback receives
                        // only the response.
                        mSwitchTargetUserInfoData = userInfoData;
                        SwitchAccountHelper.startSwitchAccount(userInfoData.ttUserId, new SwitchAccountHelper.ResultCallback() {
                            @Override
                            public void onResult(Resource<TTSwitchAccountResponse> ttSwitchAccountResponse) {
                                handleSwitchAccountResult(ttSwitchAccountResponse);
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Fetches the DAO on the calling thread and does the database work on
     * AsyncTask.THREAD_POOL_EXECUTOR. A null DAO or account skips everything, including the
     * auto-login reset.
     */
    private void deleteAccountInfo(final UserInfoData userInfoData) {
        final UserInfoDao userInfoDao = ModuleManager.INSTANCE.getService(IDatabaseService.class).getUserInfoDao();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (null == userInfoDao || userInfoData == null) {
                    return;
                }
                // Checked before the delete, while the row still exists. The login flag is cleared
                // only if a row was deleted and it was the first account.
                boolean isNeedReBindCurrentAccount = LatestLoginInfoManager.isDeleteFirstUserInfo(userInfoDao, userInfoData);
                if (userInfoDao.deleteAccount(userInfoData) > 0) {
                    if (isNeedReBindCurrentAccount) {
                        LatestLoginInfoManager.setGsdkAccountIsLogin(false);
                    }
                }

                // Reached whether or not a row was deleted, so auto-login is turned off after any
                // recovery delete.
                PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
            }
        });

    }

    /**
     * Decides whether an unbind removed the connection currently logged in, which is the
     * connection whose userId equals the account's ttUserId. It returns false only when such a
     * connection exists with a different user_type. Example: ttUserId 42 with connection {userId
     * 42, user_type 5}: unbindType 5 gives true, 3 gives false. No connection other than user_type
     * 1, a null adapt result or an empty list all give true.
     */
    public boolean isUnBindCurrentAccount(int unbindType, UserInfoData userInfoData) {
        if (!hasNonPassportConnections(userInfoData)) {
            return true;
        } else {
            TTUserInfo ttUserInfo = null;
            if (userInfoData != null) {
                ttUserInfo = LoginResultHandler.getInstance().adapt(userInfoData);
                if (ttUserInfo == null || ttUserInfo.getConnect_infos().isEmpty()) {
                    return true;
                }

                for (int i = 0; i < ttUserInfo.getConnect_infos().size(); i++) {
                    if (ttUserInfo.getConnect_infos().get(i).userId == userInfoData.ttUserId) {
                        if (ttUserInfo.getConnect_infos().get(i).user_type != unbindType) {
                            return false;
                        }
                    }
                }
                return true;

            }
            return true;
        }
    }

    /**
     * Logs out after the logged-in connection was unbound. If the account still has a connection
     * other than user_type 1, it switches to the last non-zero puid among its connections.
     * Otherwise it saves or deletes the local record, like bindFailProcess. A null logout response
     * or a null adapted account does nothing.
     */
    public void unbindCurrentProcess(final UserInfoData userInfoData) {
        mBDAccountApi = BDAccountFactory.createBDAccountApi(this);
        mBDAccountApi.logout("user_logout", null, new AccountCallback<LogoutResponse>() {
            @Override
            public void onResponse(LogoutResponse ttLogoutResponse) {
                if (ttLogoutResponse != null) {
                    TTUserInfo target = LoginResultHandler.getInstance().adapt(userInfoData);
                    if (target == null) {
                        return;
                    }

                    if (!hasOnlyPassportConnections(userInfoData)) {
                        //通过userinfo拿到puid
                        userInfoData.ttUserId = getLastPuid(userInfoData);
                        // Set before the switch starts so handleSwitchAccountResult knows which
                        // record to save or delete.
                        mSwitchTargetUserInfoData = userInfoData;
                        SwitchAccountHelper.startSwitchAccount(userInfoData.ttUserId, new SwitchAccountHelper.ResultCallback() {
                            @Override
                            public void onResult(Resource<TTSwitchAccountResponse> ttSwitchAccountResponse) {
                                handleSwitchAccountResult(ttSwitchAccountResponse);
                            }
                        });
                    } else {
                        if (!ttLogoutResponse.success) {
                            deleteAccountInfo(userInfoData);
                        } else {
                            AccountLoginRepository accountLoginRepository = new AccountLoginRepository();
                            accountLoginRepository.saveLoginAccount(userInfoData);

                        }
                    }

                }
            }
        });
    }

    /**
     * True for a null account or one with no connections. False for user type 99. Otherwise true
     * only if every connection has user_type 1. Example: [1, 1] gives true and [1, 5] gives false.
     */
    private boolean hasOnlyPassportConnections(UserInfoData userInfoData){
        if (userInfoData == null || userInfoData.connect_infos == null || userInfoData.connect_infos.isEmpty()){
            return true;
        }

        if (userInfoData.userType == USER_TYPE_RESTRICTED){
            return false;
        }

        for (int i = 0; i < userInfoData.connect_infos.size(); i++){
            if (userInfoData.connect_infos.get(i).user_type == 1){
                continue;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * True only if some connection has a user_type other than 1. This is not the exact opposite of
     * hasOnlyPassportConnections: an account of user type 99 with connections [1, 1] makes both
     * return false, and an empty list makes this false while the other is true.
     */
    private boolean hasNonPassportConnections(UserInfoData userInfoData){
        if (userInfoData == null || userInfoData.connect_infos == null || userInfoData.connect_infos.isEmpty()){
            return false;
        }

        for (int i = 0; i < userInfoData.connect_infos.size(); i++){
            if (userInfoData.connect_infos.get(i).user_type == 1){
                continue;
            } else {
                return true;
            }
        }
        return false;

    }

    /**
     * Changes the argument in place: copies ttUserId from the current account when the user ids
     * match and the given ttUserId is 0. Nothing happens unless the account has a connection other
     * than user_type 1 and a current account is set.
     */
    public void findBackCurrentPassportUid(UserInfoData userInfoData){
        if (hasNonPassportConnections(userInfoData) && mCurrentUserInfoData != null){
            if (userInfoData.userId == mCurrentUserInfoData.userId && userInfoData.ttUserId == 0){
                userInfoData.ttUserId = mCurrentUserInfoData.ttUserId;
            }
        }
    }

    /**
     * Scans connections from last to first and returns the first non-zero puid. Example: [{puid
     * 7}, {puid 0}] gives 7. It gives 0 if there is none, or if no connection has a user_type
     * other than 1.
     */
    private long getLastPuid(UserInfoData userInfoData){
        if (userInfoData == null || !hasNonPassportConnections(userInfoData)){
            return 0;
        }

        for (int i = userInfoData.connect_infos.size() -1 ; i >= 0 ; i--){
            if (userInfoData.connect_infos.get(i).puid != 0){ //ps:这里有隐患，回传的puid可能为0
                return userInfoData.connect_infos.get(i).puid;
            }
        }

        return 0;
    }

    /**
     * Returns the puid of the first connection of the given type, even when that puid is 0. It
     * returns 0 when nothing matches or there are no connections.
     */
    public long findPuidForForceRebind(int type, UserInfoData userInfoData){
        if (userInfoData == null || userInfoData.connect_infos == null || userInfoData.connect_infos.isEmpty()){
            return 0;
        }

        for (int i = 0; i < userInfoData.connect_infos.size(); i++){
            ConnectInfoData connectInfoData = userInfoData.connect_infos.get(i);
            if (connectInfoData.user_type == type){
                return connectInfoData.puid;
            }
        }

        return 0;
    }

    /**
     * Only a SUCCESS resource is acted on. A "success" message saves the switch target and makes
     * it current. Any other message, or a missing body, deletes the target's local record and
     * clears the current account. Every other status leaves the state unchanged.
     */
    private void handleSwitchAccountResult(Resource<TTSwitchAccountResponse> ttSwitchAccountResponse) {
        if (ttSwitchAccountResponse != null) {
            switch (ttSwitchAccountResponse.status) {
                case SUCCESS:
                    TTSwitchAccountResponse switchResponse = ttSwitchAccountResponse.data;
                    if (switchResponse != null) {
                        if (switchResponse.message.equalsIgnoreCase(SUCCESS_MESSAGE)) {
                            //切换成功
                            AccountLoginRepository accountLoginRepository = new AccountLoginRepository();

                            accountLoginRepository.saveLoginAccount(mSwitchTargetUserInfoData);
                            mCurrentUserInfoData = mSwitchTargetUserInfoData;

                        } else {
                            //切换账号失败，回退到bindFailProcess的处理
                            deleteAccountInfo(mSwitchTargetUserInfoData);
                            mCurrentUserInfoData = null;

                        }
                    } else {
                        deleteAccountInfo(mSwitchTargetUserInfoData);
                        mCurrentUserInfoData = null;

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The limit is the cloud value "bind_limit", or the number of entries in PlatformConfig.sort
     * when that value is 0. Connections with user_type 1 are not counted. Example: limit 0, sort
     * size 4, connections [1, 5, 3] counts 2, and 4 > 2 allows a bind; a limit of 2 would refuse
     * it. With no current account the count is 0.
     */
    public boolean canBindMore(){
        int limit = (int)ModuleManager.INSTANCE.getService(ICloudService.class).fetchValue("bind_limit");
        int maxSize = limit != 0?limit:PlatformConfig.INSTANCE.sort.size();
        int size = 0;
        if (mCurrentUserInfoData != null && mCurrentUserInfoData.connect_infos != null) {
            for (ConnectInfoData obj : mCurrentUserInfoData.connect_infos) {
                if (obj.user_type != 1) {
                    size++;
                }
            }
        }
        return maxSize > size;

    }
}
