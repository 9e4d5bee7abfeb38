// Stand-in for ByteDance's passport account SDK (BDAccount): the callback of its session switch.
package g.channel.account;

/** Told the answer of {@link BDAccountApi#switchAuth}. */
public interface AuthCallback extends ApiCallback<AuthResult> {
}
