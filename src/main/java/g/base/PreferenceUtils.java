package g.base;

import android.content.Context;
import android.content.SharedPreferences;

/** The login flags (auto login, first login, guest entrance, ...) kept in the module's "tt_game" preferences. */
public class PreferenceUtils {
    private static final String SP_NAME = "tt_game";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        // apply writes to disk asynchronously, yet a read right after in this process already sees
        // the value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, Context context, boolean defValue) {
        // defValue is returned when the key was never written.
        return prefs(context).getBoolean(key, defValue);
    }
}
