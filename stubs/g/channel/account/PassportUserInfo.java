// Stand-in for ByteDance's passport account SDK (BDAccount): its user.
package g.channel.account;

import org.json.JSONObject;

import java.util.Map;

/** A passport user: uid, bound platforms by name, and the server's user data as sent. */
public interface PassportUserInfo {
    long getUserId();

    Map<String, UserBindInfo> getBindMap();

    JSONObject getRawData();
}
