package com.bytedance.ttgame.sdk.module.account.api;

/** The result of creating, querying or changing a succession code: code 0 with the code's data on success. */
public class TTSuccessionCodeResult {
    public int code;
    public String message;
    public TTSuccessionCodeInfo data;
}
