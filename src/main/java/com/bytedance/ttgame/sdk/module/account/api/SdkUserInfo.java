package com.bytedance.ttgame.sdk.module.account.api;

import com.google.gson.annotations.SerializedName;

/** The result of an activation code check; posted on EventBus by the activation code screen. */
public class SdkUserInfo {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    private String ttLogId;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTtLogId() {
        return ttLogId;
    }

    public void setTtLogId(String ttLogId) {
        this.ttLogId = ttLogId;
    }
}
