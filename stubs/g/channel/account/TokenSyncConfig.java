// Stand-in for ByteDance's token SDK (TTTokenManager): its configuration as built by the host.
package g.channel.account;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The token configuration as the host builds it; the first host added is the one the token is kept alive on. */
public class TokenSyncConfig implements TokenConfig {
    private final Set<String> hosts = new LinkedHashSet<>();
    long updateInterval;
    boolean tokenSign;

    public TokenSyncConfig setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
        return this;
    }

    public TokenSyncConfig setTokenSign(boolean tokenSign) {
        this.tokenSign = tokenSign;
        return this;
    }

    public TokenSyncConfig addHostList(List<String> hostList) {
        hosts.addAll(hostList);
        return this;
    }

    @Override
    public String getBeatHost() {
        return hosts.isEmpty() ? null : hosts.iterator().next();
    }

    @Override
    public Set<String> getHostList() {
        return hosts;
    }
}
