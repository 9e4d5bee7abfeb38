/*
 * Declares a Retrofit GET on /gsdk/client-ip whose response body is parsed as
 * ServerTimestampResponse.
 */
package g.channel.account

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.GET
import com.bytedance.ttgame.sdk.module.account.agegate.ServerTimestampResponse

/**
 * 服务器时间 API
 */
interface ClientIpApi {
    @GET("/gsdk/client-ip")
    fun getServerTimestamp(
    ): Call<ServerTimestampResponse>

}
