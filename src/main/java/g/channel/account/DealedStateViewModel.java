package g.channel.account;

import androidx.lifecycle.ViewModel;

public class DealedStateViewModel extends ViewModel {
    private boolean dealed;

    public boolean isDealed() {
        return dealed;
    }

    public void setDealed(boolean dealed) {
        this.dealed = dealed;
    }
}
