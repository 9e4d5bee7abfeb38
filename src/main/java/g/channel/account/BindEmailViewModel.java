/*
 * Exposes two request/response flows for binding an email. A caller pushes an email or a code into
 * a request LiveData, and switchMap turns each new value into a fresh MailboxRepository call whose
 * Resource result the observers read.
 */
package g.channel.account;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

public class BindEmailViewModel extends ViewModel {
    private MutableLiveData<String> emailCodeRequest = new MutableLiveData<>();
    private MutableLiveData<String> bindEmailRequest = new MutableLiveData<>();

    private LiveData<Resource<UserInfoResponse>> sendEmailCodeLiveData;
    private LiveData<Resource<UserInfoResponse>> bindEmailLiveData;

    /**
     * switchMap drops the previous repository LiveData when a new request arrives, so only the
     * latest request's result is delivered.
     */
    public BindEmailViewModel(@NonNull MailboxRepository repository) {
        sendEmailCodeLiveData = Transformations.switchMap(emailCodeRequest, repository::sendEmailCode);
        bindEmailLiveData = Transformations.switchMap(bindEmailRequest, repository::bindEmail);
    }

    /**
     * setValue must be called on the main thread.
     */
    public void startSendEmailCode(String email) {
        emailCodeRequest.setValue(email);
    }

    public LiveData<Resource<UserInfoResponse>> sendEmailCodeResult() {
        return sendEmailCodeLiveData;
    }

    public void startBindEmail(String code) {
        bindEmailRequest.setValue(code);
    }

    public LiveData<Resource<UserInfoResponse>> bindEmailResult() {
        return bindEmailLiveData;
    }
}
