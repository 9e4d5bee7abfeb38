package g.base;

/** The certificate-date check of {@link CertDateUtils} under the name the login result handler uses. */
public class StringUtils {

    public static boolean isCertDateInvalid(String message) {
        return CertDateUtils.isCertDateInvalid(message);
    }
}
