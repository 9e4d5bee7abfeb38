// Stand-in for ByteDance's settings SDK (com.bytedance.news.common.settings, not served by any registry): the framework
// that fetches the settings through the app's request and hands the fetched ones to the app.
package com.bytedance.news.common.settings;

import com.bytedance.news.common.settings.api.RequestService;
import com.bytedance.news.common.settings.api.Response;
import com.bytedance.news.common.settings.api.SettingsData;

public final class SettingsManager {

    /** Takes the settings of each successful request. */
    public interface SettingsUpdateListener {
        void onSettingsUpdate(SettingsData settingsData);
    }

    private static RequestService requestService;
    private static SettingsUpdateListener listener;

    private SettingsManager() {
    }

    /** The app's start: the request that fetches its settings and the listener that takes them. */
    public static synchronized void init(RequestService service, SettingsUpdateListener updateListener) {
        requestService = service;
        listener = updateListener;
    }

    /** Fetches the settings now (call off the main thread) and hands them on when the request succeeded. */
    public static synchronized void updateSettings() {
        Response response = requestService.request();
        if (response != null && response.success) {
            listener.onSettingsUpdate(response.settingsData);
        }
    }
}
