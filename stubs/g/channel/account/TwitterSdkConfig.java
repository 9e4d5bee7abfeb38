// Stand-in for ByteDance's authorization framework: the configuration that starts its Twitter sign-in service.
package g.channel.account;

import android.content.Context;

/** Starts Twitter's sign-in service. The consumer key and secret name the app to Twitter; the stand-in needs none. */
public class TwitterSdkConfig implements ChannelSdk.Config {

    public TwitterSdkConfig(String consumerKey, String consumerSecret) {
    }

    @Override
    public void start(Context context) {
        ChannelSdk.register(TwitterAuthService.class, new TwitterAuthService());
    }
}
