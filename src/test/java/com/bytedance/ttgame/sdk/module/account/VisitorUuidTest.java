/*
 * Checks how guest logins keep the client UUID in DeviceUuidHelper and UuidHelper, and the
 * logged-in flag in LatestLoginInfoManager. Each test starts the SDK and reads the history through
 * the database service's UserInfoDao, whose first row is the newest account. savedGuest writes a
 * type-1 row straight into that table. guestLogin logs in, or creates a visitor, through
 * LoginActivity and then also waits until that user heads the history, which can happen after the
 * answer arrives. Two helpers keep preferences across tests, so flags are reset before init or
 * login.
 */
package com.bytedance.ttgame.sdk.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoDao;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport.Answer;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.server.AccountServer;

import g.base.DeviceUuidHelper;
import g.channel.account.LatestLoginInfoManager;
import g.channel.account.UuidHelper;
import g.channel.account.VisitorStateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The guest's client UUID bookkeeping, and the logged-in flag an outside caller reads. */
@RunWith(RobolectricTestRunner.class)
public class VisitorUuidTest {
    private AccountServer server;
    private ITTAccountService account;
    private UserInfoDao dao;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        account = SdkTestSupport.account();
        dao = ModuleManager.INSTANCE.getService(IDatabaseService.class).getUserInfoDao();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initGivesTheOldVersionGuestTheDeviceUuid() throws Exception {
        // The saved guest has no uuid; with the compat flag cleared, init writes the device UUID
        // into its row off the main thread, hence the wait that follows.
        savedGuest(42);
        DeviceUuidHelper.setClientUuid("old-device-uuid");
        // UuidHelper keeps the preferences of the first test's application: clear the flag an earlier init set there.
        UuidHelper.INSTANCE.setHasCompatOldVersion$gsdk_account(false);
        account.init(new TTAccountConfig());
        SdkTestSupport.waitFor(() -> "old-device-uuid".equals(dao.getHistoryAccountByThread().get(0).uuid));
    }

    @Test
    public void guestKeepsItsUuidAndCreateVisitorMakesANewOne() throws Exception {
        account.init(new TTAccountConfig());
        TTUserInfoResult first = guestLogin(false);
        String uuid = DeviceUuidHelper.getClientUuid();
        // A second guest login keeps both the client UUID and the user id.
        TTUserInfoResult again = guestLogin(false);
        assertEquals(uuid, DeviceUuidHelper.getClientUuid());
        assertEquals(first.data.getUserId(), again.data.getUserId());

        // createVisitor makes a new client UUID and a new user, and the history ends with only the
        // new guest, so the old guest's row is removed.
        TTUserInfoResult created = guestLogin(true);
        String newUuid = DeviceUuidHelper.getClientUuid();
        assertNotEquals(uuid, newUuid);
        assertNotEquals(first.data.getUserId(), created.data.getUserId());
        SdkTestSupport.waitFor(() -> {
            List<UserInfoData> history = dao.getHistoryAccountByThread();
            return history.size() == 1 && history.get(0).userId == created.data.getUserId();
        });
        // The new UUID is also recorded as the last logged-in visitor's client UUID.
        assertEquals(newUuid, UuidHelper.getLastLoginVisitorClientUUID());
    }

    @Test
    public void loginSetsTheLoggedInFlagAndDeletingTheLatestAccountClearsIt() throws Exception {
        account.init(new TTAccountConfig());
        // LatestLoginInfoManager keeps the first test's preferences: clear what an earlier test's login set there.
        LatestLoginInfoManager.setGsdkAccountIsLogin(false);
        TTUserInfoResult guest = guestLogin(false);
        // The flag may be set after the answer arrives, so it is waited for rather than read at
        // once.
        SdkTestSupport.waitFor(LatestLoginInfoManager::getGsdkAccountIsLogin);
        UserInfoData latest = dao.getHistoryAccountByThread().get(0);
        assertEquals(guest.data.getUserId(), latest.userId);
        Answer<Boolean> deleted = new Answer<>();
        // By the time the delete answers, removing the latest account has cleared the logged-in
        // flag.
        account.deleteHistoryAccount(latest, deleted);
        SdkTestSupport.waitFor(() -> deleted.answered);
        assertFalse(LatestLoginInfoManager.getGsdkAccountIsLogin());
    }

    @Test
    public void deleteOtherVisitorKeepsTheGivenGuestAndTheVisitorStateIsAsSet() throws Exception {
        // Guest 8 is saved last, so it is newest; deleteOtherVisitor removes guest 7 and keeps the
        // one passed in.
        savedGuest(7);
        UserInfoData current = savedGuest(8); // the newest: first in the history
        UuidHelper.deleteOtherVisitor(current);
        SdkTestSupport.waitFor(() -> dao.getHistoryAccountByThread().size() == 1);
        assertEquals(8, dao.getHistoryAccountByThread().get(0).userId);

        // The visitor state reads back whichever value was last set, in both directions.
        VisitorStateHelper.changeVisitorState(true);
        assertTrue(VisitorStateHelper.isVisitor());
        VisitorStateHelper.changeVisitorState(false);
        assertFalse(VisitorStateHelper.isVisitor());
    }

    private UserInfoData savedGuest(long userId) {
        UserInfoData guest = new UserInfoData();
        guest.userId = userId;
        guest.userType = 1;
        dao.insertUserInfo(guest);
        return guest;
    }

    /**
     * create chooses createVisitor over loginWithoutUI with type 1; both have the system start
     * LoginActivity, which launchStarted then creates.
     */
    private TTUserInfoResult guestLogin(boolean create) throws Exception {
        Answer<TTUserInfoResult> answer = new Answer<>();
        if (create) {
            account.createVisitor(game, answer);
        } else {
            account.loginWithoutUI(game, 1, answer);
        }
        SdkTestSupport.launchStarted(game, LoginActivity.class);
        SdkTestSupport.waitFor(() -> answer.answered);
        // A failed login stops the test with a clear message instead of a NullPointerException
        // inside the wait below.
        assertTrue("guest login failed", answer.success != null);
        SdkTestSupport.waitFor(() -> {
            List<UserInfoData> history = dao.getHistoryAccountByThread();
            return !history.isEmpty() && history.get(0).userId == answer.success.data.getUserId();
        });
        return answer.success;
    }
}
