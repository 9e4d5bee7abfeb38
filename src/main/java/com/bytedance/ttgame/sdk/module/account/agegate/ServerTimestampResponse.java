/*
 * Gson maps this answer to the shared code/message envelope plus a data object whose timestamp
 * holds the server time.
 */
package com.bytedance.ttgame.sdk.module.account.agegate;

import com.bytedance.ttgame.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

/** The server's time, in seconds. */
public class ServerTimestampResponse extends BaseResponse {
    @SerializedName("data")
    public Data data;

    public static class Data {
        public long timestamp;
    }
}
