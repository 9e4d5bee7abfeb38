package g.channel.account;

import android.os.Bundle;

/** Uploads the outcome of one self-diagnosis action of an SDK (action id, error code and message, extras). */
public interface CloudReporter {
    void uploadAction(String actionId, int errorCode, String errorMsg, Bundle extra);
}
