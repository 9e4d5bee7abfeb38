// Stand-in for ByteDance's authorization framework: the configuration that starts its Facebook sign-in service.
package g.channel.account;

import android.content.Context;

import com.facebook.FacebookSdk;

/** Starts Facebook's sign-in service, with the Facebook SDK's automatic start and event logging as FacebookAppEvents says. */
public class FacebookSdkConfig implements ChannelSdk.Config {

    @Override
    public void start(Context context) {
        FacebookSdk.setAutoInitEnabled(FacebookAppEvents.isAutoInit);
        FacebookAppEvents.setAutoLogAppEventsEnabled(FacebookAppEvents.isEnableLogAppEvent);
        ChannelSdk.register(FacebookAuthService.class, new FacebookAuthService());
    }
}
