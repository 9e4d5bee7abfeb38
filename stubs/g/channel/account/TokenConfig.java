// Stand-in for ByteDance's token SDK (TTTokenManager): its configuration as read back.
package g.channel.account;

import java.util.Set;

/** The token configuration: the hosts whose requests carry the passport session, and the host the token is kept alive on. */
public interface TokenConfig {
    String getBeatHost();

    Set<String> getHostList();
}
