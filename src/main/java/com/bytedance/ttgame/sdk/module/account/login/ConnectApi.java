package com.bytedance.ttgame.sdk.module.account.login;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

import java.util.HashMap;

/** The account server's connect: link the third-party login just authorized to an account of the history. */
public interface ConnectApi {

    @FormUrlEncoded
    @POST("gsdk/account/connect")
    Call<UserInfoResponse> bindConnect(@AddCommonParam boolean needCommon, @FieldMap HashMap<String, Long> params);
}
