// Stand-in for ByteDance's passport account SDK (BDAccount): where its API is had.
package g.channel.account;

/** Gives the passport API. It works with the configuration of {@link AccountSdk#init}, not with the caller. */
public class BDAccountFactory {
    private static final BDAccountApi API = new BDAccountApi();

    /** @param caller a Context or a screen hosting the call; nothing of it is kept */
    public static BDAccountApi createBDAccountApi(Object caller) {
        return API;
    }
}
