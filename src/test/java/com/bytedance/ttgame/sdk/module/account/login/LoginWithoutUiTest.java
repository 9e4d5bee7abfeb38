/*
 * Checks logins the game makes without the panel. Every login goes through login, which calls
 * createVisitor or loginWithoutUI, starts the LoginActivity the call asked for and waits for an
 * answer that must be a success. setUp starts the fake server, clears the cached user and sets
 * only a Facebook id. The Facebook test also checks auto-login afterwards, and the last test
 * switches the Facebook SDK's auto-init both ways through the service.
 */
package com.bytedance.ttgame.sdk.module.account.login;

import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.account;
import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.launchStarted;
import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.sdk.module.account.SdkTestSupport;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport.Answer;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.server.AccountServer;
import com.facebook.FacebookSdk;

import g.channel.account.ChannelSdk;
import g.channel.account.LoginResultHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game logs in without the panel (guest, new guest, a platform) and sets Facebook's auto-init. */
@RunWith(RobolectricTestRunner.class)
public class LoginWithoutUiTest {
    private AccountServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        // The cached user is static, so it is cleared to keep an earlier test's login from
        // carrying into this one.
        LoginResultHandler.getInstance().setTTUserInfo(null);
        TTAccountConfig config = new TTAccountConfig();
        config.facebookPlatFormId = "fb-1";
        account().init(config);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * When create is true the type is ignored and createVisitor is called; either way a failure
     * answer fails the test at the assertion.
     */
    private TTUserInfoResult login(int type, boolean create) throws Exception {
        Answer<TTUserInfoResult> answer = new Answer<>();
        if (create) {
            account().createVisitor(game, answer);
        } else {
            account().loginWithoutUI(game, type, answer);
        }
        launchStarted(game, LoginActivity.class);
        waitFor(() -> answer.answered);
        assertNotNull(answer.success);
        return answer.success;
    }

    @Test
    public void guestThenNewGuest() throws Exception {
        // A repeated guest login returns the same id, while createVisitor makes a new one that
        // becomes the current user.
        long guest = login(1, false).data.getUserId();
        assertEquals(guest, login(1, false).data.getUserId());
        long created = login(1, true).data.getUserId();
        assertNotEquals(guest, created);
        assertEquals(created, account().getUserInfo().getUserId());
    }

    @Test
    public void facebookWithoutUi() throws Exception {
        ChannelSdk.setSignedInUser("facebook", "fb-user-1");
        TTUserInfoResult first = login(6, false);
        // The result carries the requested type; a second login with the same signed-in user
        // returns the same id, and auto-login is on afterwards.
        assertEquals(6, first.data.getUserType());
        assertEquals(first.data.getUserId(), login(6, false).data.getUserId());
        assertTrue(account().isAutoLogin());
    }

    @Test
    public void facebookAutoInitFollowsConsent() {
        // Checking both directions shows the call writes the value it is given rather than only
        // switching it on.
        account().setupFacebookAutoEnabled(false);
        assertFalse(FacebookSdk.getAutoInitEnabled());
        account().setupFacebookAutoEnabled(true);
        assertTrue(FacebookSdk.getAutoInitEnabled());
    }
}
