/*
 * Runs a repeat login for a stored user. startSecondLogin sets the user as the trigger, and the
 * switchMap picks the CN or non-CN enter-game request for that user, exposed through
 * secondLoginResult.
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

public class SecondLoginViewModel extends ViewModel {
    private final MutableLiveData<UserInfoData>secondLoginTrigger =new MutableLiveData<>();
    private LiveData secondLoginResult;

    public SecondLoginViewModel(SecondLoginDataSource enterGameRepository){
        secondLoginResult= Transformations.switchMap(secondLoginTrigger,input->{
           // A null user yields an empty LiveData instead of a request. The flavor is checked each
           // time the trigger fires.
           if(input==null){
               return EmptyLiveData.create();
           }
           if (!FlavorUtilKt.isCnFlavor()) {
               return enterGameRepository.secondEnterGame(input);
           }
           return enterGameRepository.secondEnterGameCn(input);
        });
    }

    public LiveData<Resource<UserInfoResponse>> secondLoginResult(){
        return secondLoginResult;
    }

    public void startSecondLogin(UserInfoData userInfoData){
        secondLoginTrigger.setValue(userInfoData);
    }
}
