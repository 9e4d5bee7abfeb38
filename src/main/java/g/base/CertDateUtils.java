package g.base;

import java.util.Locale;

/** Recognises a TLS failure caused by a certificate out of its validity dates, that is a wrong device clock. */
public class CertDateUtils {
    private static final String[] SIGNS = {
            "certificateexpired", "certificatenotyetvalid", "timestamp check failed", "validity check failed",
            "certificate expired", "not valid until"};

    public static boolean isCertDateInvalid(String message) {
        if (message == null) {
            return false;
        }
        String lower = message.toLowerCase(Locale.ROOT);
        for (String sign : SIGNS) {
            if (lower.contains(sign)) {
                return true;
            }
        }
        return false;
    }
}
