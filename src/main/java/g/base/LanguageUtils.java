package g.base;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/** Tells whether a language is written right to left, to mirror arrows and popups. */
public class LanguageUtils {
    private static final LanguageUtils INSTANCE = new LanguageUtils();

    public static LanguageUtils getInstance() {
        return INSTANCE;
    }

    public boolean isRtl(String language) {
        // A null or empty language gives false without building a Locale.
        return !TextUtils.isEmpty(language)
                && TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL;
    }
}
