/*
 * Static helper over named SharedPreferences files. initSpManager stores a Context, and
 * getPreferences opens each file once and caches it by name. put and get choose the matching typed
 * SharedPreferences call from the value's runtime type. initSpManager must run before any put or
 * get.
 */
package g.channel.account;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SpManager {

    /**
     * Keyed by file name; one plain HashMap shared by all callers.
     */
    private static final Map<String, SharedPreferences> spCache = new HashMap<>();
    private static Context appContext;

    public static void initSpManager(Context context) {
        appContext = context;
    }

    private SpManager() {

    }

    @SuppressWarnings("all")
    private static SharedPreferences getPreferences(String spName) {
        if (appContext == null) {
            // Thrown when put or get is called before initSpManager.
            throw new IllegalArgumentException("context can not be null");
        }
        SharedPreferences preferences = spCache.get(spName);
        if (preferences == null) {
            //lazy loading
            preferences = appContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
            // memory cache
            spCache.put(spName, preferences);
        }
        return preferences;
    }

    /**
     * @param value supported types: Integer, Long, Boolean, Float, Set and String
     */
    public static <T> void put(@NonNull String spName, String key, T value) {
        // apply() runs even when the key is null or the value type is unsupported; in those cases
        // nothing is written.
        SharedPreferences.Editor editor = getPreferences(spName).edit();
        if (key != null) {
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                // The cast to Set<String> is unchecked; non-String elements are not detected here.
                editor.putStringSet(key, (Set<String>) value);
            } else if (value instanceof String) {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
    }

    /**
     * @param defValue supported types: Integer, Long, Boolean, Float, Set and String
     */
    public static <T> T get(@NonNull String spName, @NonNull String key, @NonNull T defValue) {
        // The class of defValue selects the getter, e.g. get("Login", "k", 0) reads through getInt
        // and returns 0 when "k" is absent.
        SharedPreferences preferences = getPreferences(spName);
        //弱类型检查
        try {
            // A null defValue throws here, is caught below, and null is returned.
            Class cls = defValue.getClass();
            T value = null;
            if (cls == String.class) {
                value = (T) preferences.getString(key, (String) defValue);
            } else if (cls == Integer.class) {
                value = (T) Integer.valueOf(preferences.getInt(key, (Integer) defValue));
            } else if (cls == Float.class) {
                value = (T) Float.valueOf(preferences.getFloat(key, (Float) defValue));
            } else if (cls == Long.class) {
                value = (T) Long.valueOf(preferences.getLong(key, (Long) defValue));
            } else if (cls == Boolean.class) {
                value = (T) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defValue));
            } else if (Set.class.isAssignableFrom(cls)) {
                value = (T) preferences.getStringSet(key, (Set<String>) defValue);
            } else {
                // AssertionError is an Error, not an Exception, so the catch below does not handle
                // it and it reaches the caller.
                throw new AssertionError();
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }
}
