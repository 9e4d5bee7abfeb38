// Stand-in for ByteDance's authorization framework: the configuration that starts its Google sign-in service.
package g.channel.account;

import android.content.Context;

/** Starts Google's sign-in service. The app id names the app to Google; the stand-in needs none. */
public class GoogleSdkConfig implements ChannelSdk.Config {

    public GoogleSdkConfig(String googleAppId) {
    }

    @Override
    public void start(Context context) {
        ChannelSdk.register(GoogleAuthService.class, new GoogleAuthService());
    }
}
