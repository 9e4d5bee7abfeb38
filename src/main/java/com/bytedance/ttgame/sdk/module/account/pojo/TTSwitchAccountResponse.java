package com.bytedance.ttgame.sdk.module.account.pojo;

import com.bytedance.ttgame.sdk.module.account.api.TTDetailErrorInfo;

/** The result of switching the passport session to another account: "success" or "fail" with the error. */
public class TTSwitchAccountResponse {
    public String message;
    public Data data;
    public TTDetailErrorInfo detailErrorInfo;

    public class Data {
        public int error_code;
        public String description;
        public String captcha;
    }
}
