package g.base;

/** The right-to-left check of {@link LanguageUtils} under the name the switch-account popup uses. */
public class LanguageHelper {
    private static final LanguageHelper INSTANCE = new LanguageHelper();

    public static LanguageHelper getInstance() {
        return INSTANCE;
    }

    /** True for a right-to-left language: the popup is then placed with an absolute LEFT gravity. */
    public boolean isSupported(String language) {
        return LanguageUtils.getInstance().isRtl(language);
    }
}
