/*
 * Exercises history accounts, switching and auto login through the account service and the
 * registered database service, all without UI, against a local AccountServer. Helpers log in, wait
 * until the saved history shows that login's account first, then read the history or run a service
 * call and return whichever result it gave. The tests cover a history that is ordered newest first
 * and shrinks on delete, switching to an older account, and behaviour with no history. They also
 * cover expired tokens or sessions and a stopped server, where only the poor-network auto login
 * still returns the saved user.
 */
package com.bytedance.ttgame.sdk.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoDao;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.server.AccountServer;

import g.channel.account.AccountLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** History accounts, switching and auto login through the registered service, without UI. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAccountTest {
    private AccountServer server;
    private ITTAccountService account;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        account = SdkTestSupport.account();
        TTAccountConfig config = new TTAccountConfig();
        config.facebookPlatFormId = "fb-1";
        account.init(config);
        // the singleton keeps the server address of the test that made it
        Field instance = AccountLoginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TTUserInfoResult call(java.util.function.Consumer<SdkTestSupport.Answer<TTUserInfoResult>> job) throws Exception {
        SdkTestSupport.Answer<TTUserInfoResult> answer = new SdkTestSupport.Answer<>();
        job.accept(answer);
        SdkTestSupport.waitFor(() -> answer.answered);
        // Returns the success if there is one, else the failure; tests then read the code from
        // either.
        return answer.success != null ? answer.success : answer.failure;
    }

    /** Waits until the newest saved account is {@code userId} (a login saves it on a worker thread). */
    static void newestIs(long userId) throws Exception {
        UserInfoDao dao = ModuleManager.INSTANCE.getService(IDatabaseService.class).getUserInfoDao();
        // The list is newest first, so its first entry is the last saved account.
        SdkTestSupport.waitFor(() -> !dao.getHistoryAccountByThread().isEmpty() && dao.getHistoryAccountByThread().get(0).userId == userId);
    }

    private static UserInfoData user(long userId, int userType) {
        UserInfoData data = new UserInfoData();
        data.userId = userId;
        data.userType = userType;
        return data;
    }

    private TTUserInfoResult loginWithoutUI(int type) throws Exception {
        SdkTestSupport.Answer<TTUserInfoResult> answer = SdkTestSupport.loginWithoutUI(game, type);
        assertEquals(0, answer.success.code);
        // Waiting for the save keeps the next history read from missing this login.
        newestIs(answer.success.data.getUserId());
        return answer.success;
    }

    private List<UserInfoData> history() throws Exception {
        SdkTestSupport.Answer<List<UserInfoData>> answer = new SdkTestSupport.Answer<>();
        account.getHistoryAccounts(answer);
        SdkTestSupport.waitFor(() -> answer.answered);
        return answer.success;
    }

    @Test
    public void savedAccountsComeBackNewestFirstAndGoAfterDelete() throws Exception {
        long guest = loginWithoutUI(1).data.getUserId();
        long facebook = loginWithoutUI(6).data.getUserId();
        List<UserInfoData> list = history();
        assertEquals(2, list.size());
        // The later Facebook login comes first and the guest second.
        assertEquals(facebook, list.get(0).userId);
        assertEquals(guest, list.get(1).userId);

        SdkTestSupport.Answer<Boolean> deleted = new SdkTestSupport.Answer<>();
        account.deleteHistoryAccount(list.get(0), deleted);
        SdkTestSupport.waitFor(() -> deleted.answered);
        // Deleting reports true, and the later read no longer lists the deleted account.
        assertTrue(deleted.success);
        list = history();
        assertEquals(1, list.size());
        assertEquals(guest, list.get(0).userId);
    }

    @Test
    public void switchWithoutUiEntersAnOlderAccountThroughThePassport() throws Exception {
        long facebook = loginWithoutUI(6).data.getUserId();
        loginWithoutUI(1);
        // The guest logged in last, so index 1 is the Facebook account.
        UserInfoData older = history().get(1);
        TTUserInfoResult result = call(a -> account.switchAccountWithoutUI(older, a));
        assertEquals(0, result.code);
        assertEquals(facebook, result.data.getUserId());
        assertEquals(facebook, account.getUserInfo().getUserId());
        // Switching makes Facebook the current user and moves it back to the front of the history.
        newestIs(facebook);

        // An id not in the history fails with -16001 for either login type.
        assertEquals(-16001, call(a -> account.switchAccountWithoutUI(user(42, 6), a)).code);
        assertEquals(-16001, call(a -> account.switchAccountWithoutUI(user(42, 1), a)).code); // a guest not in the history
        loginWithoutUI(1);
        server.expireSessions();
        // With the server's sessions expired, switching fails with -100071 and leaves the service
        // logged out.
        assertEquals(-100071, call(a -> account.switchAccountWithoutUI(older, a)).code);
        assertFalse(account.isLogin());
    }

    @Test
    public void withoutHistoryAutoLoginAndSwitchFailAndLastAccountLoginPlaysAsGuest() throws Exception {
        // With an empty history, auto login and switching both fail with -16001.
        assertEquals(-16001, call(a -> account.autoLoginWithoutUI(a)).code);
        assertEquals(-16001, call(a -> account.switchAccountWithoutUI(user(42, 1), a)).code);
        TTUserInfoResult guest = call(a -> account.lastAccountLogin(a));
        assertEquals(0, guest.code);
        newestIs(guest.data.getUserId());
        assertTrue(account.isAutoLogin());
        // lastAccountLogin with no history logs in a guest, saves it, sets auto login, and a
        // second call returns the same guest.
        assertEquals(guest.data.getUserId(), call(a -> account.lastAccountLogin(a)).data.getUserId());
    }

    @Test
    public void autoLoginEntersTheLastAccountAndOnlyThePoorNetworkVariantKeepsItOffline() throws Exception {
        TTUserInfoResult guest = loginWithoutUI(1);
        TTUserInfoResult auto = call(a -> account.autoLoginWithoutUI(a));
        assertEquals(0, auto.code);
        assertEquals(guest.data.getUserId(), auto.data.getUserId());

        server.expireToken(guest.data.getToken());
        // An expired token fails auto login with -1003, clears the auto-login flag, and makes
        // lastAccountLogin fail the same way.
        assertEquals(-1003, call(a -> account.autoLoginWithoutUI(a)).code);
        assertFalse(account.isAutoLogin());
        assertEquals(-1003, call(a -> account.lastAccountLogin(a)).code);

        server.stop();
        // With the server stopped, auto login fails with -3000 and no user data.
        TTUserInfoResult offline = call(a -> account.autoLoginWithoutUI(a));
        assertEquals(-3000, offline.code);
        assertEquals(null, offline.data);
        offline = call(a -> account.autoLoginWithPoorNetwork(a));
        assertEquals(-3000, offline.code);
        // Only the poor-network variant still returns the saved user with its -3000 code.
        assertEquals(guest.data.getUserId(), offline.data.getUserId());
        UserInfoData last = history().get(0);
        // Switching and last-account login also fail with -3000 while the server is down.
        assertEquals(-3000, call(a -> account.switchAccountWithoutUI(last, a)).code);
        assertEquals(-3000, call(a -> account.lastAccountLogin(a)).code);
    }
}
