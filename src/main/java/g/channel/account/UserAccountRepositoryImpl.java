/*
 * Implements AccountRepository over the local user-info DAO and a Retrofit client for the server
 * URL in ChannelConstants. History loading and account deletion are wrapped in
 * NetworkBoundResource subclasses whose shouldFetch answers false for any data and whose
 * createCall returns null, so their values are produced in loadFromDb. Deletion runs on the
 * AsyncTask thread pool and also sets the stored login flag to false when the removed account was
 * the first one. Entering the game again is handed to a new SecondLoginRepository, and the build
 * flavor chooses which of its methods is called.
 */
package g.channel.account;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.framework.module.network.IRetrofit;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoDao;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import g.base.NetworkBoundResource;

import java.util.List;

import timber.log.Timber;

public class UserAccountRepositoryImpl implements AccountRepository {
    private UserInfoDao userInfoDao;
    private final IRetrofit retrofit;

    public UserAccountRepositoryImpl() {
        // Both services are fetched from ModuleManager once, at construction.
        userInfoDao = ModuleManager.INSTANCE.getService(IDatabaseService.class).getUserInfoDao();
        retrofit = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.BSDK_SERVER_URL);
    }


    /**
     * 从数据库中读取历史的登录记录
     */
    @Override
    public LiveData<Resource<List<UserInfoData>>> loadHistoryAccounts() {
        NetworkBoundResource<List<UserInfoData>, List<UserInfoData>> boundResource =
                new NetworkBoundResource<List<UserInfoData>, List<UserInfoData>>
                        (AppExecutors.getInstance()) {

                    @NonNull
                    @Override
                    protected LiveData<List<UserInfoData>> loadFromDb() {
                        // If the DAO query throws, a MutableLiveData with no value is returned, so
                        // that LiveData never delivers a list.
                        try {
                            return userInfoDao.getHistoryAccount();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return new MutableLiveData<>();
                        }
                    }

                    @NonNull
                    @Override
                    protected LiveData<ApiResponse<List<UserInfoData>>> createCall() {
                        return null;
                    }

                    @Override
                    protected boolean shouldFetch(@Nullable List<UserInfoData> data) {
                        return false;
                    }

                    @Override
                    protected void saveCallResult(@NonNull List<UserInfoData> item) {

                    }
                };
        return boundResource.asLiveData();
    }


    @Override
    public LiveData<Resource<UserInfoData>> deleteUserAccount(UserInfoData item) {
        NetworkBoundResource<UserInfoData, UserInfoData> netResource = new NetworkBoundResource<UserInfoData, UserInfoData>
                (AppExecutors.getInstance()) {

            @NonNull
            @Override
            protected LiveData<UserInfoData> loadFromDb() {
                // This LiveData is returned empty at once, and the background task posts the item
                // later.
                final MutableLiveData<UserInfoData> data = new MutableLiveData<>();
                // The DAO work runs off the calling thread. postValue is used because setValue is
                // only allowed on the main thread.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Read before deleteAccount runs, so it reflects the table while this
                            // item is still present.
                            boolean isFirst = LatestLoginInfoManager.isDeleteFirstUserInfo(userInfoDao, item);
                            // A positive result counts as a removal, but the item is posted
                            // whether or not a row was removed; only the login-flag reset depends
                            // on it.
                            if (userInfoDao.deleteAccount(item) > 0) {
                                if (isFirst) {
                                    //将GSDK保留的第一个帐号登录状态置为否
                                    LatestLoginInfoManager.setGsdkAccountIsLogin(false);
                                }
                                data.postValue(item);

                            } else {
                                data.postValue(item);
                            }
                        }catch (Exception e){
                            // On an exception nothing is posted, so the returned LiveData keeps no
                            // value.
                            e.printStackTrace();
                            Timber.tag("gsdk").e(e);

                        }


                    }
                });

                return data;
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoData>> createCall() {
                return null;
            }

            @Override
            protected boolean shouldFetch(@Nullable UserInfoData userInfoData) {
                return false;
            }

            @Override
            protected void saveCallResult(@NonNull UserInfoData userInfoData) {

            }
        };


        return netResource.asLiveData();


    }

    @Override
    public LiveData<Resource<UserInfoResponse>> secondEnterGame(UserInfoData userInfo) {
        // Non-CN flavors call secondEnterGame and the CN flavor calls secondEnterGameCn; a new
        // SecondLoginRepository is created on every call.
        if(!FlavorUtilKt.isCnFlavor()){
            return new SecondLoginRepository().secondEnterGame(userInfo);
        }else{
            return new SecondLoginRepository().secondEnterGameCn(userInfo);
        }
    }

}
