// Stand-in for the AppLog analytics SDK's TeaAgent facade (com.ss.android.common.applog, not served): the device and
// install ids, generated once per install and kept in SharedPreferences, and the passport session key.
package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import java.security.SecureRandom;

public class TeaAgent {
    private static final String SP_NAME = "applog_stats";
    private static volatile String sessionKey;

    public static String getServerDeviceId() {
        return id("device_id");
    }

    public static String getInstallId() {
        return id("install_id");
    }

    public static void setSessionKey(String key) {
        sessionKey = key;
    }

    /** The id under the key, made the first time it is asked for: a positive 64-bit number in decimal. */
    private static synchronized String id(String key) {
        Context context = SdkCoreData.getInstance().getAppContext();
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(key, null);
        if (id == null) {
            id = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
            sp.edit().putString(key, id).apply();
        }
        return id;
    }
}
