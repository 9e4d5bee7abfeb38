// Stand-in for ByteDance's authorization framework: its Twitter's sign-in service (answers from ChannelSdk's settings).
package g.channel.account;

import android.app.Activity;

/** Twitter's sign-in: the answer comes as ChannelSdk's setting for "twitter" says. */
public class TwitterAuthService {

    public AuthSession authorize(Activity activity, AuthCallbackListener listener) {
        return ChannelSdk.answer(activity, "twitter", "access_token", listener);
    }
}
