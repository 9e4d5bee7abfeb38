// Stand-in for ByteDance's authorization framework: its VK's sign-in service (answers from ChannelSdk's settings).
package g.channel.account;

import android.app.Activity;

/** VK's sign-in: the answer comes as ChannelSdk's setting for "vk" says. */
public class VkAuthService {

    public AuthSession authorize(Activity activity, AuthCallbackListener listener) {
        return ChannelSdk.answer(activity, "vk", "access_token", listener);
    }
}
