/*
 * Returns a CloudReporter lambda that captures the given config. Each action becomes one JSON
 * event holding the SDK name and version, action id, error code and message, plus every extra as a
 * string. The event is passed to SdkCoreData's sendLog under the name sdk_self_check, and only a
 * debug config also logs it locally.
 */
package g.channel.account;

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/** Gives the {@link CloudReporter} of an SDK: its actions go to the host's event log as "sdk_self_check" events. */
public class CloudReporterFactory {

    public static CloudReporter getCloudInstance(ReporterConfig config) {
        return (actionId, errorCode, errorMsg, extra) -> {
            JSONObject event = new JSONObject();
            try {
                event.put("sdk_name", config.sdkName).put("sdk_version", config.sdkVersion).put("action_id", actionId)
                        .put("error_code", errorCode).put("error_msg", errorMsg);
                if (extra != null) {
                    for (String key : extra.keySet()) {
                        // Each extra is stringified with String.valueOf, so a null value becomes
                        // "null". An extra whose key matches a fixed field, such as error_code,
                        // overwrites that field because it is put afterwards.
                        event.put(key, String.valueOf(extra.get(key)));
                    }
                }
            } catch (JSONException e) {
                // A JSON error is only logged. The event is still sent, holding whatever fields
                // were put before the failure.
                Timber.tag("CloudReporter").e(e);
            }
            if (config.debug) {
                Timber.tag("CloudReporter").d("%s", event);
            }
            SdkCoreData.getInstance().sendLog("sdk_self_check", event);
        };
    }
}
