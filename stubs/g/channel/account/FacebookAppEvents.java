// Stand-in for ByteDance's authorization framework: its switches of the Facebook SDK's automatic start and app-event
// logging, handed on to the real com.facebook.FacebookSdk.
package g.channel.account;

import com.facebook.FacebookSdk;

/** Whether the Facebook SDK starts and logs app events by itself; read when Facebook's sign-in starts. */
public class FacebookAppEvents {
    public static boolean isAutoInit = true;
    public static boolean isEnableLogAppEvent = true;

    /** Kept here and handed to the Facebook SDK once it runs (it takes the setting only after its start). */
    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        isEnableLogAppEvent = enabled;
        if (FacebookSdk.isInitialized()) {
            FacebookSdk.setAutoLogAppEventsEnabled(enabled);
        }
    }
}
