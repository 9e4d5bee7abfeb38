/*
 * Runs account login flows that need no UI: silent login with the first saved account, switching
 * to a saved account, deleting saved accounts, and creating, querying, changing and logging in
 * with a succession code. Saved accounts arrive from the database service's history LiveData
 * through a one-shot observer. Switch and silent login then observe a secondEnterGame LiveData
 * through AutoLoginObserver, which updates global login state, saves the account and answers the
 * caller's callback. These two flows share instance fields that resetState clears when a flow
 * ends, so overlapping flows on one instance overwrite each other's state. Every observeForever
 * call must run on the main thread.
 */
package g.channel.account;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.database.api.ConnectInfoData;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoDao;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.rocketapi.account.internal.SuccessionCodeData;
import com.bytedance.ttgame.sdk.module.account.api.AccountApi;
import com.bytedance.ttgame.sdk.module.account.api.TTDetailErrorInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTSuccessionCodeInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTSuccessionCodeResult;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.PreferenceUtils;
import g.base.HeaderHelper;
import g.base.MessageToaster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * <pre>
 * Manager helps auto login without ui, with a network-only pattern
 * </pre>
 */

public class LoginWithoutUiManager {
    /**
     * Tag given to Timber for every debug log line in this class.
     */
    private static final String TAG = "LoginWithoutUiManager";
    private static final int LOGIN_CANCEL_CODE = -4010;
    private AccountLoginRepository accountStore = new AccountLoginRepository();
    /**
     * Receiver of the pending history query. HistoryAccountObserver reads this field rather than a
     * captured copy, so a later getAccountList call replaces the receiver of any result not yet
     * delivered. The observer clears it after one delivery.
     */
    private ICallback<List<UserInfoData>> accountListCallback;

    /**
     * History LiveData from the latest getAccountList call; set back to null as soon as its first
     * value has been delivered.
     */
    private LiveData<List<UserInfoData>> historyAccountLiveData;
    /**
     * Observer registered on historyAccountLiveData; kept so a new query can detach it before
     * registering its own.
     */
    private HistoryAccountObserver historyObserver;
    /**
     * Observer for the current delete result; replaced on each deleteAccount call and cleared once
     * it has fired.
     */
    private DeleteResultObserver deleteObserver;

    /**
     * Snapshot of saved accounts taken by switchAccount or autoLoginWithoutUI. AutoLoginObserver
     * fails the login when this is null, and on success copies ttUserId and isScLogin from it.
     * resetState clears it.
     */
    private List<UserInfoData> accountList;
    /**
     * Saved record chosen by switchAccount, matched by userId. It is the account passed to login,
     * decides whether global login info is cleared on failure, and supplies userId and platform
     * name to monitor events.
     */
    private UserInfoData currentUser;
    /**
     * Observer and LiveData of the current secondEnterGame request; AutoLoginObserver detaches
     * itself from autoLoginLiveData after the first non-loading status.
     */
    private AutoLoginObserver autoLoginObserver;
    private LiveData<Resource<UserInfoResponse>> autoLoginLiveData;
    /**
     * Caller callback of switchAccount, kept as a field so SwitchResultHandler and the failure
     * paths can reach it after several async steps. Once resetState clears it, SwitchResultHandler
     * ignores late results.
     */
    private ICallback<TTUserInfoResult> switchCallback;
    /**
     * Callback for the current delete; DeleteResultObserver calls it once and then clears it.
     */
    private ICallback<Boolean> deleteCallback;
    /**
     * Carries the delete result from the pool thread to the main thread; a new instance is made
     * for every delete.
     */
    private MediatorLiveData<Boolean> deleteResultLiveData;

    /**
     * 获取切换账号历史账号列表，信息保存在本地
     *
     * @param callback 每次切换账号之前，都查询一遍列表
     */
    public void getAccountList(ICallback<List<UserInfoData>> callback) {
        // Stored before the query starts so the observer can deliver to it.
        accountListCallback = callback;
        //获取账号数据
        historyAccountLiveData = ModuleManager.INSTANCE.getService(IDatabaseService.class)
                .getUserInfoDao().getHistoryAccount();
        // A DAO that returns no LiveData fails at once with a null list, without registering any
        // observer.
        if (null == historyAccountLiveData) {
            callback.onFailed(null);
            return;
        }
        // Drops the earlier query's observer from this LiveData before a fresh one is registered.
        if (null != historyObserver) {
            historyAccountLiveData.removeObserver(historyObserver);
        }
        historyObserver = new HistoryAccountObserver();
        // observeForever has no lifecycle owner, so the observer stays attached until
        // HistoryAccountObserver removes itself on the first value.
        historyAccountLiveData.observeForever(historyObserver);
    }

