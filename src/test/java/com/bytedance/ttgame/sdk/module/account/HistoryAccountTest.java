package com.bytedance.ttgame.sdk.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** E5-E7, F2-F4: history accounts, switching and auto login through the registered service, without UI. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAccountTest {
    private AccountServer server;
    private ITTAccountService account;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = SdkTestSupport.startSdk();
        account = SdkTestSupport.account();
        TTAccountConfig config = new TTAccountConfig();
        config.facebookPlatFormId = "fb-1";
        account.init(config);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TTUserInfoResult loginWithoutUI(int type) throws Exception {
        SdkTestSupport.Answer<TTUserInfoResult> answer = new SdkTestSupport.Answer<>();
        account.loginWithoutUI(game, type, answer);
        SdkTestSupport.launchStarted(game, LoginActivity.class);
        SdkTestSupport.waitFor(() -> answer.answered);
        assertEquals(0, answer.success.code);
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
        assertEquals(facebook, list.get(0).userId);
        assertEquals(guest, list.get(1).userId);

        SdkTestSupport.Answer<Boolean> deleted = new SdkTestSupport.Answer<>();
        account.deleteHistoryAccount(list.get(0), deleted);
        SdkTestSupport.waitFor(() -> deleted.answered);
        assertTrue(deleted.success);
        list = history();
        assertEquals(1, list.size());
        assertEquals(guest, list.get(0).userId);
    }
}
