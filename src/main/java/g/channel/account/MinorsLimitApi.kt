package g.channel.account

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query

/**
 * Both calls share one path: POST writes the limit as form fields and GET reads it back through
 * the query string.
 */
interface MinorsLimitApi {
    @FormUrlEncoded
    @POST("gsdk/payment/minors")
    fun setMinorsLimit(
        @Field("country") country: String?,
        @Field("sdk_open_id") sdkOpenId: String?,
        @Field("server_id") serverId: String?,
        @Field("content") content: String?
    ): Call<MinorsLimitResponse>

    @GET("gsdk/payment/minors")
    fun getMinorsLimit(
        @Query("country") country: String,
        @Query("sdk_open_id") sdkOpenId: String,
        @Query("server_id") serverId: String,
    ): Call<MinorsLimitResponse>
}
