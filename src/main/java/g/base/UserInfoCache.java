package g.base;

/** Refreshes what is kept of the current user after it changed; the work is {@link HeaderHelper#refreshHeaders()}. */
public class UserInfoCache {

    public static void refresh() {
        HeaderHelper.refreshHeaders();
    }
}
