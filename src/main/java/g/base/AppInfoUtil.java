/*
 * Static helpers that read the host app's label and version code from PackageManager.
 */
package g.base;

import android.content.Context;
import android.content.pm.PackageManager;

/** The host application's label and version code. */
public class AppInfoUtil {

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence, so String.valueOf makes it a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is the fallback when the package is not found.
            return 0;
        }
    }
}
