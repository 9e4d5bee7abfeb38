// Stand-in for ByteDance's authorization framework: the configuration of Google's web (OAuth) sign-in.
package g.channel.account;

import android.content.Context;
import android.text.TextUtils;

/** Gives Google's sign-in service its web sign-in, for when Google Play services are missing (always, here). */
public class GoogleOAuthConfig implements ChannelSdk.Config {
    private final String clientId;

    /** The endpoints are Google's; the stand-in answers itself and only needs to know a web client is configured. */
    public GoogleOAuthConfig(String authorizationEndpoint, String tokenEndpoint, String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void start(Context context) {
        ChannelSdk.register(GoogleAuthService.class, new GoogleAuthService());
        ChannelSdk.getService(GoogleAuthService.class).webSignIn = !TextUtils.isEmpty(clientId);
    }
}
