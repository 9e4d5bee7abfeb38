package g.base;

import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;

/** Ends the "login in progress" state that guards against a second login panel. */
public class SdkStateUtils {

    public static void clearLoginState() {
        // Runs when a login ends, whether it succeeded or failed; otherwise the guard stays on.
        GameSdkConfig.setIsLoggingIn(false);
    }
}
