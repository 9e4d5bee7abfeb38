/*
 * Sends account bind and unbind requests over Retrofit to the SDK server URL and wraps each reply
 * as a LiveData of Resource. One IRetrofit is built in the constructor and shared by both methods.
 * Each method call builds a new bound resource whose createCall makes the actual request.
 */
package g.channel.account;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.framework.module.network.IRetrofit;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.api.AccountManagementApi;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import java.util.HashMap;

public class AccountBindRepository implements AccountBindApi {

    private final IRetrofit retrofit;

    public AccountBindRepository() {
        // Obtained from the module registry at construction, so the retrofit service must be
        // registered before this repository is created.
        retrofit = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.BSDK_SERVER_URL);
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> bindOrChangeBind(HashMap<String, Object> params) {
        // Every call returns its own stream, independent of earlier calls.
        return new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                return retrofit.create(AccountManagementApi.class).bindOrChangeBind(true, params);
            }
        }.asLiveData();
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> unBind(HashMap<String, Object> params) {
        return new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                // Same shape as bindOrChangeBind; only the endpoint differs.
                return retrofit.create(AccountManagementApi.class).unBind(true, params);
            }
        }.asLiveData();
    }
}
