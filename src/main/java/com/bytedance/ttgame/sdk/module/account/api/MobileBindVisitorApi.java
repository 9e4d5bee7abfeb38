/*
 * Retrofit declaration for merging the device's guest account into a newly authorized login. The
 * result is the merged user as a UserInfoResponse.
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

/** The account server's merge of this device's guest account into the login just authorized. */
public interface MobileBindVisitorApi {

    /**
     * The caller supplies every form field. The map must be a HashMap.
     */
    @FormUrlEncoded
    @POST("gsdk/account/bind_visitor")
    LiveData<ApiResponse<UserInfoResponse>> bindVisitor(@AddCommonParam boolean needCommon, @FieldMap HashMap<String, Object> body);
}
