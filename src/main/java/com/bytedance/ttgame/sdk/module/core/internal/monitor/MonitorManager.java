package com.bytedance.ttgame.sdk.module.core.internal.monitor;

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONObject;

/** Reports a monitoring "common log" (a named service and its JSON details) through the SDK's event log. */
public class MonitorManager {

    public static void monitorCommonLog(String serviceName, JSONObject logExtra) {
        SdkCoreData.getInstance().sendLog(serviceName, logExtra);
    }
}
