package com.bytedance.ttgame.sdk.module.account.accountmanage;

import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.launchStarted;
import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.cloud.CloudService;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport.Answer;
import com.bytedance.ttgame.sdk.module.account.accountmanage.ui.AccountManagementActivity;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.server.AccountServer;

import g.channel.account.ChannelSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** G8–G10: bind, unbind and force-rebind without UI, through the registered service. */
@RunWith(RobolectricTestRunner.class)
public class BindWithoutUiTest {
    private AccountServer server;
    private ITTAccountService account;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        account = SdkTestSupport.account();
        TTAccountConfig config = new TTAccountConfig();
        config.facebookPlatFormId = "fb-1";
        config.googlePlatFormId = "g-1";
        config.sort = Arrays.asList("facebook", "google");
        account.init(config);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        cloud("{}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void cloud(String json) throws Exception {
        ((CloudService) ModuleManager.INSTANCE.getService(ICloudService.class)).update(new JSONObject(json));
    }

    private TTUserInfoResult guestLogin() throws Exception {
        Answer<TTUserInfoResult> login = new Answer<>();
        account.loginWithoutUI(game, 1, login);
        launchStarted(game, LoginActivity.class);
        waitFor(() -> login.answered);
        return login.success;
    }

    @Test
    public void bindsAPlatformToTheGuest() throws Exception {
        TTUserInfoResult guest = guestLogin();
        assertNotNull(guest);
        ChannelSdk.setSignedInUser("facebook", "alice");
        Answer<TTUserInfoResult> bind = new Answer<>();
        account.authBindWithoutUI(game, 6, bind);
        launchStarted(game, AccountManagementActivity.class);
        waitFor(() -> bind.answered);
        assertNotNull(bind.failure == null ? null : "failed " + bind.failure.code + " " + bind.failure.message, bind.success);
        assertEquals(guest.data.getUserId(), bind.success.data.getUserId());
    }
}
