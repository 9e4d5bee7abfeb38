/*
 * Runs an automatic login through a lazily created singleton. It first asks the account service
 * for history accounts. If there is one, it re-enters the game with the first entry; otherwise it
 * logs in as a visitor, using the first stored visitor account if one exists. Both paths observe a
 * LiveData forever and detach on the first SUCCESS or ERROR. On success they store the user in the
 * login result holder, the saved accounts and the request headers, then call onSuccess. On failure
 * the shared helpers clear that state and call onFailed. Each outcome is also sent to LoginMonitor
 * with either a duration or an error code.
 */
package g.channel.account;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.PreferenceUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AccountLoginManager {


    /**
     * volatile is required for the double-checked locking in getInstance, so that another thread
     * never sees a reference to a half-constructed manager.
     */
    private static volatile AccountLoginManager instance;

    /**
     * Both repositories are created once in the private constructor: visitorRepository serves the
     * visitor fallback, and enterGameRepository re-enters the game with a history account.
     */
    private AccountLoginRepository visitorRepository;
    private SecondLoginRepository enterGameRepository;


    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating a manager.
     */
    public static AccountLoginManager getInstance() {
        if (instance == null) {
            synchronized (AccountLoginManager.class) {
                if (instance == null) {
                    instance = new AccountLoginManager();
                }
            }
        }
        return instance;
    }


    private AccountLoginManager() {
        visitorRepository = new AccountLoginRepository();
        enterGameRepository = new SecondLoginRepository();
    }


    public void lastAccountLogin(final ICallback<TTUserInfoResult> callback) {
        // startTime is taken before the asynchronous history lookup, so the durations reported on
        // success include both the lookup and the network login.
        final long startTime = System.currentTimeMillis();
        ITTAccountService accountService = ModuleManager.INSTANCE.getService(ITTAccountService.class);
        // Without an account service the method returns at once and the callback is not invoked.
        if (null == accountService) {
            return;
        }
        accountService.getHistoryAccounts(new ICallback<List<UserInfoData>>() {
            @Override
            public void onSuccess(@Nullable List<UserInfoData> list) {
                // Only the first history entry is used. A null or empty list sends control to the
                // visitor login branch instead.
                if (null != list && list.size() > 0) {
                    UserInfoData data = list.get(0);
                    if (null != data) {
                        // 登录类型：自动登录
                        GameSdkConfig.setLoginType("auto");
                        // The login way is derived from the history entry's user type, and the
                        // auto-login start is reported with it before any request is sent.
                        GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(data.userType));
                        LoginReporter.sendLogin(GameSdkConfig.getLoginWay(), 1, "", false, "", "auto");
                        // 自动登录
                        final LiveData<Resource<UserInfoResponse>> liveData = enterGameRepository.secondEnterGame(data);
                        // observeForever has no lifecycle owner, so the observer must remove
                        // itself. Each SUCCESS and ERROR branch does so; any other status matches
                        // no case and leaves the observer attached for the next value.
                        liveData.observeForever(new Observer<Resource<UserInfoResponse>>() {
                            @Override
                            public void onChanged(@Nullable Resource<UserInfoResponse> userInfoResponseResource) {
                                switch (userInfoResponseResource.status) {
                                    case SUCCESS:
                                        liveData.removeObserver(this);
                                        if (null != userInfoResponseResource.data) {
                                            if (userInfoResponseResource.data.isSuccess()) {
                                                UserInfoData userInfoData = userInfoResponseResource.data.data;
                                                if (null != userInfoData) {
                                                    // The server's user data is given ttUserId and
                                                    // isScLogin from the stored history entry, and its
                                                    // multiBindStatus is published to PlatformConfig.
                                                    // data is already known to be non-null from the
                                                    // earlier check.
                                                    if (null != data) {
                                                        PlatformConfig.INSTANCE.multiBindStatus = userInfoData.multiBindStatus;
                                                        userInfoData.ttUserId = data.ttUserId;
                                                        userInfoData.isScLogin = data.isScLogin;
                                                    }
                                                    userInfoResponseResource.data.data = userInfoData;
                                                    // The shared user info, the is_auto_login flag, the
                                                    // saved account and the headers are all updated
                                                    // before onSuccess, so code that reacts to the
                                                    // callback already sees the logged-in state.
                                                    LoginResultHandler.getInstance().setTTUserInfo(LoginResultHandler.getInstance().adapt(userInfoData));
                                                    PreferenceUtils.putBoolean("is_auto_login", true, SdkCoreData.getInstance().getAppContext());
                                                    new AccountLoginRepository().saveLoginAccount(userInfoData);
                                                    new UserInfoConverter().updateHeaders(userInfoData);
                                                    callback.onSuccess(new UserInfoConverter().convertToTTUserInfo(userInfoResponseResource.data));
                                                    long endTime = System.currentTimeMillis();
                                                    // The duration is measured from startTime; for
                                                    // example, a start at 1000 ms and an end at 1850 ms
                                                    // reports 850 ms.
                                                    LoginMonitor.lastAccountSuccessMonitor(userInfoData.userId, "auto_login", endTime - startTime);
                                                    PreferenceUtils.putBoolean("is_guest_entrance", true, SdkCoreData.getInstance().getAppContext());
                                                } else {
                                                    // A response that reports success but carries no
                                                    // user data is surfaced as a network error.
                                                    failLogin(callback, ErrorCodes.NETWORK_ERROR_CODE, "response data is null");
                                                }
                                            } else {
                                                // When the server rejects the login, its code and
                                                // message reach the caller through the converter.
                                                // The monitor uses the user id from the response
                                                // data when present, and otherwise falls back to the
                                                // history entry's id.
                                                failLoginWithResponse(callback, userInfoResponseResource.data);
                                                if (null != userInfoResponseResource.data.data) {
                                                    LoginMonitor.lastAccountFailMonitor(userInfoResponseResource.data.data.userId, userInfoResponseResource.data.code, userInfoResponseResource.data.message, "auto_login");
                                                } else {
                                                    LoginMonitor.lastAccountFailMonitor(data.userId, userInfoResponseResource.data.code, userInfoResponseResource.data.message, "auto_login");
                                                }
                                            }
                                        } else {
                                            // A missing response body is passed on as an empty
                                            // UserInfoResponse, and the monitor records user id 0.
                                            failLoginWithResponse(callback, new UserInfoResponse());
                                            LoginMonitor.lastAccountFailMonitor(0L, ErrorCodes.NETWORK_ERROR_CODE, "response data is null", "auto_login");
                                        }
                                        break;

                                    case ERROR:
                                        liveData.removeObserver(this);
                                        // A transport-level error carries the Resource's message
                                        // and is reported with NETWORK_ERROR_CODE.
                                        failLogin(callback, ErrorCodes.NETWORK_ERROR_CODE, userInfoResponseResource.message);
                                        LoginMonitor.lastAccountFailMonitor(data.userId, ErrorCodes.NETWORK_ERROR_CODE, userInfoResponseResource.message, "auto_login");
                                        break;
                                }
                            }
                        });
                    }
                } else {
                    // 走游客登录
                    GameSdkConfig.setLoginType("home");
                    // The visitor branch reports its start with the platform name for user type 1
                    // and login type "home".
                    LoginReporter.sendLogin(UserTypeUtils.getPlatformNameByUserType(1), 0, "", false, "", GameSdkConfig.getLoginType());
                    // The stored visitor accounts are looked up asynchronously. When none exist,
                    // user stays null and visitorLogin receives null.
                    UuidHelper.getAllVisitorAccountAsync(new Function1<List<UserInfoData>, Unit>() {
                        @Override
                        public Unit invoke(List<UserInfoData> accounts) {
                            UserInfoData user = null;
                            if (null != accounts && !accounts.isEmpty()) {
                                user = accounts.get(0);
                            }
                            final LiveData<Resource<UserInfoResponse>> liveData =
                                    visitorRepository.visitorLogin(false, user);
                            // The LiveData is passed to the observer so that it can detach itself
                            // after the first terminal status.
                            liveData.observeForever(new VisitorLoginObserver(liveData, callback, startTime));
                            return null;
                        }
                    });
                }
            }

            @Override
            public void onFailed(@Nullable List<UserInfoData> list) {
                // A failed history lookup ends the attempt with NO_HISTORY_ACCOUNT_CODE; it does
                // not fall back to visitor login.
                failLogin(callback, ErrorCodes.NO_HISTORY_ACCOUNT_CODE, "gethistory account error");
                LoginMonitor.lastAccountFailMonitor(0L, ErrorCodes.NO_HISTORY_ACCOUNT_CODE, "gethistory account error", "gethistory_account");
            }
        });
    }

    /**
     * 走TT游客登录
     **/
    class VisitorLoginObserver implements Observer<Resource<UserInfoResponse>> {

        /**
         * Kept so that onChanged can remove this observer from the LiveData it was registered on
         * with observeForever.
         */
        private LiveData<Resource<UserInfoResponse>> liveData;
        private ICallback<TTUserInfoResult> callback = null;
        private long startTime;

        public VisitorLoginObserver(LiveData<Resource<UserInfoResponse>> data, ICallback<TTUserInfoResult> call, long time) {
            liveData = data;
            callback = call;
            startTime = time;
        }

        @Override
        public void onChanged(@Nullable Resource<UserInfoResponse> userInfoResponseResource) {
            // This follows the same terminal-status pattern as the auto-login observer. Because a
            // visitor has no prior id here, failures with no response data are monitored with user
            // id 0.
            switch (userInfoResponseResource.status) {
                case SUCCESS:
                    liveData.removeObserver(this);
                    if (null != userInfoResponseResource.data) {
                        UserInfoResponse response = userInfoResponseResource.data;
                        if (null != response) {
                            if (response.isSuccess()) {
                                PreferenceUtils.putBoolean("is_auto_login", true, SdkCoreData.getInstance().getAppContext());
                                //保存数据
                                new AccountLoginRepository().saveLoginAccount(response.data);
                                LoginResultHandler.getInstance().setTTUserInfo(LoginResultHandler.getInstance().adapt(response.data));
                                new UserInfoConverter().updateHeaders(response.data);
                                callback.onSuccess(new UserInfoConverter().convertToTTUserInfo(response));
                                clearLoginState(callback);
                                long endTime = System.currentTimeMillis();
                                // multiBindStatus and the success monitor depend on response.data.
                                // A successful response without user data still reaches onSuccess,
                                // but records no duration.
                                if (null != response.data) {
                                    PlatformConfig.INSTANCE.multiBindStatus = response.data.multiBindStatus;
                                    LoginMonitor.lastAccountSuccessMonitor(response.data.userId, "visitor_login", endTime - startTime);
                                }
                                PreferenceUtils.putBoolean("is_guest_entrance", true, SdkCoreData.getInstance().getAppContext());
                            } else {
                                failLoginWithResponse(callback, response);
                                if (null != response.data) {
                                    LoginMonitor.lastAccountFailMonitor(response.data.userId, response.code, response.message, "visitor_login");
                                } else {
                                    LoginMonitor.lastAccountFailMonitor(0L, userInfoResponseResource.data.code, userInfoResponseResource.data.message, "visitor_login");
                                }

                            }
                        }
                    } else {
                        failLoginWithResponse(callback, new UserInfoResponse());
                        LoginMonitor.lastAccountFailMonitor(0L, ErrorCodes.NETWORK_ERROR_CODE, "response data is null", "visitor_login");
                    }
                    break;

                case ERROR:
                    liveData.removeObserver(this);
                    failLogin(callback, ErrorCodes.NETWORK_ERROR_CODE, userInfoResponseResource.message);
                    // The user id is 0 because a transport error yields no user data to report.
                    LoginMonitor.lastAccountFailMonitor(0L, ErrorCodes.NETWORK_ERROR_CODE, userInfoResponseResource.message, "visitor_login");
                    break;
            }
        }
    }


    /**
     * Builds an error result from a bare code and message. The shared user info and headers are
     * cleared before the callback runs, and is_auto_login is set to false after it.
     */
    private void failLogin(ICallback<TTUserInfoResult> callback, int code, String message) {
        LoginResultHandler.getInstance().setTTUserInfo(null);
        new UserInfoConverter().updateHeaders(null);
        callback.onFailed(new UserInfoConverter().errorData(code, message));
        PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
        clearLoginState(callback);
    }

    /**
     * Differs from failLogin only in converting the server's own response, so the server's code
     * and message reach the caller unchanged.
     */
    private void failLoginWithResponse(ICallback<TTUserInfoResult> callback, UserInfoResponse response) {
        LoginResultHandler.getInstance().setTTUserInfo(null);
        new UserInfoConverter().updateHeaders(null);
        callback.onFailed(new UserInfoConverter().convertToTTUserInfo(response));
        PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
        clearLoginState(callback);
    }

    private void clearLoginState(ICallback<TTUserInfoResult> loginCallback) {
        // Does nothing.
    }
}
