/*
 * Static helpers for logging and toasts in the account module. d and e write to Timber under the
 * given tag, or under the default tag when the tag is null. onSuccess and onError report an
 * authorization outcome as a toast and as a debug log under a fixed tag. The toasts use
 * appContext, so until init is called they only log.
 */
package g.channel.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import g.base.MessageToaster;

import timber.log.Timber;

public class AuthLogger {
    private static Context appContext;
    private static final String defaultTag = "account-platform";

    public static void init(Context context) {
        AuthLogger.appContext = context;
    }

    public static void d(String message) {
        d(null, message);
    }

    public static void d(String tag, String message) {
        String tagName = (tag != null ? tag : defaultTag);
        Timber.tag(tagName).d(message);
    }

    public static void e(String message) {
        e(null, message);
    }

    public static void e(String tag, String message) {
        String tagName = (tag != null ? tag : defaultTag);
        Timber.tag(tagName).e(message);
    }

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            MessageToaster.show(context, message);
        }
    }

    private static void showToastMessage(String message) {
        showToast(appContext, message);
    }

    private static void logAuthorize(String message)
    {
        Timber.tag("AuthorizeFramework").d(message);
    }
    public static void onSuccess( Bundle result) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each entry becomes key=value plus a comma, so a bundle holding a=1 and b=2 gives
        // "a=1,b=2," in the key set's order.
        for(String key : result.keySet()){
            stringBuilder.append(key + "="+result.get(key)+",");
        }
        String msg= stringBuilder.toString();
        showToastMessage(msg);
        logAuthorize(msg);
    }
    public static void onError( String result) {
        String msg= "error " +result;
        showToastMessage(msg);
        // Only the toast text carries the "error " prefix; the log gets the raw result.
        logAuthorize(result);
    }
}
