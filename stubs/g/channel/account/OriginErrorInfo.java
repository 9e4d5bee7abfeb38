// Stand-in for ByteDance's passport account SDK (BDAccount): the answer of its third-party sign-in.
package g.channel.account;

/** The answer of {@link BDAccountApi#ssoLogin}: the passport user signed in, or the errors. */
public class OriginErrorInfo extends AuthResult {
    public PassportUserInfo userInfo;
}
