/*
 * Asks the GSDK server whether the current access token has friend chain permission on a given
 * auth platform, and reports the result through a callback and LoginMonitor. A body of aid,
 * access_token and platform_code is posted asynchronously. onSuccess receives the server body only
 * when its code is 0. Every other outcome fills one ChainPermissionResponse with a failure code
 * and message before calling onFailed.
 */
package g.channel.account;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.network.IRetrofit;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.api.AccountApi;
import com.bytedance.ttgame.sdk.module.account.api.ChainPermissionResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.RetrofitCallback;
import g.base.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

public class FriendChainPermissionHelper {

    public static void hasOpenFriendChainPermission(int authPlatform, final ICallback<ChainPermissionResponse> callback) {
        // Used only for the duration reported by the success monitor.
        final long startTime = System.currentTimeMillis();
        // A new Retrofit client bound to the GSDK server URL is created on each call.
        IRetrofit retrofit = ModuleManager.INSTANCE.getService(IRetrofitService.class)
                .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL);
        AccountApi accountApi = retrofit.create(AccountApi.class);
        Map<String, Object> body = new HashMap<>();
        body.put("aid", SdkCoreData.getInstance().getConfig().appId);
        body.put("access_token", GameSdkConfig.getAccessToken());
        body.put("platform_code", authPlatform);
        // A single failure object is shared by all failure branches. Each branch sets both code
        // and message before calling onFailed, so no stale values leak between branches.
        final ChainPermissionResponse failedResponse = new ChainPermissionResponse();
        accountApi.hasFriendChainPermission(true, body).enqueue(new RetrofitCallback<ChainPermissionResponse>() {
            @Override
            public void onResponse(Call<ChainPermissionResponse> call, RetrofitResponse<ChainPermissionResponse> response) {
                // A missing or unsuccessful HTTP response is reported as code -1 with message
                // "fail", without examining the body.
                if (response == null || !response.isSuccessful()) {
                    failedResponse.code = -1;
                    failedResponse.message = "fail";
                    callback.onFailed(failedResponse);
                    LoginMonitor.checkOpenFriendChainFail(authPlatform, failedResponse.code, failedResponse.message);
                    return;
                }
                ChainPermissionResponse body = response.body();
                // Success at the application level means body code 0. For example, an HTTP success
                // whose body has code 1003 goes to onFailed with 1003 and the server's message.
                if (body != null && body.code == 0) {
                    callback.onSuccess(body);
                    long endTime = System.currentTimeMillis();
                    // The success monitor runs only when data is present, and it records the
                    // hasPermission flag along with the elapsed time.
                    if (body.data != null) {
                        LoginMonitor.checkOpenFriendChainSuccess(endTime - startTime, authPlatform, body.data.hasPermission);
                    }
                    return;
                }
                if (body != null) {
                    failedResponse.code = body.code;
                    failedResponse.message = body.message;
                } else {
                    failedResponse.code = -1;
                    failedResponse.message = "fail";
                }
                callback.onFailed(failedResponse);
                LoginMonitor.checkOpenFriendChainFail(authPlatform, failedResponse.code, failedResponse.message);
            }

            @Override
            public void onFailure(Call<ChainPermissionResponse> call, Throwable throwable) {
                // A transport failure uses NETWORK_ERROR_CODE and the throwable's message, which
                // may be null.
                failedResponse.code = ErrorCodes.NETWORK_ERROR_CODE;
                failedResponse.message = throwable.getMessage();
                callback.onFailed(failedResponse);
                LoginMonitor.checkOpenFriendChainFail(authPlatform, failedResponse.code, failedResponse.message);
            }
        });
    }

}
