/*
 * Sends the minors-limit setting to the SDK server and reads it back, reporting each outcome to an
 * optional IMinorsCallback. Both functions build a fresh Retrofit client for the SDK server URL,
 * pass the device unique id, and enqueue the call asynchronously, so results come through the
 * callback, not a return value. The file name annotation exposes both to Java as static methods of
 * MinorsLimitManager.
 */
@file:JvmName("MinorsLimitManager")

package g.channel.account

import com.bytedance.retrofit2.Call
import com.bytedance.ttgame.framework.module.network.IRetrofitService
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import g.base.RetrofitCallback
import g.base.RetrofitResponse

fun setMinorLimit(country: String, serverId: String, content: String, minorsCallback: IMinorsCallback?) {
    // The retrofit service must be registered; a null lookup throws before any request is sent.
    val theCall = ModuleManager.getService<IRetrofitService>(IRetrofitService::class.java)!!
        .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
        .create(MinorsLimitApi::class.java)
        .setMinorsLimit(country, GameSdkConfig.getUniqueId(), serverId, content)
    theCall.enqueue(object : RetrofitCallback<MinorsLimitResponse> {
        override fun onFailure(call: Call<MinorsLimitResponse>?, throwable: Throwable?) {
            // Transport failures report code -1 with the throwable's message, which may be null.
            minorsCallback?.onFailed(-1, throwable?.localizedMessage)
        }

        override fun onResponse(
            call: Call<MinorsLimitResponse>?,
            response: RetrofitResponse<MinorsLimitResponse>?
        ) {
            val result = response?.body()
            if (result != null && result.isSuccess) {
                minorsCallback?.onSuccess(null)
            } else {
                // A missing body or one failing isSuccess reports the server code and message,
                // falling back to -1 and "unknown message" when the body is null.
                minorsCallback?.onFailed(result?.code ?: -1, result?.message ?: "unknown message")
            }
        }
    })
}

fun getMinorLimit(country: String, serverId: String, minorsCallback: IMinorsCallback?) {
    val theCall = ModuleManager.getService<IRetrofitService>(IRetrofitService::class.java)!!
        .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
        .create(MinorsLimitApi::class.java)
        .getMinorsLimit(country, GameSdkConfig.getUniqueId(), serverId)
    theCall.enqueue(object : RetrofitCallback<MinorsLimitResponse> {
        override fun onFailure(call: Call<MinorsLimitResponse>?, throwable: Throwable?) {
            minorsCallback?.onFailed(-1, throwable?.localizedMessage)
        }

        override fun onResponse(
            call: Call<MinorsLimitResponse>?,
            response: RetrofitResponse<MinorsLimitResponse>?
        ) {
            val result = response?.body()
            if (result != null && result.isSuccess) {
                // Unlike the setter, success passes the server's data string on.
                minorsCallback?.onSuccess(result.data)
            } else {
                minorsCallback?.onFailed(result?.code ?: -1, result?.message ?: "unknown message")
            }
        }
    })
}
