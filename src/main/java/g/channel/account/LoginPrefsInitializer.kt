package g.channel.account

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData

/**
 * Serves as the lazy initializer for the login preferences, opening the private "tt_game" file
 * from the SDK application context.
 */
internal object LoginPrefsInitializer : Function0<SharedPreferences> {
    private const val LOGIN_SP = "tt_game"

    override fun invoke(): SharedPreferences {
        return SdkCoreData.getInstance().appContext.getSharedPreferences(LOGIN_SP, Context.MODE_PRIVATE)
    }
}
