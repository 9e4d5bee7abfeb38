// Stand-in for ByteDance's passport account SDK (BDAccount): the answer of its logout.
package g.channel.account;

/** The answer of {@link BDAccountApi#logout}: {@code success} when the server ended the session. */
public class LogoutResponse extends AuthResult {
}
