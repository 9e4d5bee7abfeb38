/*
 * Logs a stored user in again against the SDK server, through a general endpoint and a Cn
 * endpoint. Both methods build the request inside createCall from the saved UserInfoData plus the
 * current login id and UI flag, then return the resource's LiveData. The constructor tries to get
 * the user DAO but does not let a failure there stop setup.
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
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoDao;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.AccountApi;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;

import java.util.HashMap;

import timber.log.Timber;

public class SecondLoginRepository implements SecondLoginDataSource {
    private final IRetrofit retrofit;
    /**
     * Stays null if getting the database service or DAO throws.
     */
    private UserInfoDao userInfoDao;

    public SecondLoginRepository() {
        try {
            userInfoDao = ModuleManager.INSTANCE.getService(IDatabaseService.class).getUserInfoDao();
        } catch (Exception e) {
            e.printStackTrace();
            Timber.tag("gsdk").e(e);
        }
        // Outside the try, so a failure creating retrofit propagates from the constructor.
        retrofit = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.BSDK_SERVER_URL);
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> secondEnterGame(final UserInfoData userInfoData) {
        return new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                // Fields are read from userInfoData when the call is built, so changes made to it
                // before then are sent.
                HashMap<String, Object> map = new HashMap<>();
                map.put("token", userInfoData.token);
                map.put("user_type", userInfoData.userType);
                map.put("user_id", userInfoData.userId);
                map.put("login_id", GameSdkConfig.getLoginId());
                map.put("ui_flag", GameSdkConfig.getUiFlag());
                // is_sc_login is sent only by this variant.
                map.put("is_sc_login", userInfoData.isScLogin);
                // The UUID step runs only for user type 1, the same user_type value visitorLogin
                // sends; other types go straight to the request.
                if (userInfoData.userType == 1) {
                    UuidHelper.handleUUIDStuff(userInfoData);
                }
                return retrofit.create(AccountApi.class).secondLogin(true, map);
            }
        }.asLiveData();
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> secondEnterGameCn(final UserInfoData userInfoData) {
        return new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                // Unlike secondEnterGame, this map has no is_sc_login and no UUID step runs,
                // whatever the user type.
                HashMap<String, Object> map = new HashMap<>();
                map.put("token", userInfoData.token);
                map.put("user_type", userInfoData.userType);
                map.put("user_id", userInfoData.userId);
                map.put("login_id", GameSdkConfig.getLoginId());
                map.put("ui_flag", GameSdkConfig.getUiFlag());
                return retrofit.create(AccountApi.class).secondLoginCn(true, map);
            }
        }.asLiveData();
    }

}
