/*
 * Checks the path of the account settings. The local AccountServer holds a settings object under
 * AccountSettingsRequestServiceImpl.SETTINGS_ID, SettingsManager.updateSettings fetches it, and
 * ICloudService then answers its values. setUp starts the SDK against a new server and stores
 * three values, and tearDown stops that server. The second test swaps the settings route for a
 * failure. It checks that the request reports no success and that a later update leaves the
 * earlier values in place.
 */
package com.bytedance.ttgame.sdk.module.account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport;
import com.bytedance.ttgame.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The settings framework fetches the account settings, and the cloud config reads them. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        Map<String, Object> config = new HashMap<>();
        // The assertions compare with Integer values. These values must therefore come back from
        // the settings round trip as Integers, not as Long or Double, or the equality fails.
        config.put("login_list", Arrays.asList(6, 5));
        config.put("bind_limit", 3);
        config.put("user_protocol_url", "https://agreement.example");
        server.setSetting(AccountSettingsRequestServiceImpl.SETTINGS_ID, config);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchedSettingsReachTheCloudConfig() {
        SettingsManager.updateSettings();
        ICloudService cloud = ModuleManager.INSTANCE.getService(ICloudService.class);
        assertEquals(Arrays.asList(6, 5), cloud.fetchValue("login_list"));
        assertEquals(3, cloud.fetchValue("bind_limit"));
        assertEquals("https://agreement.example", cloud.userProtocolUrl());
    }

    @Test
    public void aFailedFetchAnswersUnsuccessfulAndKeepsTheLastSettings() {
        // The first update runs while the route still answers with the stored settings, so
        // bind_limit 3 is in the cloud config before the failures start.
        SettingsManager.updateSettings();
        // From here the settings route answers code -1 with a message. The request turns that into
        // success == false.
        server.handle("gsdk/settings", r -> {
            Map<String, Object> failure = new HashMap<>();
            failure.put("code", -1);
            failure.put("message", "error");
            return failure;
        });
        assertFalse(new AccountSettingsRequestServiceImpl().request().success);
        // SettingsManager.updateSettings hands settings on only when the response succeeded. So
        // this update changes nothing, and bind_limit keeps the 3 from the first update.
        SettingsManager.updateSettings();
        assertEquals(3, ModuleManager.INSTANCE.getService(ICloudService.class).fetchValue("bind_limit"));
    }
}
