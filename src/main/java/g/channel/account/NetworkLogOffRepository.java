/*
 * Sends the deletion request over the network only. The constructor builds one HTTP client for the
 * SDK server base URL. Each logOff call wraps a fresh API call in a NetworkOnlyBoundResource and
 * returns its LiveData.
 */
package g.channel.account;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.base.BaseResponse;
import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.framework.module.network.IRetrofit;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.api.LogOffApi;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import java.util.HashMap;

public class NetworkLogOffRepository implements LogOffRepository {
    private IRetrofit retrofit;

    public NetworkLogOffRepository() {
        IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
        retrofit = retrofitService.createNewRetrofit(ChannelConstants.BSDK_SERVER_URL);
    }

    @Override
    public LiveData<Resource<BaseResponse>> logOff(HashMap<String, Object> params) {
        return new NetworkOnlyBoundResource<BaseResponse>(){
            @NonNull
            @Override
            protected LiveData<ApiResponse<BaseResponse>> createCall() {
                // The parameter map is passed as given, and the leading true is forwarded
                // unchanged as an argument of the API method. The API proxy is created anew each
                // time this runs.
                return retrofit.create(LogOffApi.class).logOff(true,params);
            }
        }.asLiveData();
    }
}
