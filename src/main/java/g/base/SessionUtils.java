package g.base;

/** Clears the login session state before a new login starts; the work is {@link SdkStateUtils#clearLoginState()}. */
public class SessionUtils {

    public static void clear() {
        SdkStateUtils.clearLoginState();
    }
}
