/*
 * Checks SpManager after it is initialised with the application. A boolean stored under "Login"
 * comes back as stored, and reading the same key with a String default gives that default and does
 * not fail.
 */
package g.channel.account;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpManagerTest {

    @Before
    public void setUp() {
        SpManager.initSpManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedValueComesBackAndAWrongTypeGivesTheDefault() {
        SpManager.put("Login", "key_cb_agree_protocol", true);
        assertEquals(true, SpManager.get("Login", "key_cb_agree_protocol", false));
        // The default's type decides how the value is read. The stored value is a boolean, not a
        // String, so "none" comes back.
        assertEquals("none", SpManager.get("Login", "key_cb_agree_protocol", "none"));
    }
}
