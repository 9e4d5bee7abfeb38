package com.bytedance.ttgame.sdk.module.account.api;

/** The sign-in platform's or passport's own error: outer code and message, detail code and message. */
public class TTDetailErrorInfo {
    public int errorCode;
    public String errorMsg;
    public int detailErrorCode;
    public String detailErrorMsg;

    /**
     * Takes the same four values, in the same order, as the sign-in error fields of
     * UserInfoResponse.
     */
    public TTDetailErrorInfo(int errorCode, String errorMsg, int detailErrorCode, String detailErrorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.detailErrorCode = detailErrorCode;
        this.detailErrorMsg = detailErrorMsg;
    }
}
