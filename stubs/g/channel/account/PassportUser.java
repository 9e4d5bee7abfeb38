// Stand-in for ByteDance's passport account SDK (BDAccount): its user as the server sends it.
package g.channel.account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A passport user read from the server's user data: {@code user_id}, {@code name}, {@code screen_name},
 * {@code avatar_url} and {@code connects} (the bound platforms: {@code platform}, {@code platform_screen_name}).
 */
public class PassportUser implements PassportUserInfo {
    public String screenName;
    private final JSONObject rawData;
    private final Map<String, UserBindInfo> bindMap = new HashMap<>();

    PassportUser(JSONObject data) {
        rawData = data;
        screenName = data.optString("screen_name");
        JSONArray connects = data.optJSONArray("connects");
        for (int i = 0; connects != null && i < connects.length(); i++) {
            JSONObject connect = connects.optJSONObject(i);
            String name = connect.optString("platform");
            bindMap.put(name, new UserBindInfo(name, connect.optString("platform_screen_name")));
        }
    }

    @Override
    public long getUserId() {
        return rawData.optLong("user_id");
    }

    @Override
    public Map<String, UserBindInfo> getBindMap() {
        return bindMap;
    }

    @Override
    public JSONObject getRawData() {
        return rawData;
    }

    public String getUserName() {
        return rawData.optString("name");
    }

    public String getAvatarUrl() {
        return rawData.optString("avatar_url");
    }
}
