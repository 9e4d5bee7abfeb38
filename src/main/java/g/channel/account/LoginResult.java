/*
 * Bundles a login outcome with the user data it produced, stored as given without checks.
 */
package g.channel.account;

import com.bytedance.ttgame.module.database.api.UserInfoData;

public class LoginResult {
    public LoginStatus loginStatus;
    public UserInfoData userData;

    public LoginResult(LoginStatus loginStatus, UserInfoData userData) {
        this.loginStatus = loginStatus;
        this.userData = userData;
    }
}
