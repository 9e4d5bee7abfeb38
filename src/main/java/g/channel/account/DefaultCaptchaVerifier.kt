/*
 * A no-op CaptchaVerifier: init reports success, showVerifyDialog does nothing and never invokes
 * the callback, forceDisable returns false.
 */
package g.channel.account

import android.content.Context

class DefaultCaptchaVerifier : CaptchaVerifier {

    override fun init(context: Context): Boolean {
        return true;
    }
    override fun showVerifyDialog(type: Int, callback: CaptchaVerifier.CaptchaVerifierCallback) {
    }
    override fun forceDisable(): Boolean {
        return false
    }
}
