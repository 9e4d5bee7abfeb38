package g.channel.account;

import android.content.Context;

/** The passport layer's human-verification (captcha) hook. */
public interface AgeVerifier {
    boolean init(Context context);

    void showVerifyDialog(int type, AgeVerifierCallback callback);

    boolean forceDisable();

    /** Told the outcome of a verification; no member is called in this module. */
    interface AgeVerifierCallback {
    }
}
