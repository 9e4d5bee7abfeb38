// Stand-in for ByteDance's passport account SDK (BDAccount): its start, which keeps the host's configuration.
package g.channel.account;

/** The passport layer's start: keeps the host's configuration for the passport calls ({@link BDAccountApi}). */
public class AccountSdk {
    private static volatile PassportConfig config;

    /** Keeps the configuration; called on every sign-in screen's start, the latest one stays. */
    public static void init(PassportConfig config) {
        AccountSdk.config = config;
    }

    static PassportConfig getConfig() {
        return config;
    }
}
