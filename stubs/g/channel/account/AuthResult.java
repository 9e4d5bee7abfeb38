// Stand-in for ByteDance's passport account SDK (BDAccount): its base answer.
package g.channel.account;

/**
 * A passport answer: success, or the server's error ({@code error}, {@code errorMsg}); a request that did not reach
 * the server has error -12 and the network stack's own code and message as detail.
 */
public class AuthResult {
    public boolean success;
    public int error;
    public String errorMsg;
    public int mDetailErrorCode;
    public String mDetailErrorMsg;
}
