/*
 * Contract for submitting an account deletion request with the given parameters and observing its
 * result as a LiveData resource.
 */
package g.channel.account;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.base.BaseResponse;
import com.bytedance.ttgame.framework.module.network.Resource;

import java.util.HashMap;

public interface LogOffRepository {
    LiveData<Resource<BaseResponse>> logOff(HashMap<String, Object> params);
}
