/*
 * Drives the account service's bind, unbind, force-rebind and connect calls without UI, against
 * the fake account server that the base class starts and configures. A typical test logs a guest
 * in and sets a Facebook signed-in user or auth error on the channel SDK. It then makes a call
 * through run, which starts the account management activity and waits for the answer. Server
 * replies are shaped by cloud settings and per-path handlers, and each test leaves the bindings
 * its later steps rely on, so the steps must keep their order.
 */
package com.bytedance.ttgame.sdk.module.account.accountmanage;

import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.launchStarted;
import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport.Answer;
import com.bytedance.ttgame.sdk.module.account.accountmanage.ui.AccountManagementActivity;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.google.gson.Gson;

import g.channel.account.ChannelSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Consumer;

/** Bind, unbind and force-rebind without UI, and connect account, through the registered service. */
@RunWith(RobolectricTestRunner.class)
public class BindWithoutUiTest extends BindTestBase {

    /**
     * Logs in as type 1 through the login activity and returns only the success side, which is
     * null when the login failed.
     */
    private TTUserInfoResult guestLogin() throws Exception {
        return run(LoginActivity.class, a -> account.loginWithoutUI(game, 1, a)).success;
    }

    /**
     * Fixes the account management activity as the one to start; calls that go through the login
     * activity use the base overload directly.
     */
    private Answer<TTUserInfoResult> run(Consumer<Answer<TTUserInfoResult>> call) throws Exception {
        return run(AccountManagementActivity.class, call);
    }

    @Test
    public void bindsAPlatformToTheGuest() throws Exception {
        TTUserInfoResult guest = guestLogin();
        ChannelSdk.setSignedInUser("facebook", "alice");
        // Binding keeps the account: the bind result carries the guest's user id, not a new one.
        assertEquals(guest.data.getUserId(), run(a -> account.authBindWithoutUI(game, 6, a)).success.data.getUserId());
    }

    @Test
    public void bindsWhenTheHistoryKeepsNoConnectionList() throws Exception {
        TTUserInfoResult guest = guestLogin();
        IDatabaseService database = ModuleManager.INSTANCE.getService(IDatabaseService.class);
        // The history row is written off the test thread, so the test waits for it before reading
        // it back.
        waitFor(() -> !database.getUserInfoDao().getHistoryAccountByThread().isEmpty());
        UserInfoData saved = database.getUserInfoDao().getHistoryAccountByThread().get(0);
        // Writing the row back with connect_infos null makes the bind run against a history that
        // has no connection list at all.
        saved.connect_infos = null;
        database.getUserInfoDao().insertUserInfo(saved);
        ChannelSdk.setSignedInUser("facebook", "fay");
        assertEquals(guest.data.getUserId(), run(a -> account.authBindWithoutUI(game, 6, a)).success.data.getUserId());
    }

    @Test
    public void bindErrors() throws Exception {
        guestLogin();
        // With an auth error set, the bind fails with -100001; the next bind, after a user is
        // signed in, succeeds.
        ChannelSdk.setAuthError("facebook", "190", "token rejected");
        assertEquals(-100001, run(a -> account.authBindWithoutUI(game, 6, a)).failure.code);
        ChannelSdk.setSignedInUser("facebook", "bob");
        assertNotNull(run(a -> account.authBindWithoutUI(game, 6, a)).success);
        // A bind_limit of 1 in the cloud settings, after that successful bind, makes a type 5 bind
        // fail with -1022; setting {} again lifts the limit for the next step.
        cloud("{\"bind_limit\":1}");
        assertEquals(-1022, run(a -> account.authBindWithoutUI(game, 5, a)).failure.code);
        cloud("{}");
        // The bind path throwing IOException makes the request fail, and the service answers
        // -3000.
        server.handle("gsdk/account/bind", r -> {
            throw new IOException("connection lost");
        });
        assertEquals(-3000, run(a -> account.authBindWithoutUI(game, 5, a)).failure.code);
    }

