package com.bytedance.ttgame.module.cloud;

import com.bytedance.ttgame.module.cloud.api.ICloudService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud-config module: keeps the account settings JSON that the settings framework hands over
 * (what {@code AccountSettingsRequestServiceImpl} fetched) and reads the typed values from it.
 */
public class CloudService implements ICloudService {
    private volatile JSONObject settings = new JSONObject();

    /** Takes the settings JSON of the latest settings request. */
    public void update(JSONObject settingsData) {
        settings = settingsData == null ? new JSONObject() : settingsData;
    }

    @Override
    public Object fetchValue(String key) {
        JSONObject s = settings;
        switch (key) {
            case "logo_url":
                return s.optString(key, null);
            case "login_list":
                JSONArray array = s.optJSONArray(key);
                if (array == null) {
                    return null;
                }
                List<Integer> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optInt(i));
                }
                return list;
            case "is_can_unbind":
                return s.optBoolean(key, false);
            case "bind_limit":
            case "age_limit":
            case "gate_type":
            case "gate_cd":
                return s.optInt(key, 0);
            default:
                return s.opt(key);
        }
    }

    @Override
    public String userProtocolUrl() {
        return settings.optString("user_protocol_url", null);
    }

    @Override
    public String privatePolicyUrl() {
        return settings.optString("private_policy_url", null);
    }
}
