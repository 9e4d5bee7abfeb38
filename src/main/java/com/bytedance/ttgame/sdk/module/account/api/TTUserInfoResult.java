package com.bytedance.ttgame.sdk.module.account.api;

/** A login, bind or switch result for the game: code 0 with data on success, else the error and its detail. */
public class TTUserInfoResult {
    public int code;
    public String message;
    public TTUserInfo data;
    public TTDetailErrorInfo detailErrorInfo;
}
