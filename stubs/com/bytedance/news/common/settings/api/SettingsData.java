// Stand-in for ByteDance's settings SDK (com.bytedance.news.common.settings, not served by any registry): the fetched
// app and user settings.
package com.bytedance.news.common.settings.api;

import org.json.JSONObject;

public class SettingsData {
    public final JSONObject appSettings;
    public final JSONObject userSettings;

    public SettingsData(JSONObject appSettings, JSONObject userSettings) {
        this.appSettings = appSettings;
        this.userSettings = userSettings;
    }
}
