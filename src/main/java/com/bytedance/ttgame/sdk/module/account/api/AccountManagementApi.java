/*
 * Retrofit declarations for changing the third-party logins bound to the current account. Both
 * calls post form fields and return LiveData of an updated UserInfoResponse, so the caller can
 * refresh the user from the reply.
 */
package com.bytedance.ttgame.sdk.module.account.api;

import androidx.lifecycle.LiveData;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;

import java.util.HashMap;

/** The account server's bind, change-bind and unbind of a third-party login on the current account. */
public interface AccountManagementApi {

    /**
     * Bind and change-bind share one endpoint; the fields in params decide which one the server
     * performs.
     */
    @FormUrlEncoded
    @POST("gsdk/account/bind")
    LiveData<ApiResponse<UserInfoResponse>> bindOrChangeBind(@AddCommonParam boolean needCommon, @FieldMap HashMap<String, Object> params);

    /**
     * Unbind also answers with the user info, which reflects the bindings that remain.
     */
    @FormUrlEncoded
    @POST("gsdk/account/unbind")
    LiveData<ApiResponse<UserInfoResponse>> unBind(@AddCommonParam boolean needCommon, @FieldMap HashMap<String, Object> params);
}
