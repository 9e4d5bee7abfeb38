package g.base;

import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.ss.android.common.applog.AppLog;

/** Hands the current user id (0 when nobody is logged in) to the analytics SDK, which tags its headers and events with it. */
public class HeaderHelper {

    public static void refreshHeaders() {
        // Reads the id at call time, so it must be called again after each login or logout.
        AppLog.setUserId(GameSdkConfig.getUserId());
    }
}
