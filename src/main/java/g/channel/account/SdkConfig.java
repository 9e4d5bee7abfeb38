package g.channel.account;

import android.content.Context;

/** What the passport layer needs from its host: the passport server, the application and the network bridge. */
public interface SdkConfig {
    String host();

    Context getApplicationContext();

    AccountNetwork getNetwork();
}
