package g.base;

/** The right-to-left check of {@link LanguageUtils} under the name the "more login" page uses. */
public class LocaleUtils {
    private static final LocaleUtils INSTANCE = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return INSTANCE;
    }

    public boolean isRtl(String language) {
        return LanguageUtils.getInstance().isRtl(language);
    }
}
