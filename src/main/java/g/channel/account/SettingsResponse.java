/*
 * Gson model for a settings reply: a message plus maps of settings and vid_info values.
 */
package g.channel.account;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SettingsResponse {
    @SerializedName("data")
    public SettingsData data;

    @SerializedName("message")
    public String message;

    /**
     * The match ignores case, so "Success" passes, and a null message gives false.
     */
    public boolean isSuccess() {
        return "success".equalsIgnoreCase(message);
    }


    public static class SettingsData {
        @SerializedName("settings")
        public Map<String, Object> settings;
        @SerializedName("vid_info")
        public Map<String, Object> vidInfos;

    }

}
