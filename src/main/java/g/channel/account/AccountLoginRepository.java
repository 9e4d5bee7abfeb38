/*
 * Sends visitor, account and visitor-status requests to the SDK server, and stores a logged-in
 * user locally. Each network method wraps one AccountApi call in a NetworkOnlyBoundResource. Its
 * createCall builds the request, and the method returns the resource's LiveData for the caller to
 * observe. saveLoginAccount is separate from the network calls: it writes to the database on a
 * background pool and then marks the SDK account as logged in.
 */
package g.channel.account;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.framework.module.network.IRetrofit;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.AccountApi;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.VisitorStatusResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;

import java.util.HashMap;

import timber.log.Timber;

public class AccountLoginRepository implements AccountDataSource {
    /**
     * Built once per repository against BSDK_SERVER_URL and shared by all request methods; each
     * call creates its AccountApi proxy from it.
     */
    private final IRetrofit retrofit;

    public AccountLoginRepository() {
        retrofit = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.BSDK_SERVER_URL);
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> visitorLogin(final boolean isCreate, @Nullable final UserInfoData curUser) {
        return new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                // The map and the UUID step are inside createCall, so they run when the resource
                // asks for the call rather than when visitorLogin returns.
                HashMap<String, Object> map = new HashMap<>();
                map.put("user_type", 1);
                map.put("login_id", GameSdkConfig.getLoginId());
                map.put("ui_flag", GameSdkConfig.getUiFlag());
                // The boolean is sent as 1 or 0, e.g. isCreate true gives is_create 1.
                map.put("is_create", isCreate ? 1 : 0);
                // Runs before the request is issued, with the same isCreate flag and the possibly
                // null current user.
                UuidHelper.handleUUIDStuff(isCreate, curUser);
                return retrofit.create(AccountApi.class).visitorLogin(true, map);
            }
        }.asLiveData();
    }

    @Override
    public void saveLoginAccount(UserInfoData userInfoData) {
        // Runs on the AsyncTask thread pool, so the method returns before the row is written.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    IDatabaseService databaseService = ModuleManager.INSTANCE.getService(IDatabaseService.class);
                    // A clone is inserted rather than the caller's object.
                    UserInfoData data = userInfoData.clone();
                    databaseService.getUserInfoDao().insertUserInfo(data);
                    // Reached only after the insert returns normally, so a failed write leaves the
                    // login flag untouched.
                    LatestLoginInfoManager.setGsdkAccountIsLogin(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.tag("gsdk").e(e);
                }
            }
        });
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> accountLogin(final HashMap<String, Object> parameter) {
        return new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                // The caller's parameter map is sent as given, with no SDK config fields added,
                // unlike visitorLogin.
                return retrofit.create(AccountApi.class).login(true, parameter);
            }
        }.asLiveData();
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> accountLoginCn(final HashMap<String, Object> parameter) {
        return new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                // Same as accountLogin but through the loginCn endpoint.
                return retrofit.create(AccountApi.class).loginCn(true, parameter);
            }
        }.asLiveData();
    }

    @Override
    public LiveData<Resource<VisitorStatusResponse>> visitorStatus() {
        return new NetworkOnlyBoundResource<VisitorStatusResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<VisitorStatusResponse>> createCall() {
                return retrofit.create(AccountApi.class).visitorStatus(true);
            }
        }.asLiveData();
    }
}
