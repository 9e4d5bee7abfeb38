// Stand-in for ByteDance's authorization framework: its Google sign-in service (answers from ChannelSdk's settings).
package g.channel.account;

import android.app.Activity;

/**
 * Google's sign-in: the answer comes as ChannelSdk's setting for "google" says. Type 1 signs in natively when Google
 * Play services are there and else on the web (OAuth, answering with a "code"); here they never are.
 */
public class GoogleAuthService {
    boolean webSignIn;

    public AuthSession authorize(Activity activity, int type, AuthCallbackListener listener) {
        return ChannelSdk.answer(activity, "google", type == 1 && webSignIn ? "code" : "access_token", listener);
    }

    /** Forgets the Google account chosen, so the next sign-in asks again (the setting gives the account here). */
    public void googleSignOut() {
    }
}
