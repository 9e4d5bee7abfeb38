// Stand-in for ByteDance's passport account SDK (BDAccount): the read side of its configuration.
package g.channel.account;

/** The passport layer's configuration as {@link AccountSdk#init} received it. */
public class SdkContext {

    public static SdkConfig getConfig() {
        return AccountSdk.getConfig();
    }
}
