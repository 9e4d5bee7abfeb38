/*
 * Turns each requested user type into a visitor-binding request. startBindVisitor sets the
 * trigger, and the switchMap calls the repository with that type and switches bindVisitor's output
 * to the new request's LiveData.
 */
package g.channel.account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

public class BindVisitorViewModel extends ViewModel {

    private MutableLiveData userTypeTrigger = new MutableLiveData();

    private LiveData bindVisitorResult;

    public BindVisitorViewModel(BindVisitorRepository visitorRepository) {
        // The repository is only called while bindVisitor's LiveData has an active observer.
        // Setting a new type stops forwarding the previous request's stream.
        bindVisitorResult = Transformations.switchMap(userTypeTrigger, input -> {
            return visitorRepository.bindVisitor((Integer) input);
        });
    }

    public LiveData<Resource<UserInfoResponse>> bindVisitor() {
        return bindVisitorResult;
    }

    public void startBindVisitor(int userType) {
        userTypeTrigger.setValue(userType);
    }
}
