package g.channel.account;

import android.content.Context;

/** The passport layer's human-verification (captcha) hook. */
public interface CaptchaVerifier {
    /**
     * Gets a context to set up with; the result tells whether set-up succeeded.
     */
    boolean init(Context context);

    void showVerifyDialog(int type, CaptchaVerifierCallback callback);

    boolean forceDisable();

    /** Told the outcome of a verification; no member is called in this module. */
    interface CaptchaVerifierCallback {
    }
}
