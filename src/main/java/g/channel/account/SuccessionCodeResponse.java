/*
 * Gson response model wrapping SuccessionCodeData, with a check for two specific error codes.
 */
package g.channel.account;

import com.bytedance.ttgame.base.BaseResponse;
import com.bytedance.ttgame.rocketapi.account.internal.SuccessionCodeData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SuccessionCodeResponse extends BaseResponse implements Serializable {
    @SerializedName(value="data")
    public SuccessionCodeData data;

    /**
     * True when code equals either the slider constant or the click constant from ErrorCodes.
     */
    public  boolean isSharkProcessingError(){
        return this.code == ErrorCodes.SUCCESSION_CODE_SHARK_SLIDER || this.code == ErrorCodes.SUCCESSION_CODE_SHARK_CLICK;
    }
}