    /**
     * Deletes one saved account on a background thread and reports the outcome through the
     * callback on the main thread. The row count from the DAO decides success, and removing the
     * first saved account also clears the SDK's logged-in flag.
     */
    public void deleteAccount(UserInfoData userInfo, ICallback<Boolean> callback) {
        this.deleteCallback = callback;
        // Each call gets a new LiveData, but the callback is a shared field, so with overlapping
        // deletes a result goes to whichever callback is current when it arrives.
        deleteObserver = new DeleteResultObserver();
        deleteResultLiveData = new MediatorLiveData<>();
        // The DAO is looked up on the calling thread and then used on the pool thread.
        final UserInfoDao userInfoDao = ModuleManager.INSTANCE.getService(IDatabaseService.class).getUserInfoDao();
        // Database work runs on the shared AsyncTask thread pool; postValue then hands the result
        // over to the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (null == userInfoDao) {
                    return;
                }
                // Evaluated before deleteAccount runs, so it sees the table as it was before this
                // row is removed.
                boolean isFirstUserInfo = LatestLoginInfoManager.isDeleteFirstUserInfo(userInfoDao, userInfo);
                int delete = userInfoDao.deleteAccount(userInfo);
                // Any positive count counts as success; zero or a negative value posts false.
                if (delete > 0) {
                    if (isFirstUserInfo) {
                        // Only when the removed account was the first entry is the SDK's logged-in
                        // flag set to false.
                        LatestLoginInfoManager.setGsdkAccountIsLogin(false);
                    }
                    deleteResultLiveData.postValue(true);
                } else {
                    deleteResultLiveData.postValue(false);
                }
            }
        });
        // Registering after execute still catches the result: postValue defers delivery to the
        // main thread, and a newly added observer is sent any value the LiveData already holds.
        deleteResultLiveData.observeForever(deleteObserver);
    }

    /**
     * One-shot observer for the history query. On the first value it detaches, passes the list
     * (which may be null or empty) to the current accountListCallback, then clears the query
     * fields so the next getAccountList starts fresh.
     */
    class HistoryAccountObserver implements Observer<List<UserInfoData>> {

        @Override
        public void onChanged(@Nullable List<UserInfoData> userInfoData) {
            // Removed first so that later database changes do not fire the callback again.
            if (historyAccountLiveData != null) {
                historyAccountLiveData.removeObserver(this);
            }
            if (null != accountListCallback) {
                accountListCallback.onSuccess(userInfoData);
            }
            accountListCallback = null;
            historyAccountLiveData = null;
            historyObserver = null;
        }
    }

    /**
     * One-shot observer for a delete: true leads to onSuccess(true); false or null leads to
     * onFailed(false). It then clears all delete state.
     */
    class DeleteResultObserver implements Observer<Boolean> {
        @Override
        public void onChanged(@Nullable Boolean deleted) {
            if (deleteResultLiveData != null) {
                deleteResultLiveData.removeObserver(this);
            }
            if (null != deleteCallback) {
                // The null check comes before unboxing, so a null posted value counts as failure
                // rather than throwing.
                if (deleted != null && deleted == true) {
                    deleteCallback.onSuccess(true);
                } else {
                    deleteCallback.onFailed(false);
                }
            }
            // Cleared so the next deleteAccount call starts without leftovers from this one.
            deleteObserver = null;
            deleteResultLiveData = null;
            deleteCallback = null;
        }
    }

    /**
     * 切换账号（无UI）：
     * 1.获取账号列表，寻找要切换的账号，
     * 2.当前账号或特定类型的账号直接拉取用户信息，否则先请求切换账号，成功后再拉取用户信息，
     * 3.结果通知客户端。
     *
     * @param userInfo 指定的切换账号
     * @param callback 回调
     */
    public void switchAccount(UserInfoData userInfo, ICallback<TTUserInfoResult> callback) {
        // Kept in a field because the switch finishes across several async steps: the history
        // query, an optional server switch and secondEnterGame. Each step reads this field.
        this.switchCallback = callback;
        // The login event is reported with source "history" before any lookup, so it is sent even
        // when the account is later not found.
        if (userInfo != null) {
            LoginReporter.sendLogin(UserTypeUtils.getPlatformNameByUserType(userInfo.userType), 1, "", false, "", "history");
        }
        //获取账号数据
        getAccountList(new ICallback<List<UserInfoData>>() {
            @Override
            public void onSuccess(@Nullable List<UserInfoData> data) {
                // A null target is checked only after the history query returns. This path calls
                // the argument callback directly and leaves the shared state as it is.
                if (null == userInfo) {
                    callback.onFailed(null);
                    LoginMonitor.autoLoginFailMonitor(ErrorCodes.SWITCH_LOGIN_ERROR_CODE, "data is null", -1, "", "bsdk_fail");
                    return;
                }
                // Snapshot used later by AutoLoginObserver to copy ttUserId and isScLogin into the
                // server result.
                accountList = data;
                UserAccountRepositoryImpl repository = new UserAccountRepositoryImpl();
                if (data != null && data.size() > 0) {
                    // Direct path: the target is at index 0 of the history, has userType 1 or 99,
                    // or has isScLogin 1. These skip the server switch and go straight to
                    // secondEnterGame. Example: history [id 10, id 20]; target id 10 takes this
                    // path, while target id 20 with userType 0 and isScLogin 0 takes the switch
                    // path below.
                    if ((data.get(0) != null && data.get(0).userId == userInfo.userId) || userInfo.userType == 1
                            || userInfo.userType == 99
                            || userInfo.isScLogin == 1) {
                        // Matches by userId and logs in with the stored record rather than the
                        // argument, so the saved ttUserId and flags are used.
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i) != null && userInfo.userId == data.get(i).userId) {
                                currentUser = data.get(i);
                                if (currentUser != null) {
                                    GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(currentUser.userType));
                                }
                                // Returns on the first match; a missing match falls through to the
                                // anonymous onFailed, which reports NO_HISTORY_ACCOUNT_CODE.
                                startAutoLogin(repository, data.get(i), switchCallback);
                                return;
                            }
                        }
                        //如果没有找到需要切换成的账号，通知失败
                        onFailed(null);
                    } else {
                        //先请求切换账号，成功后拉取用户信息
                        for (int i = 0; i < data.size(); i++) {
                            // Switch path: asks the server to switch to the stored ttUserId.
                            // SwitchResultHandler starts secondEnterGame only if the server
                            // answers with a success message.
                            if (data.get(i) != null && data.get(i).userId == userInfo.userId) {
                                currentUser = data.get(i);
                                if (currentUser != null) {
                                    GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(currentUser.userType));
                                    // The helper's result is handed to a new SwitchResultHandler,
                                    // which reads currentUser and switchCallback from this
                                    // instance.
                                    SwitchAccountHelper.startSwitchAccount(currentUser.ttUserId, new SwitchAccountHelper.ResultCallback() {
                                        @Override
                                        public void onResult(Resource<TTSwitchAccountResponse> resource) {
                                            SwitchResultHandler switchResultHandler = new SwitchResultHandler();
                                            switchResultHandler.onSwitchResult(resource);
                                        }
                                    });
                                }
                                // Returns after the first userId match; without a match the loop
                                // ends and the anonymous onFailed runs.
                                return;
                            }
                        }
                        //如果没有找到需要切换成的账号，通知失败
                        onFailed(null);
                    }
                } else {
                    //如果不存在账号，通知失败
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(@Nullable List<UserInfoData> data) {
                // Reached when the history query fails and through the explicit onFailed(null)
                // calls above when no account matches. The field is checked because it may already
                // have been cleared, and state is reset afterwards.
                if (null != switchCallback) {
                    TTUserInfoResult result = new TTUserInfoResult();
                    result.code = ErrorCodes.NO_HISTORY_ACCOUNT_CODE;
                    switchCallback.onFailed(result);
                }
                resetState();
            }
        });
    }

    /**
     * Starts secondEnterGame for one account and lets a new AutoLoginObserver report the result to
     * the given callback. A null account or callback returns without any call.
     */
    private void startAutoLogin(UserAccountRepositoryImpl repository, UserInfoData userInfoData, ICallback<TTUserInfoResult> callback) {
        if (userInfoData == null || callback == null) {
            return;
        }
        autoLoginObserver = new AutoLoginObserver(callback);
        autoLoginLiveData = repository.secondEnterGame(userInfoData);
        autoLoginLiveData.observeForever(autoLoginObserver);
    }

    /**
     * Handles the server response of the account switch. A success message leads to the auto-login
     * step; any other message or a network error produces a failure result, resets state and sends
     * a monitor event.
     */
    class SwitchResultHandler {
        public void onSwitchResult(
                @Nullable Resource<TTSwitchAccountResponse> resource) {
            // After resetState has cleared switchCallback or currentUser, a late switch result is
            // dropped.
            if ((null != switchCallback && currentUser != null)) {
                if (resource != null) {
                    switch (resource.status) {
                        // The response's error_code is used only for reporting and defaults to 0
                        // when the response carries no data block.
                        case SUCCESS:
                            TTSwitchAccountResponse response = resource.data;
                            if (response != null) {
                                int switchErrorCode = 0;
                                if (null != response.data) {
                                    switchErrorCode = response.data.error_code;
                                }
                                // The message is compared ignoring case, so "success" and
                                // "SUCCESS" both continue to the login step. Any other message,
                                // including null, fails the switch.
                                if ("success".equalsIgnoreCase(response.message)) {
                                    UserAccountRepositoryImpl repository = new UserAccountRepositoryImpl();
                                    if (currentUser != null) {
                                        startAutoLogin(repository, currentUser, switchCallback);
                                    } else {
                                        switchCallback.onFailed(buildLoginFailResult(switchErrorCode,
                                                response.message, response.detailErrorInfo));
                                        resetState();
                                    }
                                } else {
                                    // buildLoginFailResult runs before resetState because it
                                    // checks currentUser to decide whether to clear global login
                                    // info; after resetState currentUser is null.
                                    switchCallback.onFailed(buildLoginFailResult(switchErrorCode,
                                            response.message, response.detailErrorInfo));
                                    resetState();
                                    if (currentUser != null) {
                                        LoginMonitor.autoLoginFailMonitor(switchErrorCode,
                                                resource.message, currentUser.userId,
                                                UserTypeUtils.getPlatformNameByUserType(currentUser.userType), "switch_account_fail");
                                    } else {
                                        LoginMonitor.autoLoginFailMonitor(switchErrorCode,
                                                resource.message, -1, "", "switch_account_fail");
                                    }
                                }
                            }
                            break;
                        // A network error reports NETWORK_ERROR_CODE with the app's localized
                        // message rather than the server's message.
                        case ERROR:
                            if (SdkCoreData.getInstance().getAppContext() == null) {
                                return;
                            }
                            // The text comes from app resources, so it depends on the device
                            // locale.
                            String errorMessage = SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_error);
                            switchCallback.onFailed(buildLoginFailResult(ErrorCodes.NETWORK_ERROR_CODE,
                                    errorMessage, null));
                            resetState();
                            if (currentUser != null) {
                                LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE,
                                        resource.message, currentUser.userId,
                                        UserTypeUtils.getPlatformNameByUserType(currentUser.userType), "switch_account_fail");
                            } else {
                                LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE,
                                        resource.message, -1, "", "switch_account_fail");
                            }
                            break;
                        // Loading and any other status are ignored.
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles the secondEnterGame result for both switchAccount and autoLoginWithoutUI. The
     * callback is held per instance so each flow can wrap it differently. The observer stays
     * attached through loading emissions and detaches after the first final status.
     */
    class AutoLoginObserver implements Observer<Resource<UserInfoResponse>> {

        ICallback<TTUserInfoResult> callback;

        public AutoLoginObserver(ICallback<TTUserInfoResult> callback) {
            this.callback = callback;
        }

        @Override
        public void onChanged(@Nullable Resource<UserInfoResponse> resource) {
            // The callback is nulled after a final status, so any later emission is ignored.
            if (callback == null) {
                return;
            }
            // A null accountList means resetState has already run, for example from another flow
            // on this instance, so the login fails with a null result and state is reset.
            if (null == resource || null == accountList) {
                callback.onFailed(null);
                resetState();
                return;
            }
            long start_time = System.currentTimeMillis();
            switch (resource.status) {
                case SUCCESS:
                    UserInfoResponse response = resource.data;
                    if (response != null) {
                        TTUserInfoResult result = new TTUserInfoResult();
                        // result.data is adapted from the response even when code is non-zero, so
                        // failures may also carry user data.
                        result.data = LoginResultHandler.getInstance().adapt(response.data);
                        result.code = response.code;
                        result.message = response.message;
                        // Only code 0 counts as success. The global user id is updated, headers
                        // are refreshed, and the adapted user becomes the current TTUserInfo
                        // before the account is saved.
                        if (response.code == 0) {
                            long end_time = System.currentTimeMillis();
                            UserInfoData curLoginUser = response.data;
                            if (null != curLoginUser) {
                                PlatformConfig.INSTANCE.multiBindStatus = curLoginUser.multiBindStatus;
                                GameSdkConfig.setUserId(curLoginUser.userId);
                                HeaderHelper.refreshHeaders();
                                LoginResultHandler.getInstance().setTTUserInfo(LoginResultHandler.getInstance().adapt(curLoginUser));
                            }
                            // Copies ttUserId and isScLogin from the matching saved account into
                            // the server result before saving, so the stored record keeps them.
                            // Example: saved id 20 with isScLogin 1 yields a saved response for id
                            // 20 that also has isScLogin 1.
                            for (Object user : accountList) {
                                if (user instanceof UserInfoData) {
                                    UserInfoData oneAccount = (UserInfoData) user;
                                    if (curLoginUser != null && oneAccount.userId == curLoginUser.userId) {
                                        curLoginUser.ttUserId = oneAccount.ttUserId;
                                        curLoginUser.isScLogin = oneAccount.isScLogin;
                                    }
                                }
                            }
                            // The account is saved and the is_auto_login preference is set true
                            // before the caller hears of success.
                            new AccountLoginRepository().saveLoginAccount(curLoginUser);
                            PreferenceUtils.putBoolean("is_auto_login", true, SdkCoreData.getInstance().getAppContext());
                            callback.onSuccess(result);
                            if(curLoginUser != null){
                                LoginMonitor.autoLoginSuccessMonitor(curLoginUser.userId, UserTypeUtils.getPlatformNameByUserType(curLoginUser.userType), end_time - start_time);
                            }
                        } else {
                            // A non-zero code sets is_auto_login to false. Global login info is
                            // cleared only when currentUser is set, as in the switch flow.
                            PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                            if (null != currentUser) {
                                GameSdkConfig.resetUserInfo();
                                HeaderHelper.refreshHeaders();
                                LoginResultHandler.getInstance().setTTUserInfo(null);
                            }
                            callback.onFailed(result);
                            if (currentUser != null) {
                                LoginMonitor.autoLoginFailMonitor(response.code, response.message, currentUser.userId,
                                        UserTypeUtils.getPlatformNameByUserType(currentUser.userType), "bsdk_fail");
                            } else {
                                LoginMonitor.autoLoginFailMonitor(response.code, response.message, -1, "", "bsdk_fail");
                            }
                            // The failure report uses the login way set earlier in the flow and
                            // the server's log id.
                            LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "", response.code, result.message, null, resource.logId, "auto");
                        }
                    }
                    break;
                // A network error reports NETWORK_ERROR_CODE with no message to the callback.
                case ERROR:
                    TTUserInfoResult result = new TTUserInfoResult();
                    result.code = ErrorCodes.NETWORK_ERROR_CODE;
                    callback.onFailed(result);
                    if (currentUser != null) {
                        LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, resource.message, currentUser.userId,
                                UserTypeUtils.getPlatformNameByUserType(currentUser.userType), "bsdk_fail");
                    } else {
                        LoginMonitor.autoLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, resource.message, -1, "", "bsdk_fail");
                    }
                    LoginReporter.sendLoginFail(GameSdkConfig.getLoginWay(), "", ErrorCodes.NETWORK_ERROR_CODE, result.message, null, resource.logId, "auto");
                    break;
                default:
                    break;
            }
            // Only a final status detaches the observer. The callback is invoked before this
            // reset, so code running inside the callback still sees the shared fields set.
            if (resource.status != Resource.Status.LOADING && autoLoginLiveData != null) {
                autoLoginLiveData.removeObserver(this);
                callback = null;
                resetState();
            }
        }
    }

    /**
     * Clears the fields shared by switch and silent login. The history query and delete fields are
     * not touched.
     */
    private void resetState() {
        autoLoginObserver = null;
        autoLoginLiveData = null;
        switchCallback = null;
        currentUser = null;
        accountList = null;
    }

    /**
     * 静默登录
     *
     * @param callback      返回结果
     * @param reportLoginBi 无历史账号时是否上报login；为true时网络错误的结果附带历史账号信息
     */
    public void autoLoginWithoutUI(ICallback<TTUserInfoResult> callback, boolean reportLoginBi) {
        // Without a callback nothing happens: no query, no report.
        if (callback == null) {
            return;
        }
        //获取账号数据
        getAccountList(new ICallback<List<UserInfoData>>() {
            @Override
            public void onSuccess(@Nullable List<UserInfoData> userInfoList) {
                // A non-empty history logs in with the account at index 0.
                if (null != userInfoList && userInfoList.size() >= 1) {
                    accountList = userInfoList;
                    UserAccountRepositoryImpl repository = new UserAccountRepositoryImpl();
                    // The login way and the "auto" login report depend on a non-null first entry.
                    if (userInfoList.get(0) != null) {
                        GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(userInfoList.get(0).userType));
                        LoginReporter.sendLogin(GameSdkConfig.getLoginWay(), 1, "", false, "", "auto");
                    }
                    UserInfoData userInfo = userInfoList.get(0);
                    // Wraps the caller's callback so failures can be enriched before they are
                    // passed on.
                    ICallback<TTUserInfoResult> loginCallback = new ICallback<TTUserInfoResult>() {
                        @Override
                        public void onSuccess(@Nullable TTUserInfoResult result) {
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onFailed(@Nullable TTUserInfoResult result) {
                            // With reportLoginBi, only a NETWORK_ERROR_CODE failure gets the
                            // adapted saved account as data; any other failure code is passed on
                            // unchanged.
                            if (reportLoginBi && result != null && result.code == ErrorCodes.NETWORK_ERROR_CODE) {
                                result.data = LoginResultHandler.getInstance().adapt(userInfo);
                            }
                            callback.onFailed(result);
                        }
                    };
                    // Registers the observer directly rather than through startAutoLogin;
                    // currentUser is not set in this flow.
                    autoLoginObserver = new AutoLoginObserver(loginCallback);
                    autoLoginLiveData = repository.secondEnterGame(userInfo);
                    autoLoginLiveData.observeForever(autoLoginObserver);

                } else {
                    // A null or empty history fails with NO_HISTORY_ACCOUNT_CODE and turns off the
                    // is_auto_login preference; a login event is reported only when reportLoginBi
                    // is true.
                    TTUserInfoResult result = new TTUserInfoResult();
                    result.code = ErrorCodes.NO_HISTORY_ACCOUNT_CODE;
                    result.message = "no history account";
                    PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                    callback.onFailed(result);
                    if (reportLoginBi) {
                        LoginReporter.sendLogin(GameSdkConfig.getLoginWay(), 1, "", false, "", "auto");
                    }
                }
            }

            @Override
            public void onFailed(@Nullable List<UserInfoData> data) {
                // A failed history query is reported like an empty history but with its own
                // message, and a monitor event is always sent.
                TTUserInfoResult result = new TTUserInfoResult();
                result.code = ErrorCodes.NO_HISTORY_ACCOUNT_CODE;
                result.message = "get history account onfailed";
                PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                callback.onFailed(result);
                LoginMonitor.autoLoginFailMonitor(result.code, "切换账号失败，无历史账号", -1, "", "bsdk_fail");
                if (reportLoginBi) {
                    LoginReporter.sendLogin(GameSdkConfig.getLoginWay(), 1, "", false, "", "auto");
                }
            }
        });
    }

    /**
     * Builds the failure result for the switch flow. When currentUser is set it also clears global
     * login info, refreshes headers and drops the current TTUserInfo. A detail error's code is
     * mapped through ErrorCodeManager and replaces errorCode; otherwise errorCode is used as
     * given.
     */
    private TTUserInfoResult buildLoginFailResult(int errorCode, String errorMessage,
                                                  TTDetailErrorInfo detailErrorInfo) {
        //清除登录信息
        if (null != currentUser) {
            GameSdkConfig.resetUserInfo();
            HeaderHelper.refreshHeaders();
            LoginResultHandler.getInstance().setTTUserInfo(null);
        }
        TTUserInfoResult result = new TTUserInfoResult();
        // Example: when detailErrorInfo is present, its errorCode goes through
        // getSwitchLoginErrorGCode and the errorCode argument is ignored.
        if (detailErrorInfo != null) {
            result.code = ErrorCodeManager.getSwitchLoginErrorGCode(detailErrorInfo.errorCode);
        } else {
            result.code = errorCode;
        }
        result.message = errorMessage;
        if (detailErrorInfo != null) {
            result.detailErrorInfo = detailErrorInfo;
        }
        return result;
    }

    /**
     * 创建继承码
     *
     * @param successionCode 继承码
     * @param callback       回调
     */
    public void createSuccessionCode(String successionCode, final ICallback<TTSuccessionCodeResult> callback) {
        // Without a callback the request is not made at all.
        if (callback == null) {
            Timber.tag(TAG).d("createSuccessionCode -> callback is null");
            return;
        }

        // Length is checked before the pattern so that a too-short or too-long code gets its own
        // error code; a null code also takes this path.
        if (successionCode == null || successionCode.length() < 8
                || successionCode.length() > 20) {
            String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_succession_code_length_error_message);
            callback.onFailed(buildSuccessionCodeFailResult(ErrorCodes.CREATE_SUCCESSION_CODE_LENGTH_ERROR, errorMessage));
            LoginMonitor.successionCodeCreateFailMonitor(ErrorCodes.CREATE_SUCCESSION_CODE_LENGTH_ERROR, errorMessage);
            Timber.tag(TAG).d("createSuccessionCode -> succession code length error");
            return;
        }
        // Matches only 8 to 20 ASCII letters and digits that contain at least two of uppercase,
        // lowercase and digit. Example: "abcdefgh" fails with a format error, "abcd1234" passes,
        // and "abc1" already failed the length check.
        String pattern1 = "(((?=.*[A-Z])(?=.*[a-z]))|((?=.*[a-z])(?=.*[A-Z]))|((?=.*[A-Z])(?=.*[0-9]))|((?=.*[0-9])(?=.*[A-Z]))|" +
                "((?=.*[a-z])(?=.*[0-9]))|((?=.*[0-9])(?=.*[a-z]))|((?=.*[A-Z])(?=.*[a-z])(?=[0-9]))|" +
                "((?=.*[A-Z])(?=.*[0-9])(?=[a-z]))|((?=.*[a-z])(?=.*[A-Z])(?=[0-9]))|" +
                "((?=.*[a-z])(?=.*[0-9])(?=[A-Z]))|((?=.*[0-9])(?=.*[A-Z])(?=[a-z]))|" +
                "((?=.*[0-9])(?=.*[a-z])(?=[A-Z])))^[a-zA-Z0-9]{8,20}$";
        if (!StringVerifier.verifyStringFormat(pattern1, successionCode)) {
            String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_succession_code_format_error_message);
            callback.onFailed(buildSuccessionCodeFailResult(ErrorCodes.CREATE_SUCCESSION_CODE_FORMAT_ERROR, errorMessage));
            LoginMonitor.successionCodeCreateFailMonitor(ErrorCodes.CREATE_SUCCESSION_CODE_FORMAT_ERROR, errorMessage);
            Timber.tag(TAG).d("createSuccessionCode -> succession code format error");
            return;
        }

        // The report is sent once the local checks have passed and before the network request.
        LoginReporter.createQuote();

        // Start time for the success monitor, which reports the elapsed milliseconds.
        final long startTime = System.currentTimeMillis();
        NetworkOnlyBoundResource<SuccessionCodeResponse> createSuccessionCode = new NetworkOnlyBoundResource<SuccessionCodeResponse>() {

            @NonNull
            @Override
            protected LiveData<ApiResponse<SuccessionCodeResponse>> createCall() {
                // A Retrofit service is built against the channel server for each call.
                AccountApi accountApi = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.BSDK_SERVER_URL).create(AccountApi.class);

                Map<String, Object> params = new HashMap<>();
                // The token is added only when a user is logged in; otherwise the request carries
                // only the code.
                if (LoginResultHandler.getInstance().getTTUserInfo() != null) {
                    params.put("token", LoginResultHandler.getInstance().getTTUserInfo().getToken());
                }
                params.put("succession_code", successionCode);
                Timber.tag(TAG).d("createSuccessionCode -> create call, params: %s", params.toString());

                return accountApi.createCode(true, params);
            }
        };

        // Only SUCCESS and ERROR are handled; a loading status falls to default.
        createSuccessionCode.asLiveData().observeForever(new Observer<Resource<SuccessionCodeResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<SuccessionCodeResponse> resource) {
                if (resource == null) {
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        if (resource != null) {
                            SuccessionCodeResponse response = resource.data;
                            if (response != null) {
                                // Success needs both code 0 and a data block. Any other response
                                // fails with "-1" placeholders as id and code.
                                if (response.code == 0 && response.data != null) {
                                    SuccessionCodeData data = response.data;
                                    TTSuccessionCodeResult result = new TTSuccessionCodeResult();
                                    result.code = response.code;
                                    result.message = response.message;
                                    result.data = new TTSuccessionCodeInfo(data.succession_id, data.succession_code);
                                    callback.onSuccess(result);
                                    long end_time = System.currentTimeMillis();
                                    LoginMonitor.successionCodeCreateSuccessMonitor(end_time - startTime);
                                } else {
                                    TTSuccessionCodeResult result = new TTSuccessionCodeResult();
                                    result.code = response.code;
                                    result.message = response.message;
                                    result.data = new TTSuccessionCodeInfo("-1", "-1");
                                    callback.onFailed(result);
                                    LoginMonitor.successionCodeCreateFailMonitor(response.code, response.message);
                                }
                                // Logged for both outcomes of a SUCCESS status.
                                Timber.tag(TAG).d("createSuccessionCode -> status: ERROR, code: %s, message: %s", response.code, response.message);
                            }
                        } else {
                            String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                            TTSuccessionCodeResult result = new TTSuccessionCodeResult();
                            result.code = ErrorCodes.NETWORK_ERROR_CODE;
                            result.message = errorMessage;
                            result.data = new TTSuccessionCodeInfo("-1", "-1");
                            callback.onFailed(result);
                            LoginMonitor.successionCodeCreateFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, errorMessage);
                        }
                        break;
                    case ERROR:
                        // A network error also shows a toast with the localized message before the
                        // callback fails.
                        String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                        MessageToaster.show(SdkCoreData.getInstance().getAppContext(), errorMessage);
                        TTSuccessionCodeResult result = new TTSuccessionCodeResult();
                        result.code = ErrorCodes.NETWORK_ERROR_CODE;
                        result.message = errorMessage;
                        result.data = new TTSuccessionCodeInfo("-1", "-1");
                        Timber.tag(TAG).d("createSuccessionCode -> status: ERROR, message: %s", resource.message);
                        callback.onFailed(result);
                        LoginMonitor.successionCodeCreateFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, errorMessage);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 验证继承码登录
     *
     * @param activity             用于展示验证弹窗
     * @param ttSuccessionCodeInfo 继承码信息
     * @param shouldReport         验证失败后调用验证弹窗，此属性置为false
     * @param callback             回调
     */
    public void loginNoUIWithSuccessionCode(final Activity activity, @Nullable final TTSuccessionCodeInfo ttSuccessionCodeInfo, final boolean shouldReport, final ICallback<TTUserInfoResult> callback) {
        // The request runs on a network-only resource; a verification step may re-run this method.
        Timber.tag(TAG).d("loginNoUIWithSuccessionCode -> activity: %s, ttSuccessionCodeInfo: %s, shouldReport: %s, callback: %s", activity, ttSuccessionCodeInfo, shouldReport, callback);
        // True only for the first call; retries after verification pass false, so the click and
        // login events are sent once. Platform name and click use user type 99.
        if (shouldReport) {
            GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(99));
            LoginReporter.sendLoginClick(99, false);
            LoginReporter.sendLogin(GameSdkConfig.getLoginWay(), 0, "", false, "", "home");
        }
        final long startTime = System.currentTimeMillis();
        NetworkOnlyBoundResource<UserInfoResponse> networkOnlyBoundResource = new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                AccountApi quoteLoginApi = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.BSDK_SERVER_URL).create(AccountApi.class);

                Map<String, Object> params = new HashMap<>();
                // Without succession info, "-1" is sent for both id and code.
                if (ttSuccessionCodeInfo != null) {
                    params.put("succession_id", ttSuccessionCodeInfo.succession_id);
                    params.put("succession_code", ttSuccessionCodeInfo.succession_code);
                } else {
                    params.put("succession_id", "-1");
                    params.put("succession_code", "-1");
                }

                // Login id and UI flag come from the SDK config for each call.
                params.put("login_id", GameSdkConfig.getLoginId());
                params.put("ui_flag", GameSdkConfig.getUiFlag());
                Timber.tag(TAG).d("loginNoUIWithSuccessionCode -> create call, params: %s", params.toString());

                return quoteLoginApi.codeLogin(true, params);
            }
        };

        networkOnlyBoundResource.asLiveData().observeForever(new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> resource) {
                if (resource == null) {
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        UserInfoResponse response = resource.data;
                        if (response != null) {
                            // Code 0: the account is marked isScLogin 1 and gets ttUserId from its
                            // first connect info before it is saved, so the stored record includes
                            // both.
                            if (response.code == 0) {
                                UserInfoData userInfoData = response.data;
                                userInfoData.isScLogin = 1;
                                processConnectInfos(userInfoData);
                                new AccountLoginRepository().saveLoginAccount(userInfoData);
                                PreferenceUtils.putBoolean("is_auto_login", true, SdkCoreData.getInstance().getAppContext());
                                // The adapted user becomes the current TTUserInfo, and the result
                                // returns that same object.
                                response.data = userInfoData;
                                LoginResultHandler.getInstance().setTTUserInfo(LoginResultHandler.getInstance().adapt(userInfoData));
                                TTUserInfoResult result = new TTUserInfoResult();
                                result.data = LoginResultHandler.getInstance().getTTUserInfo();
                                result.code = response.code;
                                result.message = response.message;
                                callback.onSuccess(result);
                                if (userInfoData != null) {
                                    PlatformConfig.INSTANCE.multiBindStatus = userInfoData.multiBindStatus;
                                    long end_time = System.currentTimeMillis();
                                    LoginMonitor.successionCodeLoginSuccessMonitor(userInfoData.userId, end_time - startTime);
                                }
                            } else {
                                // A verification response opens a dialog. On success the whole
                                // login is re-run with shouldReport false. On failure, -1 maps to
                                // the activity-null error, dismiss codes map to the dismiss error,
                                // and any other code reopens the dialog with nextCallback,
                                // continuing the chain.
                                if (response.isSharkProcessingError()) {
                                    SharkProcessingHelper.showSharkProcessingDialog(activity, response.code, new SharkProcessingHelper.SharkCallback() {
                                        @Override
                                        public void onSuccess() {
                                            loginNoUIWithSuccessionCode(activity, ttSuccessionCodeInfo, false, callback);
                                        }

                                        @Override
                                        public void onFail(int code, @org.jetbrains.annotations.Nullable JSONObject extra, @org.jetbrains.annotations.Nullable SharkProcessingHelper.SharkCallback nextCallback) {
                                            Timber.tag(TAG).d("loginNoUIWithSuccessionCode -> shark processing failed, code: %s, extra: %s, callback: %s", code, extra, nextCallback);
                                            if (code == -1) {
                                                String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_succession_code_activity_null);
                                                TTUserInfoResult result = new TTUserInfoResult();
                                                result.data = new TTUserInfo();
                                                result.code = ErrorCodes.LOGIN_SUCCESSION_CODE_ACTIVITY_NULL;
                                                result.message = errorMessage;
                                                callback.onFailed(result);
                                                LoginMonitor.successionCodeLoginFailMonitor(ErrorCodes.LOGIN_SUCCESSION_CODE_ACTIVITY_NULL, errorMessage);
                                                LoginReporter.sendLoginFail("quote", "", ErrorCodes.LOGIN_SUCCESSION_CODE_ACTIVITY_NULL,
                                                        errorMessage, errorMessage, resource.logId, "home");
                                            } else if (isSharkDismissCode(code)) {
                                                String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_succession_code_shark_dialog_dismiss_error_message);
                                                TTUserInfoResult result = new TTUserInfoResult();
                                                result.data = new TTUserInfo();
                                                result.code = ErrorCodes.LOGIN_SUCCESSION_CODE_SHARK_DIALOG_DISMISS;
                                                result.message = errorMessage;
                                                callback.onFailed(result);
                                                LoginMonitor.successionCodeLoginFailMonitor(ErrorCodes.LOGIN_SUCCESSION_CODE_SHARK_DIALOG_DISMISS, errorMessage);
                                                LoginReporter.sendLoginFail("quote", "", ErrorCodes.LOGIN_SUCCESSION_CODE_SHARK_DIALOG_DISMISS,
                                                        errorMessage, errorMessage, resource.logId, "home");
                                            } else {
                                                SharkProcessingHelper.showSharkProcessingDialog(activity, response.code, nextCallback);
                                            }
                                        }
                                    });
                                } else {
                                    TTUserInfoResult result = new TTUserInfoResult();
                                    result.data = new TTUserInfo();
                                    result.code = response.code;
                                    result.message = response.message;
                                    callback.onFailed(result);
                                    LoginMonitor.successionCodeLoginFailMonitor(response.code, response.message);
                                    LoginReporter.sendLoginFail("quote", "", response.code,
                                            response.message, response.message, resource.logId, "home");
                                }
                                // Set false for every non-zero code, including while a
                                // verification dialog is still open.
                                PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                            }
                            Timber.tag(TAG).d("loginNoUIWithSuccessionCode -> status: SUCCESS, code: %d, message: %s", response.code, response.message);
                        }
                        break;
                    case ERROR:
                        // A network error fails with NETWORK_ERROR_CODE and a localized message,
                        // turns off is_auto_login, and reports the failure under login way
                        // "quote".
                        String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                        TTUserInfoResult result = new TTUserInfoResult();
                        result.data = new TTUserInfo();
                        result.code = ErrorCodes.NETWORK_ERROR_CODE;
                        result.message = errorMessage;
                        PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                        callback.onFailed(result);
                        LoginMonitor.successionCodeLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, errorMessage);
                        LoginReporter.sendLoginFail("quote", "", ErrorCodes.NETWORK_ERROR_CODE, errorMessage, errorMessage,
                                resource.logId, "home");
                        Timber.tag(TAG).d("loginNoUIWithSuccessionCode -> status: ERROR, message: %s", resource.message);
                        break;
                    default:
                        break;
                }
            }

            // Sets ttUserId from the first connect info's puid. A null user or an empty connect
            // list leaves the account unchanged.
            private void processConnectInfos(UserInfoData userInfoData) {
                Timber.tag(TAG).d("loginNoUIWithSuccessionCode userInfoData: %s", userInfoData);
                if (userInfoData == null) {
                    return;
                }
                List<ConnectInfoData> connectInfos = userInfoData.connect_infos;
                if (connectInfos == null || connectInfos.isEmpty()) {
                    return;
                }
                userInfoData.ttUserId = connectInfos.get(0).puid;
                Timber.tag(TAG).d("loginNoUIWithSuccessionCode after process userInfoData: %s", userInfoData);
            }
        });
    }

    /**
     * True for exactly six codes: 1000, 998, 2, 3, 4 and 5. Example: code 3 ends the flow with the
     * dismiss error, while code 7 reopens the verification dialog.
     */
    private boolean isSharkDismissCode(int sharkErrorCode) {
        return sharkErrorCode == 4 || sharkErrorCode == 2 || sharkErrorCode == 5 || sharkErrorCode == 3 || sharkErrorCode == 1000 || sharkErrorCode == 998;
    }

    /**
     * 查询继承码
     * 1.获取成功时，返回继承码
     * 2.获取失败时，返回错误信息
     *
     * @param callback 回调
     */
    public void querySuccessionCode(final ICallback<TTSuccessionCodeResult> callback) {
        Timber.tag(TAG).d("querySuccessionCode -> callback: " + callback);
        final long startTime = System.currentTimeMillis();
        // A query has no local input checks; the request carries only the token when a user is
        // logged in.
        NetworkOnlyBoundResource<SuccessionCodeResponse> querySuccessionCode = new NetworkOnlyBoundResource<SuccessionCodeResponse>() {

            @NonNull
            @Override
            protected LiveData<ApiResponse<SuccessionCodeResponse>> createCall() {
                AccountApi accountApi = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.BSDK_SERVER_URL).create(AccountApi.class);

                Map<String, Object> params = new HashMap<>();
                if (LoginResultHandler.getInstance().getTTUserInfo() != null) {
                    params.put("token", LoginResultHandler.getInstance().getTTUserInfo().getToken());
                }
                Timber.tag(TAG).d("querySuccessionCode -> create call, user info: " + LoginResultHandler.getInstance().getTTUserInfo());
                return accountApi.queryCode(true, params);
            }
        };

        querySuccessionCode.asLiveData().observeForever(new Observer<Resource<SuccessionCodeResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<SuccessionCodeResponse> resource) {
                if (resource == null) {
                    Timber.tag(TAG).d("querySuccessionCode -> resource is null");
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        // A SUCCESS status without a body is reported as a network error.
                        if (resource.data == null) {
                            Timber.tag(TAG).d("querySuccessionCode -> resource.data is null resource: " + resource);
                            String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                            TTSuccessionCodeResult result = buildSuccessionCodeFailResult(ErrorCodes.NETWORK_ERROR_CODE, errorMessage);
                            callback.onFailed(result);
                            LoginMonitor.successionCodeQueryFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, errorMessage);
                        } else {
                            SuccessionCodeResponse response = resource.data;
                            // Code 0 is success and returns the server's id and code; any other
                            // code fails with the server's code and message.
                            if (response.code == 0) {
                                SuccessionCodeData data = response.data;
                                TTSuccessionCodeResult result = buildSuccessionCodeResult(response.code,
                                        response.message, data.succession_id, data.succession_code);
                                callback.onSuccess(result);
                                long end_time = System.currentTimeMillis();
                                LoginMonitor.successionCodeQuerySuccessMonitor(end_time - startTime);
                            } else {
                                TTSuccessionCodeResult result = buildSuccessionCodeFailResult(response.code, response.message);
                                callback.onFailed(result);
                                LoginMonitor.successionCodeQueryFailMonitor(response.code, response.message);
                                Timber.tag(TAG).d("querySuccessionCode -> status: SUCCESS, code: %d, message: %s", response.code, response.message);
                            }
                        }
                        break;
                    case ERROR:
                        String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                        TTSuccessionCodeResult result = buildSuccessionCodeFailResult(ErrorCodes.NETWORK_ERROR_CODE, errorMessage);
                        callback.onFailed(result);
                        LoginMonitor.successionCodeQueryFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, errorMessage);
                        Timber.tag(TAG).d("querySuccessionCode -> status: ERROR, message: %s", resource.message);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 修改继承码
     * 1.校验继承码长度和格式
     * 2.请求修改继承码，需要验证时弹出验证弹窗，验证成功后重试
     *
     * @param activity       用于展示验证弹窗
     * @param successionCode 继承码
     * @param callback       回调
     */
    public void changeSuccessionCode(final Activity activity, final String successionCode, final ICallback<TTSuccessionCodeResult> callback) {
        Timber.tag(TAG).d("changeSuccessionCode -> activity: %s, successionCode: %s, callback: %s", activity, successionCode, callback);
        // Start time is taken per call, so a retry after verification restarts the timing.
        final long startTime = System.currentTimeMillis();
        if (callback == null) {
            Timber.tag(TAG).d("changeSuccessionCode -> callback is null");
            return;
        }

        // Same length and pattern rules as createSuccessionCode, but with CHANGE_ error codes and
        // change monitors.
        if (successionCode == null || successionCode.length() < 8
                || successionCode.length() > 20) {
            String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_succession_code_length_error_message);
            callback.onFailed(buildSuccessionCodeFailResult(ErrorCodes.CHANGE_SUCCESSION_CODE_LENGTH_ERROR, errorMessage));
            LoginMonitor.successionCodeChangeFailMonitor(ErrorCodes.CHANGE_SUCCESSION_CODE_LENGTH_ERROR, errorMessage);
            Timber.tag(TAG).d("changeSuccessionCode -> succession code length error");
            return;
        }
        String pattern1 = "(((?=.*[A-Z])(?=.*[a-z]))|((?=.*[a-z])(?=.*[A-Z]))|((?=.*[A-Z])(?=.*[0-9]))|((?=.*[0-9])(?=.*[A-Z]))|" +
                "((?=.*[a-z])(?=.*[0-9]))|((?=.*[0-9])(?=.*[a-z]))|((?=.*[A-Z])(?=.*[a-z])(?=[0-9]))|" +
                "((?=.*[A-Z])(?=.*[0-9])(?=[a-z]))|((?=.*[a-z])(?=.*[A-Z])(?=[0-9]))|" +
                "((?=.*[a-z])(?=.*[0-9])(?=[A-Z]))|((?=.*[0-9])(?=.*[A-Z])(?=[a-z]))|" +
                "((?=.*[0-9])(?=.*[a-z])(?=[A-Z])))^[a-zA-Z0-9]{8,20}$";
        if (!StringVerifier.verifyStringFormat(pattern1, successionCode)) {
            String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_succession_code_format_error_message);
            callback.onFailed(buildSuccessionCodeFailResult(ErrorCodes.CHANGE_SUCCESSION_CODE_FORMAT_ERROR, errorMessage));
            LoginMonitor.successionCodeChangeFailMonitor(ErrorCodes.CHANGE_SUCCESSION_CODE_FORMAT_ERROR, errorMessage);
            Timber.tag(TAG).d("changeSuccessionCode -> succession code format error");
            return;
        }

        // Built only after validation has passed; each call, including a retry, creates a new
        // resource and request.
        NetworkOnlyBoundResource<SuccessionCodeResponse> changeSuccessionCode = new NetworkOnlyBoundResource<SuccessionCodeResponse>() {

            @NonNull
            @Override
            protected LiveData<ApiResponse<SuccessionCodeResponse>> createCall() {
                AccountApi accountApi = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.BSDK_SERVER_URL).create(AccountApi.class);

                Map<String, Object> params = new HashMap<>();
                if (LoginResultHandler.getInstance().getTTUserInfo() != null) {
                    params.put("token", LoginResultHandler.getInstance().getTTUserInfo().getToken());
                }
                params.put("succession_code", successionCode);
                Timber.tag(TAG).d("changeSuccessionCode -> create call, user info: %s, succession code: %s", LoginResultHandler.getInstance().getTTUserInfo(), successionCode);
                return accountApi.changeCode(true, params);
            }
        };

        changeSuccessionCode.asLiveData().observeForever(new Observer<Resource<SuccessionCodeResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<SuccessionCodeResponse> resource) {
                if (resource == null) {
                    Timber.tag(TAG).d("changeSuccessionCode -> resource is null");
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        if (resource.data == null) {
                            Timber.tag(TAG).d("changeSuccessionCode -> resource or resource.data is null resource: " + resource);
                            String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                            TTSuccessionCodeResult result = buildSuccessionCodeFailResult(ErrorCodes.NETWORK_ERROR_CODE, errorMessage);
                            callback.onFailed(result);
                            LoginMonitor.successionCodeChangeFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, errorMessage);
                        } else {
                            SuccessionCodeResponse response = resource.data;
                            // Success is decided by isSuccess() rather than by comparing the code
                            // with 0 as in the other flows.
                            if (response.isSuccess()) {
                                SuccessionCodeData data = response.data;
                                TTSuccessionCodeResult result = buildSuccessionCodeResult(response.code,
                                        response.message, data.succession_id, data.succession_code);
                                callback.onSuccess(result);
                                long end_time = System.currentTimeMillis();
                                LoginMonitor.successionCodeChangeSuccessMonitor(end_time - startTime);
                            } else if (response.isSharkProcessingError()) {
                                // After verification succeeds, the whole method runs again: the
                                // code is validated anew and a fresh request is sent.
                                SharkProcessingHelper.showSharkProcessingDialog(activity, response.code, new SharkProcessingHelper.SharkCallback() {
                                    @Override
                                    public void onSuccess() {
                                        changeSuccessionCode(activity, successionCode, callback);
                                        Timber.tag(TAG).d("changeSuccessionCode -> shark processing success");
                                    }

                                    @Override
                                    public void onFail(int code, @Nullable JSONObject extra, SharkProcessingHelper.SharkCallback nextCallback) {
                                        Timber.tag(TAG).d("changeSuccessionCode -> shark processing failed, code: %s, extra: %s, callback: %s", code, extra, nextCallback);
                                        if (code == -1) {
                                            String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_succession_code_activity_null);
                                            TTSuccessionCodeResult result = buildSuccessionCodeFailResult(ErrorCodes.CHANGE_SUCCESSION_CODE_ACTIVITY_NULL, errorMessage);
                                            callback.onFailed(result);
                                            LoginMonitor.successionCodeChangeFailMonitor(ErrorCodes.CHANGE_SUCCESSION_CODE_ACTIVITY_NULL, errorMessage);
                                        } else if (isSharkDismissCode(code)) {
                                            String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_succession_code_shark_dialog_dismiss_error_message);
                                            TTSuccessionCodeResult result = buildSuccessionCodeFailResult(ErrorCodes.CHANGE_SUCCESSION_CODE_SHARK_DIALOG_DISMISS, errorMessage);
                                            callback.onFailed(result);
                                            LoginMonitor.successionCodeChangeFailMonitor(ErrorCodes.CHANGE_SUCCESSION_CODE_SHARK_DIALOG_DISMISS, errorMessage);
                                        } else {
                                            // Other failure codes reopen the dialog with
                                            // nextCallback, so the verification chain continues
                                            // until a final result.
                                            SharkProcessingHelper.showSharkProcessingDialog(activity, response.code, nextCallback);
                                        }
                                    }
                                });
                            } else {
                                TTSuccessionCodeResult result = buildSuccessionCodeFailResult(response.code, response.message);
                                callback.onFailed(result);
                                LoginMonitor.successionCodeChangeFailMonitor(response.code, response.message);
                            }
                            Timber.tag(TAG).d("changeSuccessionCode -> status: SUCCESS, code: %d, message: %s", response.code, response.message);
                        }
                        break;
                    case ERROR:
                        String errorMessage = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                        TTSuccessionCodeResult result = buildSuccessionCodeFailResult(ErrorCodes.NETWORK_ERROR_CODE, errorMessage);
                        callback.onFailed(result);
                        LoginMonitor.successionCodeChangeFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, errorMessage);
                        Timber.tag(TAG).d("changeSuccessionCode -> status: ERROR, message: %s", resource.message);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Failure result with an empty TTSuccessionCodeInfo from the no-arg constructor, unlike
     * createSuccessionCode's "-1" placeholders.
     */
    private TTSuccessionCodeResult buildSuccessionCodeFailResult(int errorCode, String errorMessage) {
        TTSuccessionCodeResult result = new TTSuccessionCodeResult();
        result.code = errorCode;
        result.message = errorMessage;
        result.data = new TTSuccessionCodeInfo();
        return result;
    }

    /**
     * Result carrying the server code and message with the given succession id and code.
     */
    private TTSuccessionCodeResult buildSuccessionCodeResult(int errorCode, String errorMessage, String succession_code_id, String succession_code) {
        TTSuccessionCodeResult result = new TTSuccessionCodeResult();
        result.code = errorCode;
        result.message = errorMessage;
        result.data = new TTSuccessionCodeInfo(succession_code_id, succession_code);
        return result;
    }
}
