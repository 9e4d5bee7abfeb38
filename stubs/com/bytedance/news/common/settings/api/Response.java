// Stand-in for ByteDance's settings SDK (com.bytedance.news.common.settings, not served by any registry): the answer
// of a settings request.
package com.bytedance.news.common.settings.api;

import org.json.JSONObject;

public class Response {
    public boolean success;
    public SettingsData settingsData;
    public JSONObject vidInfo;
}
