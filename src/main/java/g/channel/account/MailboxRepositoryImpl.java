/*
 * Makes the two email-binding requests against the server URL in ChannelConstants, each wrapped in
 * a NetworkOnlyBoundResource so that callers get a LiveData of Resource. Both calls attach the
 * current user's token from LoginResultHandler, so a logged-in user must exist when the call is
 * made.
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
import com.bytedance.ttgame.sdk.module.account.api.AssociatedMailboxApi;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import java.util.HashMap;

public class MailboxRepositoryImpl implements MailboxRepository {

    /**
     * Built once in the constructor and reused by both requests.
     */
    private final IRetrofit retrofit;

    public MailboxRepositoryImpl() {
        retrofit = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.BSDK_SERVER_URL);
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> sendEmailCode(String email) {
        return new NetworkOnlyBoundResource<UserInfoResponse>() {

            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                // The params are assembled inside createCall, so the token is read when the
                // request is created rather than when sendEmailCode is invoked.
                HashMap<String, String> param=new HashMap<>();
                param.put(AuthConstants.EMAIL,email);
                // getTTUserInfo() is dereferenced without a check; with no logged-in user this
                // throws.
                param.put(AuthConstants.TOKEN, LoginResultHandler.getInstance().getTTUserInfo().getToken());
                return retrofit.create(AssociatedMailboxApi.class).sendEmailCode(true,param);
            }

        }.asLiveData();
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> bindEmail(String code) {
        return new NetworkOnlyBoundResource<UserInfoResponse>() {

            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                HashMap<String, String> param=new HashMap<>();
                param.put(AuthConstants.TOKEN,LoginResultHandler.getInstance().getTTUserInfo().getToken());
                // The bind request carries no email field; only the token and the code are sent.
                param.put(AuthConstants.CODE,code);
                return retrofit.create(AssociatedMailboxApi.class).bindEmail(true,param);
            }

        }.asLiveData();
    }
}
