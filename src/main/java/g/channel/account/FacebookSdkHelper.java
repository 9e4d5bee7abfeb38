/*
 * Turns Facebook SDK auto initialization on or off from the user's policy choice, and leaves it
 * untouched when no choice is given.
 */
package g.channel.account;

import com.facebook.FacebookSdk;

import timber.log.Timber;

public class FacebookSdkHelper {
    private static final String TAG = "FacebookSdkHelper";

    /**
     * 根据延迟设置处理是否开启 FB 自动初始化；
     *
     * @param isAcceptPolicy 是否同意接受 FB 协议设置；
     */
    public static void handleFacebookDelaySettings(Boolean isAcceptPolicy) {
        Timber.tag(TAG).d("handleFacebookDelaySettings -> start handle facebook delay settings");

        // null 则不主动控制 FB 的自动初始化行为；
        if (isAcceptPolicy == null) {
            Timber.tag(TAG).d("handleFacebookDelaySettings -> isAcceptPolicy is null, return");
            return;
        }

        // Unboxing is safe here because a null value has already returned above.
        if (isAcceptPolicy) {
            Timber.tag(TAG).d("handleFacebookDelaySettings -> isAcceptPolicy is true, open auto initialize function");
            // On acceptance, automatic app event logging is turned off while auto initialization
            // is turned on.
            FacebookAppEvents.setAutoLogAppEventsEnabled(false);
            FacebookSdk.setAutoInitEnabled(true);
        } else {
            Timber.tag(TAG).d("handleFacebookDelaySettings -> isAcceptPolicy is false, close auto initialize function at next launch");
            FacebookSdk.setAutoInitEnabled(false);
        }
    }
}
