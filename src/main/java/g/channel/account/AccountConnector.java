/*
 * Links a third-party login to the account already on the device. The first stored history account
 * is taken as the old account, the user is sent through platform authorization, and a bind request
 * carrying the old account's id and type is sent to the server. Every outcome that reaches a
 * callback posts a LoginStatusEvent of type 8 through EventBus, closes the activity and, on most
 * paths, reports a success or failure event to LoginMonitor. The history lookup, the authorization
 * and the bind request each finish in a callback, so the method returns before any of them
 * completes.
 */
package g.channel.account;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ttgame.sdk.module.account.login.ConnectApi;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.RetrofitCallback;
import g.base.RetrofitResponse;
import g.base.PreferenceUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AccountConnector {

    /**
     * Key under which the user type being connected is sent in the bind request parameters.
     */
    public static final String CONNECT_TYPE = "connect_type";

    /**
     * Starts the whole connect flow and returns at once. If ITTAccountService is not registered,
     * the method returns without posting an event, so the activity stays open and callers get no
     * result.
     */
    public void connectThirdPartyAccount(final Activity activity,
                                    final int userType) {
        // Read before the history lookup, so the duration sent on success covers the lookup, the
        // authorization and the bind request together.
        final long startTime = System.currentTimeMillis();
        // Resolved once from the user type and reused by the authorization below.
        final Platform platform = UserTypeUtils.getPlatformByUserType(userType);
        ITTAccountService accountService =
                ModuleManager.INSTANCE.getService(ITTAccountService.class);

        if(accountService == null) return;
        // Everything below runs inside this callback, and each step depends on the old account
        // found here.
        accountService.getHistoryAccounts(new ICallback<List<UserInfoData>>() {
            @Override
            public void onSuccess(@Nullable final List<UserInfoData> onSuccessResult) {
                // Only the first history entry is used as the account to bind to. A null or empty
                // list falls through to the same error path as a failed lookup.
                if (onSuccessResult != null && onSuccessResult.size() > 0) {
                    final UserInfoData oldData = onSuccessResult.get(0);
                    // The same Activity is used to host the platform login and is later finished
                    // by this class.
                    ServiceProvider.provideAuthorizeService().authorize(activity, platform,
                            new LoginMethodItem.AuthorizeListener() {
                        @Override
                        public void onSuccess(UserInfoResponse response) {
                            // 调用服务端接口
                            IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
                            // The bind call is asynchronous. Its parameters come from
                            // buildConnectParams, so they hold connect_type plus the old account's
                            // user_id and user_type.
                            retrofitService.createNewRetrofit(ChannelConstants.BSDK_SERVER_URL)
                                    .create(ConnectApi.class)
                                    .bindConnect(true,
                                            buildConnectParams(userType, oldData))
                                    .enqueue(new RetrofitCallback<UserInfoResponse>() {
                                        @Override
                                        public void onResponse(Call<UserInfoResponse> call,
                                                               RetrofitResponse<UserInfoResponse> connectResponse) {
                                            // Transport-level success needs a non-null response, a
                                            // non-null body and a successful HTTP status. Anything
                                            // else goes to the else branch below.
                                            if (connectResponse != null && connectResponse.body() != null && connectResponse.isSuccessful()) {
                                                UserInfoData data =
                                                        connectResponse.body().data;
                                                // Body-level success is the server's own verdict,
                                                // checked separately from the HTTP status above.
                                                if(connectResponse.body().isSuccess()) {
                                                    // After a successful bind the guest entrance flag is
                                                    // cleared in preferences.
                                                    PreferenceUtils.putBoolean("is_guest_entrance",false,SdkCoreData.getInstance().getAppContext());
                                                    // The ttUserId from the platform authorization
                                                    // replaces the one in the server data. This is
                                                    // skipped when either side is null.
                                                    if(data != null
                                                            && response != null
                                                            && response.data != null){
                                                        data.ttUserId = response.data.ttUserId;
                                                    }
                                                    // The new account is stored in memory, saved, and
                                                    // applied to request headers before the event is
                                                    // posted and the activity is closed.
                                                    LoginResultHandler.getInstance().setTTUserInfo(
                                                            LoginResultHandler.getInstance().adapt(data));
                                                    new AccountLoginRepository().saveLoginAccount(data);
                                                    new UserInfoConverter().updateHeaders(data);
                                                    LoginStatusEvent loginStatusEvent =
                                                            new LoginStatusEvent(new UserInfoConverter().convertToTTUserInfo(connectResponse.body()),
                                                                    8);
                                                    EventBus.getDefault().post(loginStatusEvent);
                                                    finishActivity(activity);
                                                    // Elapsed time is end minus start, for example 1000
                                                    // to 3500 gives 2500 ms. It is reported only when
                                                    // the server returned account data.
                                                    if(data != null) {
                                                        long endTime = System.currentTimeMillis();
                                                        LoginMonitor.connectAccountSuccessMonitor(oldData.userId,
                                                                data.userId, userType,
                                                                (endTime - startTime));
                                                    }
                                                }else{
                                                    // The server refused the bind, so the event carries
                                                    // the server's code and message converted from the
                                                    // body.
                                                    postResponseStatus(activity, connectResponse.body());
                                                    if(data != null) {
                                                        LoginMonitor.connectAccountFailMonitor(oldData.userId,
                                                                data.userId, connectResponse.body().code,
                                                                connectResponse.body().message, userType);
                                                    }
                                                }
                                            }else{
                                                postResponseStatus(activity, connectResponse.body());
                                                if(connectResponse != null) {
                                                    // No new account exists here, so 0 is sent as the
                                                    // new user id, and the HTTP status code is reported
                                                    // as the error code.
                                                    LoginMonitor.connectAccountFailMonitor(oldData.userId,
                                                            0, connectResponse.code(),connectResponse.toString(), userType);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<UserInfoResponse> call,
                                                              Throwable e) {
                                            // Transport failure is reported as NETWORK_ERROR_CODE.
                                            // A null exception gives an empty message instead of
                                            // throwing.
                                            postErrorStatus(activity, ErrorCodes.NETWORK_ERROR_CODE, e == null ? "" : e.getMessage());
                                            LoginMonitor.connectAccountFailMonitor(oldData.userId,
                                                    0, ErrorCodes.NETWORK_ERROR_CODE, e == null ? "" : e.getMessage() , userType);

                                        }
                                    });

                        }

                        @Override
                        public void onFailed(int error, String platformErrorCode,
                                             String platformErrorMsg) {
                            // Authorization failure posts the platform error code as the message
                            // text and sends no LoginMonitor event.
                            postErrorStatus(activity, error, platformErrorCode);
                        }

                    }, null);
                } else {
                    // Reuses onFailed, so an empty history produces the same
                    // NO_HISTORY_ACCOUNT_CODE event as a failed lookup.
                    onFailed(onSuccessResult);
                }
            }

            @Override
            public void onFailed(@Nullable List<UserInfoData> onFailResult) {
                postErrorStatus(activity, ErrorCodes.NO_HISTORY_ACCOUNT_CODE, "gethistory account error");
                // Both user ids are 0 because no account was found.
                LoginMonitor.connectAccountFailMonitor(0,
                        0, ErrorCodes.NO_HISTORY_ACCOUNT_CODE, "gethistory account error", userType);
            }
        });
    }

    /**
     * Example: connectType 5 with an old account of userId 42 and userType 2 gives
     * {connect_type=5, user_id=42, user_type=2}. Null data leaves only connect_type.
     */
    private HashMap<String, Long> buildConnectParams(int connectType, UserInfoData data) {
        HashMap<String, Long> connect = new HashMap<>();
        connect.put(CONNECT_TYPE, (long) connectType);
        if(data != null){
            connect.put("user_id", (long) data.userId);
            connect.put("user_type", (long) data.userType);
        }

        return connect;
    }

    private void finishActivity(Activity activity){
        // Guards against finishing an activity that is already closing, since several paths can
        // end here.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Clears the request headers by passing null, then posts an error event built from the code
     * and message and closes the activity.
     */
    private void postErrorStatus(final Activity activity, int code, String errorMsg) {
        new UserInfoConverter().updateHeaders(null);
        LoginStatusEvent loginStatusEvent =
                new LoginStatusEvent(new UserInfoConverter().errorData(code, errorMsg),
                8);
        EventBus.getDefault().post(loginStatusEvent);
        finishActivity(activity);
    }

    /**
     * Same as postErrorStatus, except the event is converted from the server's response instead of
     * a bare code and message.
     */
    private void postResponseStatus(final Activity activity, UserInfoResponse response) {
        new UserInfoConverter().updateHeaders(null);
        LoginStatusEvent loginStatusEvent =
                new LoginStatusEvent(new UserInfoConverter().convertToTTUserInfo(response),
                8);
        EventBus.getDefault().post(loginStatusEvent);
        finishActivity(activity);
    }

}
