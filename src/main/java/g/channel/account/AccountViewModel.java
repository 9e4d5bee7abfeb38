/*
 * Exposes three account operations as LiveData fed by trigger fields: loading saved accounts,
 * deleting one, and a second login with a stored account. Each start method sets a trigger. A
 * switchMap built in the constructor then calls the matching AccountRepository method and passes
 * its result to the paired getter's LiveData. History and second-login results are
 * SingleLiveEvents, so an observer receives each value once. The delete result is plain LiveData
 * and is replayed to new observers.
 */
package g.channel.account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

import java.util.List;

public class AccountViewModel extends ViewModel {
    //<editor-fold defaultstate="collapsed" desc="private fields">
    private final MutableLiveData queryTrigger = new MutableLiveData();
    private final MutableLiveData<UserInfoData> deleteTrigger = new MutableLiveData();
    private final MutableLiveData<Long> timeTrigger = new MutableLiveData();
    private final MutableLiveData<UserInfoData> secondLoginTrigger = new MutableLiveData();

    private SingleLiveEvent historyAccounts;
    private LiveData deleteResult;
    private SingleLiveEvent secondLoginResults;
    //</editor-fold>

    public AccountViewModel(AccountRepository accountRepository) {
        historyAccounts = LiveDataUtils.switchMap(queryTrigger, input -> accountRepository.loadHistoryAccounts());
        // A null item never reaches the repository. An EmptyLiveData is switched to instead, which
        // drops any earlier delete result source.
        deleteResult = Transformations.switchMap(deleteTrigger, data -> {
            if (data == null) {
                return EmptyLiveData.create();
            } else {
                return accountRepository.deleteUserAccount(data);
            }
        });
        secondLoginResults = LiveDataUtils.switchMap(secondLoginTrigger, data -> {
            if (data == null) {
                return EmptyLiveData.create();
            } else {
                return accountRepository.secondEnterGame(data);
            }
        });
    }


    public void startQueryHistoryData() {
        // The lambda ignores the value, so setting null still reloads. If loadHistoryAccounts
        // returns the same LiveData instance as last time, LiveDataUtils.switchMap keeps the
        // existing subscription.
        queryTrigger.setValue(null);
    }

    public SingleLiveEvent<Resource<List<UserInfoData>>> queryHistoryAccounts() {
        return historyAccounts;
    }

    public void startDeleteData(UserInfoData data) {
        deleteTrigger.setValue(data);
    }

    public LiveData<Resource<UserInfoData>> deleteAccount() {
        return deleteResult;
    }

    public void startSecondLogin(UserInfoData data) {
        secondLoginTrigger.setValue(data);
    }

    public SingleLiveEvent<Resource<UserInfoResponse>> secondLoginResult() {
        return secondLoginResults;
    }
}
