/*
 * Submits an activation code through the login endpoint and reports the outcome through three
 * one-shot events: a loading flag, a message to show and a close signal. verifyActivationCode adds
 * the code to the caller-supplied parameter map, raises the loading flag and enqueues the call.
 * The callback clears the flag and stores the resulting user info, which getSdkUserInfo exposes
 * afterwards. Events are posted with postValue, so the callback may run on any thread.
 */
package g.channel.account;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.network.IRetrofit;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.api.SdkUserInfo;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import g.base.HeaderPair;
import g.base.RetrofitCallback;
import g.base.RetrofitResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivationCodeViewModel  extends AndroidViewModel {
    private boolean cancel = false;
    private SingleLiveEvent<Boolean> needLoad = new SingleLiveEvent<>();
    private SingleLiveEvent<String> message = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> closeEvent = new SingleLiveEvent<>();
    /**
     * Null until the first response or failure arrives. Each later call replaces it, sometimes
     * with a locally built error object carrying NETWORK_ERROR_CODE.
     */
    private SdkUserInfo sdkUserInfo;

    private LoginApi accountApi;
    /**
     * Held by reference, so verifyActivationCode writes the activation_code entry into the
     * caller's own map. A repeated call overwrites the previous code.
     */
    private Map<String, Object> params;

    public void setParamsMap(Map<String, Object> params) {
        this.params = params;
    }

    public SingleLiveEvent<String> getMessage() {
        return message;
    }

    public SingleLiveEvent<Boolean> getNeedLoad() {
        return needLoad;
    }

    public SingleLiveEvent<Boolean> getCloseEvent() {
        return closeEvent;
    }

    public SdkUserInfo getSdkUserInfo() {
        return sdkUserInfo;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public ActivationCodeViewModel(Application app){
        super(app);

        IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
        // Each view model builds its own client bound to the game server base URL. The login API
        // proxy is created once here and reused by every verification.
        IRetrofit retrofit = retrofitService.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL);
        accountApi = retrofit.create(LoginApi.class);
    }

    public void verifyActivationCode(String code){
        if(params == null){
            params = new HashMap<>();
        }

        params.put("activation_code", code);

        //开始
        needLoad.postValue(true);

        accountApi.login(true, params).enqueue(new RetrofitCallback<SdkUserInfo>() {
            @Override
            public void onResponse(
                    Call<SdkUserInfo> call, RetrofitResponse<SdkUserInfo> response) {

                needLoad.postValue(false);

                // A null body is handled like a transport failure: the stored result is a
                // synthetic one with the network error code, and a localized message is shown.
                if (response.body() != null) {
                    sdkUserInfo = response.body();
                    String logId = getTTLogId(response);
                    sdkUserInfo.setTtLogId(logId);
                    // Code 0 means the code was accepted: the outcome is reported as 1 and the
                    // screen is told to close. Any other code reports 0 and shows the server's own
                    // message.
                    if (response.body().getCode() != 0) {
                        LoginReporter.verifyActivationCodeResult(0);
                        message.postValue(response.body().getMessage());
                    } else {
                        LoginReporter.verifyActivationCodeResult(1);
                        closeEvent.postValue(true);
                    }
                } else {
                    sdkUserInfo = new SdkUserInfo();
                    sdkUserInfo.setCode(ErrorCodes.NETWORK_ERROR_CODE);
                    sdkUserInfo.setMessage("network error");
                    message.postValue(getApplication().getResources().getString(R.string.gsdk_account_network_error));
                }
            }

            @Override
            public void onFailure(Call<SdkUserInfo> call, Throwable t) {
                // Unlike the null-body path, the stored result keeps the throwable's message
                // rather than a fixed text.
                needLoad.postValue(false);
                message.postValue(getApplication().getResources().getString(R.string.gsdk_account_network_error));
                sdkUserInfo = new SdkUserInfo();
                sdkUserInfo.setCode(ErrorCodes.NETWORK_ERROR_CODE);
                sdkUserInfo.setMessage(t.getMessage());
            }
        });
    }

    /**
     * Scans every header for the log id, ignoring case. If the header appears more than once, the
     * last value wins. Null is returned when the response, its header list or the header is
     * absent.
     */
    public static String getTTLogId(RetrofitResponse response){
        if(response == null){
            return null;
        }
        String ttLogId = null;
        List<HeaderPair> headers= response.headers();
        if(null != headers && headers.size() > 0)
        {
            for (HeaderPair header : headers) {
                if("x-tt-logid".equalsIgnoreCase(header.getName())) {
                    ttLogId = header.getValue();
                }
            }
        }
        return ttLogId;
    }
}
