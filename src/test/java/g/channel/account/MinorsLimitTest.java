/*
 * Tests MinorsLimitManager setting and reading a minor's spending limit against a local
 * AccountServer. A guest logs in first, so the requests carry the player's open id. answer turns
 * the callback into one string and waits for it. The tests cover a stored limit, the empty answer
 * for another server id, a server refusal and a failure after the server has stopped. tearDown
 * stops the server and clears the stored user info.
 */
package g.channel.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A minor's spending limit, stored by the server per country, open id and server id. */
@RunWith(RobolectricTestRunner.class)
public class MinorsLimitTest {
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        // a guest logs in: the limit is kept for the player's open id
        SdkTestSupport.account().init(new TTAccountConfig());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Login type 1 is the guest login. Its open id must equal GameSdkConfig's unique id, which
        // is the id the limit is stored for.
        TTUserInfoResult login = SdkTestSupport.loginWithoutUI(game, 1).success;
        assertEquals(login.data.getSdkOpenId(), GameSdkConfig.getUniqueId());
    }

    @After
    public void tearDown() {
        server.stop();
        // The user info is cleared so that the next test's guest login does not start with this
        // test's player.
        GameSdkConfig.resetUserInfo();
    }

    /** The answer as "ok:data" or "code:message". */
    private static String answer(java.util.function.Consumer<IMinorsCallback> call) throws InterruptedException {
        String[] answer = new String[1];
        call.accept(new IMinorsCallback() {
            @Override
            public void onSuccess(String data) {
                answer[0] = "ok:" + data;
            }

            @Override
            public void onFailed(int code, String message) {
                answer[0] = code + ":" + message;
            }
        });
        SdkTestSupport.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void aLimitSetIsReadBackForItsCountryAndServer() throws Exception {
        // Setting answers onSuccess with null data, hence "ok:null". Reading the same country and
        // server gives "5000" back, while s2 was never set and answers an empty string.
        assertEquals("ok:null", answer(cb -> MinorsLimitManager.setMinorLimit("JP", "s1", "5000", cb)));
        assertEquals("ok:5000", answer(cb -> MinorsLimitManager.getMinorLimit("JP", "s1", cb)));
        assertEquals("ok:", answer(cb -> MinorsLimitManager.getMinorLimit("JP", "s2", cb)));
    }

    @Test
    public void aRefusalOrNetworkFailureAnswersOnFailed() throws Exception {
        server.handle("gsdk/payment/minors", r -> {
            // The Refusal's code and message come back unchanged through onFailed, as "-5001:limit
            // service busy".
            throw new AccountServer.Refusal(-5001, "limit service busy", null);
        });
        assertEquals("-5001:limit service busy", answer(cb -> MinorsLimitManager.setMinorLimit("JP", "s1", "1", cb)));
        // With the server stopped, the get fails with code -1. Only the code part before the colon
        // is checked, not the message.
        server.stop();
        assertEquals(-1, Integer.parseInt(answer(cb -> MinorsLimitManager.getMinorLimit("JP", "s1", cb)).split(":")[0]));
    }
}
