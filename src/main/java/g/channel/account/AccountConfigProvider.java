package g.channel.account;

import android.content.Context;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.api.AuthorizeApi;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.TeaAgent;

import g.base.CertDateUtils;
import g.base.HeaderPair;
import g.base.RetrofitResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements of {@link PassportConfig}
 */

public class AccountConfigProvider implements PassportConfig {


    private Context context;

    /**
     * The same context object is returned by getApplicationContext; no application context is
     * derived from it here.
     */
    public AccountConfigProvider(Context context) {
        this.context = context;
    }

    @Override
    public String host() {
        return ChannelConstants.getHostToPassport();
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public AccountNetwork getNetwork() {
        // A new stateless network object is built on every call. httpsPriority is accepted by each
        // method but is not read by any of them.
        return new AccountNetwork() {

            /**
             * 封装器执行 get 请求
             *
             * @param httpsPriority https is default
             * @param url request address
             * @param params request params
             * @return request response
             * @throws Exception request exception
             */
            @Override
            public NetworkResponse executeGet(int httpsPriority, String url, List<NetworkParam> params) throws Exception {
                // A new Retrofit instance is created for each request, and the full url is passed
                // both as the base and as the request target.
                IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
                Call<String> execute = retrofitService.createNewRetrofit(url)
                        .create(AuthorizeApi.class)
                        .ttAccountWithPassportGet(true, url, null, toNetworkParams(params), null);
                // execute() is synchronous, so this blocks the calling thread until a response
                // arrives. Exceptions propagate to the caller as declared.
                return toNetworkResponse(execute.execute());
            }

            /**
             * 封装器执行 post 请求
             *
             * @param httpsPriority https is default
             * @param url request address
             * @param body request boy
             * @param params request params
             * @return request response
             * @throws Exception request exception
             */
            @Override
            public NetworkResponse executePost(int httpsPriority, String url, Map<String, String> body, List<NetworkParam> params) throws Exception {
                IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
                Call<String> post = retrofitService.createNewRetrofit(url)
                        .create(AuthorizeApi.class)
                        .ttAccountWithPassportPost(true, url, toNetworkParams(params), body);
                return toNetworkResponse(post.execute());
            }

            /**
             * 封装器执行 post 上传文件
             *
             * @param httpsPriority https is default
             * @param url request address
             * @param files upload files
             * @param fileName file key
             * @param fileType file Upload file type
             * @param params request params
             * @return  request response
             * @throws Exception request exception
             */
            @Override
            public NetworkResponse postFile(int httpsPriority, String url, Map<String, String> files, String fileName, String fileType, List<NetworkParam> params) throws Exception {
                return null;
            }

            /**
             * 封装器判断请求异常
             *
             * @param context unused
             * @param e exception
             * @return return retrofit error code
             */
            @Override
            public int checkResponseException(Context context, Throwable e) {
                // Only a certificate-date failure maps to a code. A null throwable and every other
                // exception give 0.
                if (null != e && CertDateUtils.isCertDateInvalid(e.getMessage())) {
                    return ErrorCodes.ERR_CERT_DATE_INVALID;
                }
                return 0;
            }
        };
    }

    /**
     * @return is Secure Tcaptcha API Enabled.
     */
    @Override
    public boolean isSecureCaptchaEnabled() {
        return false;
    }

    /**
     * Whether to support multi-account login
     *
     * @return support multi login
     */
    @Override
    public boolean isSupportMultiLogin() {
        return true;
    }

    /**
     * @return if true will save Login Info.
     */
    @Override
    public boolean isSaveLoginInfo() {
        return false;
    }

    @Override
    public AccountMonitor getMonitor() {

        return new AccountMonitor() {
            @Override
            public void onEvent(String key, JSONObject obj) {
                // Events are forwarded unchanged to the core logger.
                SdkCoreData.getInstance().sendLog(key, obj);
            }

            @Override
            public void setAppLogInfo(final long userId, final String deviceId) {
                // Both values are set on every call and replace whatever was set before.
                AppLog.setUserId(userId);
                TeaAgent.setSessionKey(deviceId);
            }
        };
    }


    @Override
    public CaptchaVerifier getCaptchaVerifier() {
        return new DefaultCaptchaVerifier();
    }

    @Override
    public SecApi getISec() {
        return new SecImpl();
    }

    /**
     * The list must be non-null, and so must each entry; either would throw at size() or get().
     * Order is kept.
     */
    private List<HeaderPair> toNetworkParams(List<NetworkParam> params) {
        List<HeaderPair> newParams = new ArrayList<>();
        for (int index = 0; index < params.size(); index++) {
            newParams.add(new HeaderPair(params.get(index).getName(), params.get(index).getValue()));
        }
        return newParams;
    }

    /**
     * A null response maps to null. Without a raw response the message is empty and the code is
     * -1. Null header entries are dropped. The body is cast to String, so any other body type
     * throws ClassCastException.
     */
    private NetworkResponse toNetworkResponse(RetrofitResponse r) {
        if (r != null) {
            String message = "";
            int messageCode = -1;
            if (r.raw() != null) {
                message = r.raw().getMessage();
                messageCode = r.raw().getCode();
            }
            List<NetworkParam> newParams = new ArrayList<>();
            List<HeaderPair> params = r.headers();
            if (params != null && params.size() > 0) {
                for (HeaderPair param : params) {
                    if (param != null) {
                        newParams.add(new NetworkParam(param.getName(), param.getValue()));
                    }
                }
            }
            return new NetworkResponse(message, messageCode, newParams, (String) r.body());
        }
        return null;
    }



}
