// Stand-in for ByteDance's token SDK (TTTokenManager): puts the passport session (x-tt-token) on the requests that
// the host's HTTP client sends to the configured hosts.
package g.channel.account;

import android.content.Context;
import android.net.Uri;

import java.util.Collections;
import java.util.Map;

/**
 * Token sync: once started, every request to one of the configured hosts carries the session of the passport user
 * signed in now in the header {@code X-Tt-Token}, so that the account server knows who signed in through passport.
 * The HTTP client asks {@link #addRequestHeader} for the headers of each request.
 */
public class TokenSyncManager {
    private static volatile TokenSyncConfig config;
    private static volatile Context context;

    public static void initialize(Context context, TokenSyncConfig config) {
        TokenSyncManager.context = context.getApplicationContext();
        TokenSyncManager.config = config;
    }

    /** The token headers of a request to url: the passport session when url's host is configured and one is signed in. */
    public static Map<String, String> addRequestHeader(String url) {
        TokenSyncConfig current = config;
        if (current == null || !current.getHostList().contains(Uri.parse(url).getHost())) {
            return Collections.emptyMap();
        }
        String session = AccountApiFactory.instance(context).session();
        return session == null ? Collections.emptyMap() : Collections.singletonMap(BDAccountApi.TOKEN_HEADER, session);
    }
}
