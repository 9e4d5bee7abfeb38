/*
 * One boolean flag, false until set, kept in ViewModel state across configuration changes.
 */
package g.channel.account;

import androidx.lifecycle.ViewModel;

public class HandledStateViewModel extends ViewModel {
    private boolean handled;

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
