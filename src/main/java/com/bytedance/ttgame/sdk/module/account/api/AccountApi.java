/*
 * Retrofit declarations for the account server's login-related endpoints. Each method takes
 * needCommon first, which goes to @AddCommonParam, and the POSTs send their map as form fields.
 * Ten methods return LiveData, which a UI observer watches for the ApiResponse. The friend-chain
 * and settings calls return a plain Call, which the caller must run itself.
 */
package com.bytedance.ttgame.sdk.module.account.api;

import androidx.lifecycle.LiveData;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.VisitorStatusResponse;

import g.channel.account.SettingsResponse;
import g.channel.account.SuccessionCodeResponse;

import java.util.HashMap;
import java.util.Map;

/** The account server's login calls: guest, third-party and token login, succession codes, friend chain, settings. */
public interface AccountApi {

    /**
     * Guest login. The caller builds every form field. The map must be a HashMap here, while the
     * auth logins accept any Map.
     */
    @FormUrlEncoded
    @POST("gsdk/account/visitor_login")
    LiveData<ApiResponse<UserInfoResponse>> visitorLogin(@AddCommonParam boolean needCommon, @FieldMap HashMap<String, Object> body);

    /**
     * Third-party authorization login. It has the same fields and the same UserInfoResponse as
     * loginCn and differs only in the path.
     */
    @FormUrlEncoded
    @POST("gsdk/account/auth_login")
    LiveData<ApiResponse<UserInfoResponse>> login(@AddCommonParam boolean needCommon, @FieldMap Map<String, Object> body);

    /**
     * Variant of auth_login on the cn path.
     */
    @FormUrlEncoded
    @POST("gsdk/account/cn/auth_login")
    LiveData<ApiResponse<UserInfoResponse>> loginCn(@AddCommonParam boolean needCommon, @FieldMap Map<String, Object> body);

    /**
     * A GET with no body, so the request carries only the common parameters when needCommon is
     * true.
     */
    @GET("gsdk/account/visitor_status")
    LiveData<ApiResponse<VisitorStatusResponse>> visitorStatus(@AddCommonParam boolean needCommon);

    /**
     * Login with a saved token. The result is the same UserInfoResponse a first login returns.
     */
    @FormUrlEncoded
    @POST("gsdk/account/token_login")
    LiveData<ApiResponse<UserInfoResponse>> secondLogin(@AddCommonParam boolean needCommon, @FieldMap HashMap<String, Object> body);

    /**
     * Token login on the cn path.
     */
    @FormUrlEncoded
    @POST("gsdk/account/cn/token_login")
    LiveData<ApiResponse<UserInfoResponse>> secondLoginCn(@AddCommonParam boolean needCommon, @FieldMap HashMap<String, Object> body);

    /**
     * Create, query and change share SuccessionCodeResponse, so one handler can serve all three.
     */
    @FormUrlEncoded
    @POST("gsdk/account/succession_code/create")
    LiveData<ApiResponse<SuccessionCodeResponse>> createCode(@AddCommonParam boolean needCommon, @FieldMap Map<String, Object> body);

    @FormUrlEncoded
    @POST("gsdk/account/succession_code/query")
    LiveData<ApiResponse<SuccessionCodeResponse>> queryCode(@AddCommonParam boolean needCommon, @FieldMap Map<String, Object> body);

    @FormUrlEncoded
    @POST("gsdk/account/succession_code/change")
    LiveData<ApiResponse<SuccessionCodeResponse>> changeCode(@AddCommonParam boolean needCommon, @FieldMap Map<String, Object> body);

    /**
     * Unlike the other succession-code calls, logging in with a code yields a full
     * UserInfoResponse.
     */
    @FormUrlEncoded
    @POST("gsdk/account/succession_code/login")
    LiveData<ApiResponse<UserInfoResponse>> codeLogin(@AddCommonParam boolean needCommon, @FieldMap Map<String, Object> body);

    /**
     * A Call rather than LiveData, so nothing is sent until the caller executes or enqueues it.
     */
    @FormUrlEncoded
    @POST("gsdk/account/friend_chain_permission")
    Call<ChainPermissionResponse> hasFriendChainPermission(@AddCommonParam boolean needCommon, @FieldMap Map<String, Object> body);

    /**
     * The caller's name goes in the caller_name query parameter, the only non-common parameter of
     * this GET.
     */
    @GET("gsdk/settings")
    Call<SettingsResponse> fetchSettings(@AddCommonParam boolean needCommon, @Query("caller_name") String callerName);
}
