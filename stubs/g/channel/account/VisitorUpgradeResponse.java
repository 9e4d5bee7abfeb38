// Stand-in for ByteDance's passport account SDK (BDAccount): the answer of its guest-state check.
package g.channel.account;

/** The answer of {@link BDAccountApi#checkVisitorUpgrade}: whether the passport user is still a guest. */
public class VisitorUpgradeResponse extends AuthResult {
    public boolean isVisitor;
}
