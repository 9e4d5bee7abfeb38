/*
 * Holds a minors-limit server reply mapped by Gson; success requires code 0 together with the
 * exact message "success".
 */
package g.channel.account

import com.google.gson.annotations.SerializedName

data class MinorsLimitResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: String
) {
    val isSuccess: Boolean
        get() {
            return code == 0 && message == "success"
        }
}
