/*
 * Checks the account module through the service that SdkTestSupport registers. Each test starts a
 * local AccountServer and the SDK first, and stops the server afterwards. One test checks that
 * init copies the platform settings into the shared PlatformConfig. The other checks that the
 * auto-login answer follows the stored preference and that the first-login question is answered
 * true only once.
 */
package com.bytedance.ttgame.sdk.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.server.AccountServer;

import g.base.PreferenceUtils;
import g.channel.account.PlatformConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The module's start and its session questions, through the registered service. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private AccountServer server;
    private ITTAccountService account;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        account = SdkTestSupport.account();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initCopiesThePlatformConfig() {
        TTAccountConfig config = new TTAccountConfig();
        config.facebookPlatFormId = "fb-1";
        // A mutable list is passed in, and the assertion compares by list equality, so it holds
        // whether init keeps this list or copies it.
        config.sort = new ArrayList<>(Arrays.asList("6", "5"));
        account.init(config);
        assertEquals("fb-1", PlatformConfig.INSTANCE.facebookPlatFormId);
        assertEquals(Arrays.asList("6", "5"), PlatformConfig.INSTANCE.sort);
    }

    @Test
    public void autoLoginFollowsThePreferenceAndFirstLoginIsAskedOnce() {
        account.init(new TTAccountConfig());
        // With no "is_auto_login" preference stored yet, the answer is false; writing the
        // preference straight into the application's preferences turns it to true.
        assertFalse(account.isAutoLogin());
        PreferenceUtils.putBoolean("is_auto_login", true, RuntimeEnvironment.getApplication());
        assertTrue(account.isAutoLogin());
        // The order matters: the first call answers true and the next answers false, so swapping
        // the two assertions would fail.
        assertTrue(account.isFirstLogin());
        assertFalse(account.isFirstLogin());
    }
}
