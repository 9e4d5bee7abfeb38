package g.channel.account;

import java.util.regex.Pattern;

/** Checks a whole string against a regular expression (used for the succession code's format). */
public final class StringVerifier {

    private StringVerifier() {
    }

    public static boolean verifyStringFormat(String regex, String input) {
        return input != null && Pattern.matches(regex, input);
    }
}
