// Stand-in for ByteDance's authorization framework: the listener of a platform sign-in.
package g.channel.account;

import android.os.Bundle;

/** Told a platform's answer to a sign-in: its credential, or the error or cancel. */
public interface AuthCallbackListener {
    void onSuccess(Bundle data);

    void onError(AuthError error);
}
