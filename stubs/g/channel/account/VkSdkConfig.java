// Stand-in for ByteDance's authorization framework: the configuration that starts its VK sign-in service.
package g.channel.account;

import android.content.Context;

/** Starts VK's sign-in service. */
public class VkSdkConfig implements ChannelSdk.Config {

    @Override
    public void start(Context context) {
        ChannelSdk.register(VkAuthService.class, new VkAuthService());
    }
}
