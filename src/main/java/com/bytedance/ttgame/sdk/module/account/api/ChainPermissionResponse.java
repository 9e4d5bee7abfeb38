package com.bytedance.ttgame.sdk.module.account.api;

import com.bytedance.ttgame.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

/** Whether the player granted the friend-chain permission on a platform. */
public class ChainPermissionResponse extends BaseResponse {
    @SerializedName("data")
    public Data data;

    public static class Data {
        public boolean hasPermission;
    }
}
