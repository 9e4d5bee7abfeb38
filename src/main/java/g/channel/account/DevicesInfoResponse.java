/*
 * Gson response model that adds a "data" payload of DevicesInfoData to the base response fields,
 * and is marked Serializable.
 */
package g.channel.account;

import com.bytedance.ttgame.base.BaseResponse;
import com.bytedance.ttgame.rocketapi.account.internal.DevicesInfoData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DevicesInfoResponse extends BaseResponse implements Serializable {
    @SerializedName(value = "data")
    public DevicesInfoData data;
}
