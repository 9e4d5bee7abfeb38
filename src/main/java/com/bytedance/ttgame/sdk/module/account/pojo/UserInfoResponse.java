package com.bytedance.ttgame.sdk.module.account.pojo;

import com.bytedance.ttgame.base.BaseResponse;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.google.gson.annotations.SerializedName;

import g.channel.account.ErrorCodes;

/** The account server's answer to login, bind, unbind, connect and e-mail requests: the game account. */
public class UserInfoResponse extends BaseResponse {
    @SerializedName("data")
    public UserInfoData data;
    /** The sign-in platform's own error, kept for {@code TTDetailErrorInfo}. */
    public int errorCode;
    public String errorMsg;
    public int detailErrorCode;
    public String detailErrorMsg;

    /** The server refuses while it is processing a shark (anti-abuse) check; the user is asked to wait. */
    public boolean isSharkProcessingError() {
        // Both shark variants, slider and click, count as processing.
        return code == ErrorCodes.SUCCESSION_CODE_SHARK_SLIDER || code == ErrorCodes.SUCCESSION_CODE_SHARK_CLICK;
    }
}
