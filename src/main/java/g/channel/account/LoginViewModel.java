/*
 * Drives visitor and account login through trigger LiveData. Each start method sets a trigger, and
 * a switchMap built in the constructor calls the data source with that input, so results reach
 * only observers of visitorLoginInfo and accountLogin. Visitor login first loads the stored
 * visitor accounts asynchronously and passes the first one, or null, to the data source. Several
 * other one-shot events are held here for screens to post to and observe.
 */
package g.channel.account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.VisitorStatusResponse;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LoginViewModel  extends ViewModel {
    private MutableLiveData<Boolean> loginTrigger = new MutableLiveData<>();
    private SingleLiveEvent<Resource<UserInfoResponse>> visitorLoginResult;
    private SingleLiveEvent<UserInfoResponse> loginResult = new SingleLiveEvent<>();

    private LiveData accountLoginResult;
    private SingleLiveEvent<Boolean> acceptPolicyResult = new SingleLiveEvent<>();
    private SingleLiveEvent<UserInfoResponse> tryBindGuestResult = new SingleLiveEvent<>();
    private SingleLiveEvent<VerifyInfo> profileKeyTrigger = new SingleLiveEvent<>();
    private MutableLiveData<HashMap<String, Object>> loginParamsTrigger = new MutableLiveData<>();

    /**
     * Set just before loginTrigger fires, and read inside the switchMap when the repository is
     * called.
     */
    private UserInfoData visitorAccount;

    private AccountDataSource repository;

    public SingleLiveEvent<Boolean> getAcceptPolicyLiveData(){
        return acceptPolicyResult;
    }

    public SingleLiveEvent<UserInfoResponse> getTryBindGuestLiveData(){
        return tryBindGuestResult;
    }

    public SingleLiveEvent<UserInfoResponse> getLoginLiveData(){
        return loginResult;
    }

    /**
     * Leaves the repository and both result LiveData null, so visitorLoginInfo, accountLogin and
     * getVisitorStatus all return null.
     */
    public LoginViewModel(){

    }

    public LoginViewModel(AccountDataSource repository){
        this.repository = repository;
        visitorLoginResult = LiveDataUtils.switchMap(loginTrigger, input -> {
            return repository.visitorLogin(input, visitorAccount);
        });

        // The flavor is checked once here, so a view model keeps the CN or non-CN account login
        // path for its whole life.
        if (FlavorUtilKt.isCnFlavor() ) {
            accountLoginResult = Transformations.switchMap(loginParamsTrigger, input -> {
                return repository.accountLoginCn(input);
            });
        } else {
            accountLoginResult = Transformations.switchMap(loginParamsTrigger, input -> {
                return repository.accountLogin(input);
            });
        }
    }

    public void startVisitorLogin(boolean isTouristAuto){
        UuidHelper.getAllVisitorAccountAsync(new Function1<List<UserInfoData>, Unit>() {
            @Override
            public Unit invoke(List<UserInfoData> userInfoData) {
                // A null or empty list means there is no stored visitor account, and the login
                // still proceeds with null.
                if(userInfoData != null && !userInfoData.isEmpty()){
                    visitorAccount = userInfoData.get(0);
                }else{
                    visitorAccount = null;
                }
                // Fires only after the account lookup completes, so the switchMap sees the
                // visitorAccount chosen above.
                loginTrigger.setValue(isTouristAuto);
                return null;
            }
        });
    }

    public LiveData<Resource<UserInfoResponse>> visitorLoginInfo(){
        return visitorLoginResult;
    }

    public void startAccountLogin(int isCheckBind, int userType) {
        // Builds a fresh map on each call. Setting it as the trigger value starts a new account
        // login request with the bind-check flag, the user type, and the current login id and UI
        // flag from the SDK config.
        HashMap loginParams = new HashMap();
        loginParams.put("is_check_bind", isCheckBind);
        loginParams.put("user_type", userType);
        loginParams.put("login_id", GameSdkConfig.getLoginId());
        loginParams.put("ui_flag", GameSdkConfig.getUiFlag());

        this.loginParamsTrigger.setValue(loginParams);
    }

    public LiveData<Resource<UserInfoResponse>> accountLogin() {
        return accountLoginResult;

    }

    /**
     * Calls the data source directly each time rather than through a trigger. Returns null when
     * the view model was built with the no-arg constructor.
     */
    public LiveData<Resource<VisitorStatusResponse>> getVisitorStatus(){
        if (repository != null){
            return repository.visitorStatus();
        }
        return null;
    }

    public SingleLiveEvent<VerifyInfo> getStartLoginWithProfileKey(){
        return profileKeyTrigger;
    }
}
