/*
 * Binds a visitor account by posting a user type to the BSDK server through MobileBindVisitorApi.
 * The Retrofit client is built once in the constructor and shared by every call on this instance.
 * Each bindVisitor call returns the LiveData of a new NetworkOnlyBoundResource, whose createCall
 * builds the API proxy and a body that holds only user_type.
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
import com.bytedance.ttgame.sdk.module.account.api.MobileBindVisitorApi;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import java.util.HashMap;

public class BindVisitorRepositoryImpl implements BindVisitorRepository {

    private IRetrofit retrofit;


    public BindVisitorRepositoryImpl() {
        // The client is bound to ChannelConstants.BSDK_SERVER_URL when the repository is
        // constructed, not on each request.
        retrofit = ModuleManager.INSTANCE.getService(IRetrofitService.class)
                .createNewRetrofit(ChannelConstants.BSDK_SERVER_URL);
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> bindVisitor(final int userType) {
        return new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                MobileBindVisitorApi bindVisitor = retrofit.create(MobileBindVisitorApi.class);
                // The body carries the single field user_type; for example, userType 2 produces
                // {"user_type": 2}.
                HashMap<String, Object> body = new HashMap<>();
                body.put("user_type", userType);
                return bindVisitor.bindVisitor(true, body);
            }
        }.asLiveData();
    }
}
