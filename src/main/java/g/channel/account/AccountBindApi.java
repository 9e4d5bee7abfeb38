/*
 * Declares the two account binding requests, bind-or-change and unbind, each taking a parameter
 * map and returning an observable request result.
 */
package g.channel.account;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

import java.util.HashMap;

public interface AccountBindApi {
    LiveData<Resource<UserInfoResponse>> bindOrChangeBind(HashMap<String, Object> params);
    LiveData<Resource<UserInfoResponse>> unBind(HashMap<String, Object> params);
}
