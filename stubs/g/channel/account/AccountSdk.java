// Stand-in for ByteDance's passport account SDK (BDAccount): its start, which keeps the host's configuration.
package g.channel.account;

/** The passport layer's start: keeps the host's configuration for the passport calls ({@link BDAccountApi}). */
public class AccountSdk {
    private static volatile AccountConfig2 config;

    /** Keeps the configuration; called on every sign-in screen's start, the latest one stays. */
    public static void init(AccountConfig2 config) {
        AccountSdk.config = config;
    }

    static AccountConfig2 getConfig() {
        return config;
    }
}
