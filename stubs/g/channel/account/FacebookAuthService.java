// Stand-in for ByteDance's authorization framework: its Facebook sign-in service (answers from ChannelSdk's settings).
package g.channel.account;

import android.app.Activity;

import java.util.List;

/** Facebook's sign-in: the answer comes as ChannelSdk's setting for "facebook" says; the permissions are granted. */
public class FacebookAuthService {

    public AuthSession loginWithReadPermissions(Activity activity, List<String> permissions, AuthCallbackListener listener) {
        return ChannelSdk.answer(activity, "facebook", "access_token", listener);
    }
}
