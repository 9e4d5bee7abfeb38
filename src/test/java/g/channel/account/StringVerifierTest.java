/*
 * Plain JUnit tests of StringVerifier.verifyStringFormat with the succession-code pattern. Codes
 * of 8 to 20 letters or digits that mix at least two character classes pass. Codes of a single
 * class, codes with other characters, codes of 6 or 21 characters, and null fail.
 */
package g.channel.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringVerifierTest {

    /** The succession-code rule of LoginWithoutUiManager: 8-20 letters or digits of at least two classes. */
    private static final String SUCCESSION_CODE = "(((?=.*[A-Z])(?=.*[a-z]))|((?=.*[a-z])(?=.*[A-Z]))|((?=.*[A-Z])(?=.*[0-9]))|((?=.*[0-9])(?=.*[A-Z]))|"
            + "((?=.*[a-z])(?=.*[0-9]))|((?=.*[0-9])(?=.*[a-z]))|((?=.*[A-Z])(?=.*[a-z])(?=[0-9]))|"
            + "((?=.*[A-Z])(?=.*[0-9])(?=[a-z]))|((?=.*[a-z])(?=.*[A-Z])(?=[0-9]))|"
            + "((?=.*[a-z])(?=.*[0-9])(?=[A-Z]))|((?=.*[0-9])(?=.*[A-Z])(?=[a-z]))|"
            + "((?=.*[0-9])(?=.*[a-z])(?=[A-Z])))^[a-zA-Z0-9]{8,20}$";

    @Test
    public void codesOfTwoCharacterClassesPass() {
        assertTrue(StringVerifier.verifyStringFormat(SUCCESSION_CODE, "abcd1234"));
        assertTrue(StringVerifier.verifyStringFormat(SUCCESSION_CODE, "ABCDefgh"));
        // This code has exactly 20 characters, digits plus one capital, so the upper length bound
        // counts as allowed.
        assertTrue(StringVerifier.verifyStringFormat(SUCCESSION_CODE, "2345678901234567890A"));
    }

    @Test
    public void oneClassOtherSignsAndWrongLengthsFail() {
        assertFalse(StringVerifier.verifyStringFormat(SUCCESSION_CODE, "abcdefgh"));
        assertFalse(StringVerifier.verifyStringFormat(SUCCESSION_CODE, "12345678"));
        // The hyphen is outside [a-zA-Z0-9], so the anchored part fails even though letters and
        // digits are both present.
        assertFalse(StringVerifier.verifyStringFormat(SUCCESSION_CODE, "abcd-1234"));
        // Six characters fall below the minimum of 8.
        assertFalse(StringVerifier.verifyStringFormat(SUCCESSION_CODE, "abc123"));
        // 21 characters are one over the maximum of 20.
        assertFalse(StringVerifier.verifyStringFormat(SUCCESSION_CODE, "abcd1234abcd1234abcd1"));
        // A null input gives false and does not throw.
        assertFalse(StringVerifier.verifyStringFormat(SUCCESSION_CODE, null));
    }
}
