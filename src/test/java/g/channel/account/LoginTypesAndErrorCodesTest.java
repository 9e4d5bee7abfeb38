/*
 * Checks two things after an SDK init. The first is the list of login buttons UserTypeUtils builds
 * from the configured sort order and platform ids. The second is how ErrorCodeManager splits a
 * platform's error JSON into OriginErrorCodes and maps an error code to a GSDK code.
 */
package g.channel.account;

import static org.junit.Assert.assertEquals;

import com.bytedance.ttgame.sdk.module.account.SdkTestSupport;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The login buttons the game's configuration gives, and the mapping of a platform's error codes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTypesAndErrorCodesTest {

    @Test
    public void loginTypesFollowTheSortOfConfiguredPlatforms() throws Exception {
        // Only the first test needs the server. Stopping it in finally keeps a failed assertion
        // from leaving it running.
        AccountServer server = SdkTestSupport.startSdk();
        try {
            TTAccountConfig config = new TTAccountConfig();
            config.facebookPlatFormId = "fb-1";
            config.googlePlatFormId = "g-1";
            // The result keeps this order: "google" becomes LoginMethodItem.Gmail and comes before
            // Facebook.
            config.sort = new ArrayList<>(Arrays.asList("google", "line", "facebook"));
            SdkTestSupport.account().init(config);
            // line has no platform id: its button is left out
            assertEquals(Arrays.asList(LoginMethodItem.Gmail, LoginMethodItem.Facebook),
                    UserTypeUtils.getLoginTypes(PlatformConfig.INSTANCE.sort));
        } finally {
            server.stop();
        }
    }

    @Test
    public void originErrorCodesSplitAndMapToGsdkCodes() {
        ErrorCodeManager.OriginErrorCodes codes = ErrorCodeManager.splitOriginErrorCodes(
                "{\"error\":1902,\"errorMsg\":\"m\",\"detailErrorCode\":7,\"detailErrorMsg\":\"d\"}");
        // The comparison relies on OriginErrorCodes being equal field by field, here 1902, "m", 7
        // and "d".
        assertEquals(new ErrorCodeManager.OriginErrorCodes(1902, "m", 7, "d"), codes);
        // what LoginActivity gets as "originErrors" from a cancel (the platform's name) is no code
        assertEquals(ErrorCodeManager.CODE_SPLIT_FAIL, ErrorCodeManager.splitOriginErrorCodes("Facebook").getError());
        // Three sample mappings are pinned: 1902 to -100113, -1011 to -100127 and 12 to -100199.
        assertEquals(-100113, ErrorCodeManager.getAuthLoginErrorGCode(codes.getError()));
        assertEquals(-100127, ErrorCodeManager.getAuthLoginErrorGCode(-1011));
        assertEquals(-100199, ErrorCodeManager.getAuthLoginErrorGCode(12));
    }
}
