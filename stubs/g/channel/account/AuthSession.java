// Stand-in for ByteDance's authorization framework: a sign-in under way.
package g.channel.account;

import android.content.Intent;

/** A sign-in under way; the activity result of the platform's screen is handed to it. */
public interface AuthSession {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
