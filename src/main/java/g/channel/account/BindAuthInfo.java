/*
 * Pairs a login method with whether the current account has it bound; the adapter reads both
 * fields to pick each row's label.
 */
package g.channel.account;

public class BindAuthInfo {
    public LoginMethodItem loginType;
    public boolean isBind;

    public BindAuthInfo(LoginMethodItem loginType, boolean isBind) {
        this.loginType = loginType;
        this.isBind = isBind;
    }

    public BindAuthInfo() {
    }

    @Override
    public String toString() {
        return "BindAuth{" +
                "loginType=" + loginType +
                ", isBind=" + isBind +
                '}';
    }
}
