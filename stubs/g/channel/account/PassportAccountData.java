// Stand-in for ByteDance's passport account SDK (BDAccount): its saved sign-in state.
package g.channel.account;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Passport's saved sign-in state (preferences "passport_account"): whether a user is signed in, which one, and the
 * session of each passport user signed in on this device, so that switching back to one needs no new sign-in.
 */
public class PassportAccountData {
    private final SharedPreferences prefs;
    private final Map<String, String> sessions = new HashMap<>();
    private boolean login;
    private long userId;

    PassportAccountData(Context context) {
        prefs = context.getSharedPreferences("passport_account", Context.MODE_PRIVATE);
        login = prefs.getBoolean("is_login", false);
        userId = prefs.getLong("user_id", 0);
        try {
            JSONObject saved = new JSONObject(prefs.getString("sessions", "{}"));
            for (Iterator<String> uids = saved.keys(); uids.hasNext(); ) {
                String uid = uids.next();
                sessions.put(uid, saved.getString(uid));
            }
        } catch (JSONException e) {
            sessions.clear();
        }
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void saveData() {
        prefs.edit().putBoolean("is_login", login).putLong("user_id", userId)
                .putString("sessions", new JSONObject(sessions).toString()).apply();
    }

    /** The session kept for a passport user, or null. */
    String session(long uid) {
        return sessions.get(String.valueOf(uid));
    }

    /** The session of the user signed in now, or null. */
    String session() {
        return login ? session(userId) : null;
    }

    /** A passport user signed in (or was switched to) with this session; without multi-login the others are dropped. */
    void signIn(long uid, String session, boolean multiLogin) {
        if (!multiLogin) {
            sessions.clear();
        }
        sessions.put(String.valueOf(uid), session);
        userId = uid;
        login = true;
        saveData();
    }

    /** The user signed in now logged out: its session is dropped. */
    void signOut() {
        sessions.remove(String.valueOf(userId));
        userId = 0;
        login = false;
        saveData();
    }
}
