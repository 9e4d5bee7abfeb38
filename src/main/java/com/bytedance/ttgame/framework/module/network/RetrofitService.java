/*
 * Hands out one cached IRetrofit per base URL, each wrapping a RetrofitClient built with the
 * LIVE_DATA call adapter and the common-parameter supplier. For interfaces that return LiveData,
 * the adapter runs the call on the network executor and posts one ApiResponse. That response
 * carries the HTTP code, the body, an error message and the x-tt-logid header. The common
 * parameters are read from SdkCoreData, the analytics agent, the device uuid helper and
 * GameSdkConfig.
 */
package com.bytedance.ttgame.framework.module.network;

import androidx.lifecycle.MutableLiveData;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.RetrofitClient;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.ss.android.common.applog.TeaAgent;

import g.base.DeviceUuidHelper;
import g.base.HeaderPair;
import g.base.RetrofitResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The network module's service: one {@link IRetrofit} per base URL, whose interfaces return {@code Call<T>} or
 * {@code LiveData<ApiResponse<T>>} (run on the network executor) and carry the SDK's common parameters.
 */
public class RetrofitService implements IRetrofitService {
    /**
     * Touched only inside the synchronized createNewRetrofit, so a plain HashMap is enough.
     * Callers passing the same base URL always get the same IRetrofit.
     */
    private final Map<String, IRetrofit> retrofits = new HashMap<>();

    @Override
    public synchronized IRetrofit createNewRetrofit(String baseUrl) {
        IRetrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            // The client is given the method commonParams, not a fixed map. Values such as the
            // user id can therefore be read when the client invokes it, rather than frozen at
            // creation time.
            RetrofitClient client = new RetrofitClient(baseUrl, LIVE_DATA, RetrofitService::commonParams);
            retrofit = new IRetrofit() {
                @Override
                public <T> T create(Class<T> service) {
                    return client.create(service);
                }
            };
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    /** The SDK's app id, the device (device id, install id, the guest's client uuid) and the current user. */
    private static Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<>();
        SdkCoreData.Config config = SdkCoreData.getInstance().getConfig();
        // With no config or no appId, "aid" is left out rather than sent empty.
        if (config != null && config.appId != null) {
            params.put("aid", config.appId);
        }
        params.put("device_id", TeaAgent.getServerDeviceId());
        params.put("install_id", TeaAgent.getInstallId());
        String clientUuid = DeviceUuidHelper.getClientUuid();
        if (clientUuid != null) {
            params.put("client_uuid", clientUuid);
        }
        // A user id of 0 means no one is logged in, so "user_id" is sent only after a login.
        if (GameSdkConfig.getUserId() != 0) {
            params.put("user_id", String.valueOf(GameSdkConfig.getUserId()));
        }
        return params;
    }

    /** Serves {@code LiveData<ApiResponse<T>>}: the call's result, or its failure with code -1. */
    private static final RetrofitClient.CallAdapter LIVE_DATA = new RetrofitClient.CallAdapter() {
        @Override
        public Type responseType(Type returnType) {
            // For a return type LiveData<ApiResponse<BaseResponse>>, the first argument is
            // ApiResponse<BaseResponse>. Its first argument, BaseResponse, is the type the body is
            // parsed into.
            Type apiResponse = ((ParameterizedType) returnType).getActualTypeArguments()[0];
            return ((ParameterizedType) apiResponse).getActualTypeArguments()[0];
        }

        @Override
        public Object adapt(Call<?> call) {
            MutableLiveData<ApiResponse<Object>> result = new MutableLiveData<>();
            // execute() blocks, so the call runs on the network executor. The LiveData is returned
            // at once and filled later with postValue, because the value is set off the main
            // thread.
            AppExecutors.getInstance().networkIO().execute(() -> {
                try {
                    @SuppressWarnings("unchecked")
                    RetrofitResponse<Object> r = (RetrofitResponse<Object>) call.execute();
                    // Successful responses get a null error so ApiResponse.isSuccessful holds.
                    // Otherwise the raw message is used, or, when that is null, e.g. "HTTP 404".
                    String error = r.isSuccessful() ? null
                            : r.raw().getMessage() != null ? r.raw().getMessage() : "HTTP " + r.code();
                    result.postValue(new ApiResponse<>(r.code(), r.body(), error, logId(r)));
                } catch (Exception e) {
                    // Code -1 makes isSuccessful false. String.valueOf turns a null exception
                    // message into the text "null" instead of a null error.
                    result.postValue(new ApiResponse<>(-1, null, String.valueOf(e.getMessage()), null));
                }
            });
            return result;
        }
    };

    private static String logId(RetrofitResponse<?> response) {
        for (HeaderPair h : response.headers()) {
            // Header names are compared case-insensitively; without the header the log id is null.
            if ("x-tt-logid".equalsIgnoreCase(h.getName())) {
                return h.getValue();
            }
        }
        return null;
    }
}
