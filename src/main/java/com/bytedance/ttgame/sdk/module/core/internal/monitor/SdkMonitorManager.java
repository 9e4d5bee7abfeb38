package com.bytedance.ttgame.sdk.module.core.internal.monitor;

import org.json.JSONObject;

/** The SDK-level monitor; reports through {@link MonitorManager}. */
public class SdkMonitorManager {

    public static void monitorCommonLog(String serviceName, JSONObject logExtra) {
        MonitorManager.monitorCommonLog(serviceName, logExtra);
    }
}
