package g.base;

/** Recognises the network errors the passport layer maps to an error code: the certificate-date failure. */
public class ErrorMessageUtils {

    public static boolean isKnownError(String message) {
        return CertDateUtils.isCertDateInvalid(message);
    }
}
