// Stand-in for ByteDance's authorization framework: the configuration that starts its Line sign-in service.
package g.channel.account;

import android.content.Context;

/** Starts Line's sign-in service. The channel id names the app to Line; the stand-in needs none. */
public class LineSdkConfig implements ChannelSdk.Config {

    public LineSdkConfig(String channelId) {
    }

    @Override
    public void start(Context context) {
        ChannelSdk.register(LineAuthService.class, new LineAuthService());
    }
}
