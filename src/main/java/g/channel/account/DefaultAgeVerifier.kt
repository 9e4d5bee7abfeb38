package g.channel.account

import android.content.Context

class DefaultAgeVerifier : AgeVerifier {

    override fun init(context: Context): Boolean {
        return true;
    }
    override fun showVerifyDialog(type: Int, callback: AgeVerifier.AgeVerifierCallback) {
    }
    override fun forceDisable(): Boolean {
        return false
    }
}
