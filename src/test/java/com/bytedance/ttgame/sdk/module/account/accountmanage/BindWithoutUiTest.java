package com.bytedance.ttgame.sdk.module.account.accountmanage;

import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.launchStarted;
import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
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
        SdkCoreData.getInstance().getConfig().channelOp = "bsdkintl";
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

    private TTUserInfoResult newGuest() throws Exception {
        Answer<TTUserInfoResult> login = new Answer<>();
        account.createVisitor(game, login);
        launchStarted(game, LoginActivity.class);
        waitFor(() -> login.answered);
        return login.success;
    }

    /** Starts the call's AccountManagementActivity and waits for the callback. */
    private Answer<TTUserInfoResult> run(java.util.function.Consumer<Answer<TTUserInfoResult>> call) throws Exception {
        Answer<TTUserInfoResult> answer = new Answer<>();
        call.accept(answer);
        launchStarted(game, AccountManagementActivity.class);
        waitFor(() -> answer.answered);
        return answer;
    }

    @Test
    public void bindErrors() throws Exception {
        guestLogin();
        ChannelSdk.setAuthError("facebook", "190", "token rejected");
        assertEquals(-100001, run(a -> account.authBindWithoutUI(game, 6, a)).failure.code);
        ChannelSdk.setSignedInUser("facebook", "bob");
        assertNotNull(run(a -> account.authBindWithoutUI(game, 6, a)).success);
        cloud("{\"bind_limit\":1}");
        assertEquals(-1022, run(a -> account.authBindWithoutUI(game, 5, a)).failure.code);
        cloud("{}");
        server.handle("gsdk/account/bind", r -> {
            throw new java.io.IOException("connection lost");
        });
        assertEquals(-3000, run(a -> account.authBindWithoutUI(game, 5, a)).failure.code);
    }

    @Test
    public void unbindsAPlatform() throws Exception {
        guestLogin();
        ChannelSdk.setSignedInUser("facebook", "carol");
        run(a -> account.authBindWithoutUI(game, 6, a));
        Answer<TTUserInfoResult> unbind = run(a -> account.unBindWithoutUI(game, 6, a));
        assertNotNull(unbind.failure == null ? "" : "failed " + unbind.failure.code + " " + unbind.failure.message, unbind.success);
        assertEquals(1, unbind.success.data.getConnect_infos().size());
    }

    @Test
    public void conflictThenForceRebindOrCancel() throws Exception {
        TTUserInfoResult first = guestLogin();
        ChannelSdk.setSignedInUser("facebook", "dave");
        run(a -> account.authBindWithoutUI(game, 6, a));
        TTUserInfoResult second = newGuest();
        Answer<TTUserInfoResult> conflict = run(a -> account.authBindWithoutUI(game, 6, a));
        assertEquals(-1014, conflict.failure.code);
        assertEquals(first.data.getUserId(), new com.google.gson.Gson().toJsonTree(conflict.failure.data).getAsJsonObject().get("conflictUserId").getAsLong());
        Answer<TTUserInfoResult> cancel = run(a -> account.forceRebindWithoutUI(game, 6, 0, a));
        assertEquals(second.data.getUserId(), cancel.success.data.getUserId());
        run(a -> account.authBindWithoutUI(game, 6, a));
        Answer<TTUserInfoResult> force = run(a -> account.forceRebindWithoutUI(game, 6, 1, a));
        assertNotNull(force.failure == null ? "" : "failed " + force.failure.code + " " + force.failure.message, force.success);
        assertEquals(second.data.getUserId(), force.success.data.getUserId());
    }

    @Test
    public void noHistoryFinishesAndNotAllowedAnswersEachCaller() throws Exception {
        Answer<TTUserInfoResult> bind = new Answer<>();
        account.authBindWithoutUI(game, 6, bind);
        assertTrue(launchStarted(game, AccountManagementActivity.class).get().isFinishing());
        com.bytedance.ttgame.module.database.api.UserInfoData old = new com.bytedance.ttgame.module.database.api.UserInfoData();
        old.userId = 42;
        old.userType = 6;
        old.token = "t";
        old.connect_infos = new java.util.ArrayList<>();
        ModuleManager.INSTANCE.getService(com.bytedance.ttgame.module.database.api.IDatabaseService.class).getUserInfoDao().insertUserInfo(old);
        assertEquals(-1005, run(a -> account.unBindWithoutUI(game, 6, a)).failure.code);
        assertEquals(-1005, run(a -> account.forceRebindWithoutUI(game, 6, 1, a)).failure.code);
        assertEquals(-1005, run(a -> account.authBindWithoutUI(game, 6, a)).failure.code);
    }

    @Test
    public void connectsAPlatformToTheCurrentAccount() throws Exception {
        TTUserInfoResult guest = guestLogin();
        ChannelSdk.setSignedInUser("facebook", "erin");
        Answer<TTUserInfoResult> connect = new Answer<>();
        account.connectAccount(game, 6, connect);
        launchStarted(game, LoginActivity.class);
        waitFor(() -> connect.answered);
        assertNotNull(connect.failure == null ? "" : "failed " + connect.failure.code + " " + connect.failure.message, connect.success);
        assertEquals(guest.data.getUserId(), connect.success.data.getUserId());
        assertEquals(2, connect.success.data.getConnect_infos().size());
    }
}
