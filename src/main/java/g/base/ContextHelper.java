package g.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Makes a context's resources follow the current default locale before SDK UI is built from it. */
public class ContextHelper {

    public static Context prepare(Context context) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        if (!Locale.getDefault().equals(config.locale)) {
            config.setLocale(Locale.getDefault());
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context;
    }
}
