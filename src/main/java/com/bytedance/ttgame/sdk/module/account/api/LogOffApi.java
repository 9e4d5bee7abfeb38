/*
 * Retrofit declaration for deleting the current account. The reply is a bare BaseResponse, with no
 * user data to refresh.
 */
package com.bytedance.ttgame.sdk.module.account.api;

import androidx.lifecycle.LiveData;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ttgame.base.BaseResponse;
import com.bytedance.ttgame.framework.module.network.ApiResponse;

import java.util.HashMap;

/** The account server's log-off: delete the current account. */
public interface LogOffApi {

    /**
     * Callers observe the LiveData and read only the success or error in the BaseResponse.
     */
    @FormUrlEncoded
    @POST("gsdk/account/log_off")
    LiveData<ApiResponse<BaseResponse>> logOff(@AddCommonParam boolean needCommon, @FieldMap HashMap<String, Object> params);
}
