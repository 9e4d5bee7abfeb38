package g.channel.account;

import org.json.JSONObject;

/** The passport layer's sink into the host's event log. */
public interface AccountMonitor {
    void onEvent(String key, JSONObject obj);

    /** Told who is signed in after every passport sign-in or switch: the passport uid and its session key. */
    void setAppLogInfo(long userId, String deviceId);
}
