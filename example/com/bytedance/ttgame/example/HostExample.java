package com.bytedance.ttgame.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The game's part, run under Robolectric with the account server stand-in: gives the SDK its context and settings
 * (the server URL), lets the module register its services and the settings framework fetch the settings, then logs in
 * as a guest without UI and prints the result; {@link #panel} opens the login panel instead and does the player's taps.
 * Run: {@code mvn -B -ntp test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final TTUserInfoResult[] result = new TTUserInfoResult[1];
    private final ICallback<TTUserInfoResult> callback = new ICallback<TTUserInfoResult>() {
        @Override
        public void onSuccess(TTUserInfoResult r) {
            result[0] = r;
        }

        @Override
        public void onFailed(TTUserInfoResult r) {
            result[0] = r;
        }
    };

    @Test
    public void run() throws Exception {
        AccountServer server = start();
        ITTAccountService account = ModuleManager.INSTANCE.getService(ITTAccountService.class);
        account.init(new TTAccountConfig());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        account.loginWithoutUI(game, 1, callback);
        startRequested(game);
        report(account);
        server.stop();
    }

    /** The login panel: the player ticks the agreement, taps "play as guest" and confirms in the dialog. */
    @Test
    public void panel() throws Exception {
        AccountServer server = start();
        ITTAccountService account = ModuleManager.INSTANCE.getService(ITTAccountService.class);
        account.init(new TTAccountConfig());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        account.openLoginPanel(game, callback);
        Activity panel = startRequested(game);
        runUntil(() -> panel.findViewById(R.id.btn_fast_game) != null);
        ((CheckBox) panel.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        panel.findViewById(R.id.btn_fast_game).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        report(account);
        server.stop();
    }

    private static AccountServer start() throws Exception {
        AccountServer server = new AccountServer();
        server.start();
        SdkCoreData.Config config = new SdkCoreData.Config();
        config.appId = "1128";
        config.channelOp = "bsdkintl";
        config.serverUrl = server.url();
        SdkCoreData.getInstance().init(RuntimeEnvironment.getApplication(), config);
        // The settings framework's part: fetch the account settings off the main thread; the cloud config takes them.
        Thread settings = new Thread(SettingsManager::updateSettings);
        settings.start();
        settings.join();
        return server;
    }

    /** The system's part: start the activity the SDK asked for. */
    private static Activity startRequested(Activity game) throws Exception {
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
                started).setup().get();
    }

    /** Runs the main thread until the condition holds (at most 4 s). */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void report(ITTAccountService account) throws InterruptedException {
        runUntil(() -> result[0] != null);
        System.out.println("login result: " + (result[0] == null ? "none"
                : "code=" + result[0].code + " message=" + result[0].message
                + " userId=" + (result[0].data == null ? null : result[0].data.getUserId())));
        System.out.println("isLogin=" + account.isLogin() + " isAutoLogin=" + account.isAutoLogin());
    }
}
