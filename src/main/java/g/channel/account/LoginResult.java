package g.channel.account;

import android.service.autofill.UserData;

public class LoginResult {
    public LoginStatus loginStatus;
    public UserData userData;

    public LoginResult(LoginStatus loginStatus, UserData userData) {
        this.loginStatus = loginStatus;
        this.userData = userData;
    }
}
