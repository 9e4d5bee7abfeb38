/*
 * Turns bind, unbind and force-rebind requests from the UI into observable results. Each start
 * method pushes a parameter map into its own trigger. A switchMap on that trigger calls the
 * repository and exposes the request's Resource stream through the matching getter. Force rebind
 * calls the same bind endpoint as a normal bind but keeps its own trigger, so its results arrive
 * on a separate stream. The three UserInfoResponse holders stand apart and are not fed by the
 * triggers.
 */
package g.channel.account;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

import java.util.HashMap;

public class AccountBindViewModel extends ViewModel {

    private AccountBindApi authApi;

    private final MutableLiveData<HashMap<String, Object>> forceRebindTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, Object>> bindTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, Object>> unBindTrigger = new MutableLiveData<>();

    private LiveData bindData;
    private LiveData unBindData;
    private LiveData forceRebindData;

    private MutableLiveData<UserInfoResponse> bindLiveData = new MutableLiveData<>();
    private MutableLiveData<UserInfoResponse> unBindLiveData = new MutableLiveData<>();
    private MutableLiveData<UserInfoResponse> forceRebindLiveData = new MutableLiveData<>();

    public AccountBindViewModel() {
        authApi = new AccountBindRepository();

        // switchMap only runs the function while its result is observed. A new trigger value drops
        // the previous request's stream, so only the latest request's results reach observers.
        bindData = Transformations.switchMap(bindTrigger, new Function<HashMap<String, Object>, LiveData<Resource<UserInfoResponse>>>() {
            @Override
            public LiveData<Resource<UserInfoResponse>> apply(HashMap<String, Object> params) {
                // Setting a null trigger switches observers to EmptyLiveData.create() without
                // contacting the server.
                if (params == null) {
                    return EmptyLiveData.create();
                }

                return authApi.bindOrChangeBind(params);
            }
        });

        unBindData = Transformations.switchMap(unBindTrigger, new Function<HashMap<String, Object>, LiveData<Resource<UserInfoResponse>>>() {
            @Override
            public LiveData<Resource<UserInfoResponse>> apply(HashMap<String, Object> params) {
                if (params == null) {
                    return EmptyLiveData.create();
                }

                return authApi.unBind(params);
            }
        });

        forceRebindData = Transformations.switchMap(forceRebindTrigger, new Function<HashMap<String, Object>, LiveData<Resource<UserInfoResponse>>>() {
            @Override
            public LiveData<Resource<UserInfoResponse>> apply(HashMap<String, Object> params) {
                if (params == null) {
                    return EmptyLiveData.create();
                }

                return authApi.bindOrChangeBind(params);
            }
        });
    }

    /**
     * Must run on the main thread, as LiveData.setValue requires.
     */
    public void startForceReBind(HashMap<String, Object> params) {
        forceRebindTrigger.setValue(params);
    }

    public void startBind(HashMap<String, Object> params) {
        bindTrigger.setValue(params);
    }

    public void startUnBind(HashMap<String, Object> params) {
        unBindTrigger.setValue(params);
    }

    /**
     * Observers receive the Resource states of the latest bind request.
     */
    public LiveData<Resource<UserInfoResponse>> getBindData() {
        return bindData;
    }

    public LiveData<Resource<UserInfoResponse>> getUnBindData() {
        return unBindData;
    }

    public LiveData<Resource<UserInfoResponse>> getForceRebindData() {
        return forceRebindData;
    }

    /**
     * Returned as mutable so callers can both set and observe it; nothing in this class writes to
     * it.
     */
    public MutableLiveData<UserInfoResponse> getBindLiveData() {
        return bindLiveData;
    }

    public MutableLiveData<UserInfoResponse> getUnBindLiveData() {
        return unBindLiveData;
    }

    public MutableLiveData<UserInfoResponse> getForceRebindLiveData() {
        return forceRebindLiveData;
    }
}
