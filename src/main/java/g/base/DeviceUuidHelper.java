package g.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import java.util.UUID;

/** The client uuid that names the current guest (visitor) account on this device, kept in preferences. */
public class DeviceUuidHelper {
    private static final String KEY = "ttgame_client_uuid";

    private static SharedPreferences prefs() {
        return SdkCoreData.getInstance().getAppContext().getSharedPreferences("tt_game", Context.MODE_PRIVATE);
    }

    public static String generateClientUuid() {
        return UUID.randomUUID().toString();
    }

    public static void setClientUuid(String uuid) {
        prefs().edit().putString(KEY, uuid).apply();
    }

    public static String getClientUuid() {
        return prefs().getString(KEY, null);
    }
}