    @Test
    public void unbindsAPlatform() throws Exception {
        guestLogin();
        ChannelSdk.setSignedInUser("facebook", "carol");
        run(a -> account.authBindWithoutUI(game, 6, a));
        Answer<TTUserInfoResult> unbind = run(a -> account.unBindWithoutUI(game, 6, a));
        assertNotNull(unbind.success);
        // A guest login leaves one connection and the bind adds a second, as the connect test
        // counts; after the unbind, one is left.
        assertEquals(1, unbind.success.data.getConnect_infos().size());
    }

    @Test
    public void conflictThenForceRebindOrCancel() throws Exception {
        TTUserInfoResult first = guestLogin();
        ChannelSdk.setSignedInUser("facebook", "dave");
        run(a -> account.authBindWithoutUI(game, 6, a));
        // createVisitor makes a second guest the current user; binding the Facebook user that is
        // still signed in then conflicts with the first guest.
        TTUserInfoResult second = run(LoginActivity.class, a -> account.createVisitor(game, a)).success;
        Answer<TTUserInfoResult> conflict = run(a -> account.authBindWithoutUI(game, 6, a));
        assertEquals(-1014, conflict.failure.code);
        // The failure data is turned into JSON to read conflictUserId, which must be the first
        // guest, the holder of the existing binding.
        assertEquals(first.data.getUserId(), new Gson().toJsonTree(conflict.failure.data).getAsJsonObject().get("conflictUserId").getAsLong());
        // Mode 0 cancels: the answer is a success that still carries the second guest.
        Answer<TTUserInfoResult> cancel = run(a -> account.forceRebindWithoutUI(game, 6, 0, a));
        assertEquals(second.data.getUserId(), cancel.success.data.getUserId());
        // Raises the conflict again so the forced call below follows a fresh one, as the cancel
        // did.
        run(a -> account.authBindWithoutUI(game, 6, a));
        // Mode 1 forces the rebind, and the result still carries the second guest's id.
        Answer<TTUserInfoResult> force = run(a -> account.forceRebindWithoutUI(game, 6, 1, a));
        assertNotNull(force.success);
        assertEquals(second.data.getUserId(), force.success.data.getUserId());
    }

    @Test
    public void noHistoryFinishesAndNotAllowedAnswersEachCaller() throws Exception {
        Answer<TTUserInfoResult> bind = new Answer<>();
        account.authBindWithoutUI(game, 6, bind);
        waitFor(launchStarted(game, AccountManagementActivity.class).get()::isFinishing); // the history is read on the disk thread
        // With no login in this test, a saved row (user 42, type 6, a token, an empty connection
        // list) gives the calls a history; each of unbind, force-rebind and bind then answers
        // -1005.
        UserInfoData old = new UserInfoData();
        old.userId = 42;
        old.userType = 6;
        old.token = "t";
        old.connect_infos = new ArrayList<>();
        ModuleManager.INSTANCE.getService(IDatabaseService.class).getUserInfoDao().insertUserInfo(old);
        assertEquals(-1005, run(a -> account.unBindWithoutUI(game, 6, a)).failure.code);
        assertEquals(-1005, run(a -> account.forceRebindWithoutUI(game, 6, 1, a)).failure.code);
        assertEquals(-1005, run(a -> account.authBindWithoutUI(game, 6, a)).failure.code);
    }

    @Test
    public void connectsAPlatformToTheCurrentAccount() throws Exception {
        TTUserInfoResult guest = guestLogin();
        ChannelSdk.setSignedInUser("facebook", "erin");
        // connectAccount starts the login activity, not the management one; it keeps the guest's
        // id and brings the connection count to two.
        Answer<TTUserInfoResult> connect = run(LoginActivity.class, a -> account.connectAccount(game, 6, a));
        assertEquals(guest.data.getUserId(), connect.success.data.getUserId());
        assertEquals(2, connect.success.data.getConnect_infos().size());
    }
}
