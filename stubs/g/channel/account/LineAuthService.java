// Stand-in for ByteDance's authorization framework: its Line's sign-in service (answers from ChannelSdk's settings).
package g.channel.account;

import android.app.Activity;

/** Line's sign-in: the answer comes as ChannelSdk's setting for "line" says. */
public class LineAuthService {

    public AuthSession authorize(Activity activity, AuthCallbackListener listener) {
        return ChannelSdk.answer(activity, "line", "access_token", listener);
    }
}
