// Stand-in for ByteDance's authorization framework: a platform's failed sign-in.
package g.channel.account;

/** A platform's failed sign-in: the platform's error code and message, and whether the player cancelled it. */
public class AuthError {
    public final String platformErrorCode;
    public final String platformErrorMsg;
    public final boolean isCancel;

    AuthError(String platformErrorCode, String platformErrorMsg, boolean isCancel) {
        this.platformErrorCode = platformErrorCode;
        this.platformErrorMsg = platformErrorMsg;
        this.isCancel = isCancel;
    }
}
