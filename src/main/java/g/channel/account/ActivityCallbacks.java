package g.channel.account;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/** The hooks that EmptyActivity runs: it starts an activity for result (or asks a permission) and hands the answer back. */
public final class ActivityCallbacks {
    private ActivityCallbacks() {
    }

    /** Starts an activity for result from the given activity and receives its result. */
    public interface ActivityResultHandler {
        void doStartActivityForResult(Activity activity, Serializable customData);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Asks a permission from the given activity and receives the answer. */
    public interface PermissionRequestHandler {
        void requestPermission(Activity activity);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
