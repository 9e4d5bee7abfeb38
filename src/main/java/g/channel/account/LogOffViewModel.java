/*
 * Builds the request parameter map for account log-off and pushes it into logOffParams, which
 * switchMap turns into a LogOffRepository.logOff call whose Resource result is read through
 * getLogOffResult. There are two builders. startLogOff sends a code as "ticket", while
 * startLogOffI18n sends the user type and a locale tag instead. A separate sharkTicket event
 * carries a ticket string from setTicket to its observers.
 */
package g.channel.account;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bytedance.ttgame.base.BaseResponse;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.ss.android.common.applog.TeaAgent;

import java.util.HashMap;
import java.util.Locale;

public class LogOffViewModel extends ViewModel {

    private SingleLiveEvent<Resource<BaseResponse>> logOffResult;
    private MutableLiveData<HashMap<String, Object>> logOffParams = new MutableLiveData<>();

    /**
     * Each new params value starts a new logOff call.
     */
    public LogOffViewModel(@NonNull LogOffRepository repository) {
        logOffResult = LiveDataUtils.switchMap(logOffParams, repository::logOff);
    }

    /**
     * With this constructor logOffResult stays null, so getLogOffResult returns null.
     */
    public LogOffViewModel() {
    }

    public void startLogOff(String code) {
        HashMap<String, Object> data = new HashMap<>();
        // When no config is set, an empty map is still posted and still triggers logOff.
        if (SdkCoreData.getInstance().getConfig() != null) {
            // The sdk_app_id value depends on whether the build is the CN flavor.
            data.put("sdk_app_id", String.valueOf(FlavorUtilKt.isCnFlavor() ? 1781 : 1782));
            data.put("aid", SdkCoreData.getInstance().getConfig().appId);
            data.put("iid", TeaAgent.getInstallId());
            data.put("device_id", TeaAgent.getServerDeviceId());
            // The token is added only when a user is logged in.
            if (LoginResultHandler.getInstance().getTTUserInfo() != null) {
                data.put("token", LoginResultHandler.getInstance().getTTUserInfo().getToken());
            }
            data.put("ticket", code);
        }

        logOffParams.setValue(data);
    }

    public void startLogOffI18n() {
        HashMap<String, Object> data = new HashMap<>();
        if (SdkCoreData.getInstance().getConfig() != null) {
            data.put("sdk_app_id", String.valueOf(FlavorUtilKt.isCnFlavor() ? 1781 : 1782));
            data.put("aid", SdkCoreData.getInstance().getConfig().appId);
            data.put("iid", TeaAgent.getInstallId());
            data.put("device_id", TeaAgent.getServerDeviceId());
            TTUserInfo user = LoginResultHandler.getInstance().getTTUserInfo();
            if (user != null) {
                data.put("token", user.getToken());
                data.put("user_type", user.getUserType());
            }
            // Joins language and country with an underscore, e.g. "en" and "US" give "en_US".
            data.put("sdk_language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        }

        logOffParams.setValue(data);
    }

    public LiveData<Resource<BaseResponse>> getLogOffResult() {
        return logOffResult;
    }

    private SingleLiveEvent<String> sharkTicket = new SingleLiveEvent<>();

    public void setTicket(String ticket){
        sharkTicket.setValue(ticket);
    }

    public LiveData<String> getSharkLiveData(){
        return sharkTicket;
    }
}
