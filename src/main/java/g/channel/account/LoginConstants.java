/*
 * String constants grouped under Keys: a name and a protocol-agreement key.
 */
package g.channel.account;

public class LoginConstants {
    public interface Keys {
        String NAME = "Login";

        String KEY_CB_AGREE_PROTOCOL = "key_cb_agree_protocol";
    }
}
