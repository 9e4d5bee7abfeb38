/*
 * Holds the account and pay sections of a config, which Gson fills from the JSON keys account and
 * pay.
 */
package g.channel.account

import com.bytedance.ttgame.module.pay.api.PayConfig
import com.bytedance.ttgame.sdk.module.account.AccountConfig
import com.google.gson.annotations.SerializedName

data class ToutiaoConfig(
    @SerializedName("account")
    val account: AccountConfig,
    @SerializedName("pay")
    val pay: PayConfig
)
