package com.bytedance.ttgame.sdk.module.account.api;

import androidx.lifecycle.LiveData;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

import java.util.HashMap;

/** The account server's e-mail link: send a verification code to an address, then bind it with the code. */
public interface AssociatedMailboxApi {

    @FormUrlEncoded
    @POST("gsdk/account/email/send_code")
    LiveData<ApiResponse<UserInfoResponse>> sendEmailCode(@AddCommonParam boolean needCommon, @FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("gsdk/account/email/bind")
    LiveData<ApiResponse<UserInfoResponse>> bindEmail(@AddCommonParam boolean needCommon, @FieldMap HashMap<String, String> param);
}
