package com.bytedance.ttgame.sdk.module.account.pojo;

import com.bytedance.ttgame.base.BaseResponse;
import com.bytedance.ttgame.rocketapi.account.internal.VisitorStatusInfo;
import com.google.gson.annotations.SerializedName;

/** Whether this device's guest account is already bound to another account. */
public class VisitorStatusResponse extends BaseResponse {
    /**
     * Read from the JSON key data. Gson leaves it null when the server sends none.
     */
    @SerializedName("data")
    public VisitorStatusInfo data;
}
