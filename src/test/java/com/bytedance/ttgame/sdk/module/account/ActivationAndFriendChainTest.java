/*
 * Covers two flows of the account service against a local AccountServer. In the first, the
 * activation-code panel shows an error for an unknown code, unlocks with a code the server knows,
 * and reports failure when closed. In the second, the friend-chain permission of a Facebook login
 * fails without a session, holds after a simulated Facebook sign-in, and fails with distinct codes
 * when the server's handler is altered or the server is down. Each test starts the SDK and server
 * anew and stops the server afterwards.
 */
package com.bytedance.ttgame.sdk.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport.Answer;
import com.bytedance.ttgame.sdk.module.account.api.ChainPermissionResponse;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.SdkUserInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.ActivationCodeActivity;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.server.AccountServer;

import g.channel.account.ChannelSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The activation code panel, and the friend-chain permission of a Facebook login. */
@RunWith(RobolectricTestRunner.class)
public class ActivationAndFriendChainTest {
    private AccountServer server;
    private ITTAccountService account;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        account = SdkTestSupport.account();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Initialises with a default config, asks for the panel with a role_id extra, then launches
     * the activity the game started.
     */
    private ActivityController<ActivationCodeActivity> openPanel(Answer<SdkUserInfo> answer) {
        account.init(new TTAccountConfig());
        account.openActivationCodePanel(game, Collections.singletonMap("role_id", "r1"), answer);
        return SdkTestSupport.launchStarted(game, ActivationCodeActivity.class);
    }

    /**
     * Types the code into the panel and presses confirm.
     */
    private static void enter(ActivationCodeActivity panel, String code) {
        ((EditText) panel.findViewById(R.id.et_activation_code)).setText(code);
        panel.findViewById(R.id.btn_activation_code_confirm).performClick();
    }

    @Test
    public void activationCodeUnlocksAfterAWrongOne() throws Exception {
        // This is the only code the server will accept.
        server.addActivationCode("GIFT2024");
        Answer<SdkUserInfo> answer = new Answer<>();
        ActivityController<ActivationCodeActivity> panel = openPanel(answer);
        TextView error = panel.get().findViewById(R.id.tv_activation_code_error);
        enter(panel.get(), "NOPE");
        SdkTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("activation code is invalid or used", error.getText().toString());
        // A rejected code shows the server's message in the panel and leaves the answer unset, so
        // the player can try again.
        assertFalse(answer.answered);

        enter(panel.get(), "GIFT2024");
        SdkTestSupport.waitFor(() -> panel.get().isFinishing());
        // The panel's lifecycle runs through destroy before the answer's success code is checked.
        panel.pause().stop().destroy();
        assertEquals(0, answer.success.getCode());
    }

    @Test
    public void closingThePanelFails() {
        Answer<SdkUserInfo> answer = new Answer<>();
        ActivityController<ActivationCodeActivity> panel = openPanel(answer);
        panel.get().findViewById(R.id.btn_activation_code_close).performClick();
        panel.pause().stop().destroy();
        // Closing the panel without a code reports a failure.
        assertNotNull(answer.failure);
    }

    private ChainPermissionResponse friendChain(boolean success) throws InterruptedException {
        Answer<ChainPermissionResponse> answer = new Answer<>();
        // Login type 6 is the Facebook login these tests set up with facebookPlatFormId.
        account.hasOpenFriendChainPermission(6, answer);
        SdkTestSupport.waitFor(() -> answer.answered);
        // Returns the response the caller expects; the other one may be null.
        return success ? answer.success : answer.failure;
    }

    @Test
    public void friendChainPermissionOfAFacebookLogin() throws Exception {
        TTAccountConfig config = new TTAccountConfig();
        config.facebookPlatFormId = "fb-1";
        config.facebook_friend_permission = true;
        account.init(config);
        GameSdkConfig.setAccessToken(null);
        // With no access token the permission query fails with -1001.
        assertEquals(-1001, friendChain(false).code);
        // The channel SDK is told a Facebook user is signed in, so the login activity can complete
        // without UI.
        ChannelSdk.setSignedInUser("facebook", "alice");
        Answer<TTUserInfoResult> login = new Answer<>();
        account.loginWithoutUI(game, 6, login);
        Intent started = shadowOf(game).getNextStartedActivity();
        // The login starts an activity in the game, and the test builds it by class name from that
        // Intent and runs setup so it can report back.
        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        SdkTestSupport.waitFor(() -> login.answered);
        assertNotNull("facebook login failed", login.success);

        assertTrue(friendChain(true).data.hasPermission);
        server.handle("gsdk/account/friend_chain_permission", null);
        // After server.handle is called with null for the permission path, the query fails with
        // -1.
        assertEquals(-1, friendChain(false).code);
        server.stop();
        // With the server stopped the query fails with -3000.
        assertEquals(-3000, friendChain(false).code);
    }
}
