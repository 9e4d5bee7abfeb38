/*
 * Holds one flag saying whether the third-party bind flow is active; it starts false.
 */
package g.channel.account;

import androidx.lifecycle.ViewModel;

public class BindThreeAuthViewModel extends ViewModel {
    private boolean inBindThreeAuth; //是否是绑定第三方流程

    public boolean isInBindThreeAuth() {
        return inBindThreeAuth;
    }

    public void setInBindThreeAuth(boolean inBindThreeAuth) {
        this.inBindThreeAuth = inBindThreeAuth;
    }
}
