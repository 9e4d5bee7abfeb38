package g.channel.account;

public class BindAuthInfo {
    public LoginPlatform loginType;
    public boolean isBind;

    public BindAuthInfo(LoginPlatform loginType, boolean isBind) {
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
