/*
 * Robolectric test that opening the activation-code screen and closing it with its close button
 * posts exactly one SdkUserInfo on the default EventBus, and that its code is not 0. The test
 * subscribes itself to the bus and sets up the SDK core data and a retrofit service before it
 * builds the activity. tearDown unregisters it and releases the module registry, so later tests
 * start without these registrations.
 */
package com.bytedance.ttgame.sdk.module.account.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.RetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.api.SdkUserInfo;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivationCodeActivityTest {
    /**
     * Each SdkUserInfo the bus delivers to onEvent is added here. The assertions read the size and
     * the first entry.
     */
    private final List<SdkUserInfo> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(SdkUserInfo info) {
        posted.add(info);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ModuleManager.release();
    }

    @Test
    public void closingPostsOneCancelResult() {
        SdkCoreData.Config config = new SdkCoreData.Config();
        // Port 1 on the loopback address is a URL that nothing is meant to answer. Only the close
        // path is checked, so no server reply is needed.
        config.serverUrl = "http://127.0.0.1:1/";
        SdkCoreData.getInstance().init(RuntimeEnvironment.getApplication(), config);
        ModuleManager.registerService(IRetrofitService.class, new RetrofitService());
        EventBus.getDefault().register(this);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivationCodeActivity.class)
                .putExtra("params", "{\"role_id\":\"r1\"}");
        ActivityController<ActivationCodeActivity> controller =
                Robolectric.buildActivity(ActivationCodeActivity.class, intent).setup();
        controller.get().findViewById(R.id.btn_activation_code_close).performClick();
        // The rest of the lifecycle runs after the click. The check for exactly one post then also
        // shows that pausing, stopping or destroying the screen posts no second result.
        controller.pause().stop().destroy();

        assertEquals(1, posted.size());
        // A code other than 0 is what the test accepts as the cancel result. Only the count and
        // this code are checked, not the other fields.
        assertNotEquals(0, posted.get(0).getCode());
    }
}
