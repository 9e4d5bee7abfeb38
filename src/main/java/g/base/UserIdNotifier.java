package g.base;

/** Tells the SDK that the current user id changed; the work is {@link HeaderHelper#refreshHeaders()}. */
public class UserIdNotifier {

    public static void notifyUserIdChanged() {
        HeaderHelper.refreshHeaders();
    }
}
