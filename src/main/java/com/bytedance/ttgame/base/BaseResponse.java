package com.bytedance.ttgame.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The server's common answer envelope: code 0 is success. */
public class BaseResponse implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
