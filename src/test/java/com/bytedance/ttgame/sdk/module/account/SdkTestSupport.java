package com.bytedance.ttgame.sdk.module.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.server.AccountServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Starts the SDK the way a game does, against a fresh account server stand-in, and waits on the main thread. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Starts a server and the SDK pointed at it; the caller stops the server. */
    public static AccountServer startSdk() throws Exception {
        AccountServer server = new AccountServer();
        server.start();
        SdkCoreData.Config config = new SdkCoreData.Config();
        config.appId = "1128";
        config.channelOp = "bsdkintl";
        // Every test gets a new server address, so singletons that captured an earlier address
        // must be reset by the test.
        config.serverUrl = server.url();
        SdkCoreData.getInstance().init(RuntimeEnvironment.getApplication(), config);
        return server;
    }

    public static ITTAccountService account() {
        return ModuleManager.INSTANCE.getService(ITTAccountService.class);
    }

    /** Runs the main thread until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms cap the wait at 10 s. Idling runs posted main-thread work, and
        // sleeping gives worker threads time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Rechecked after the loop so an unmet condition fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Does the system's part: creates the activity that {@code from} asked to start. */
    public static <A extends Activity> ActivityController<A> launchStarted(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only the next started intent is checked, so an earlier start left unconsumed fails this.
        assertTrue("no activity started", intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The game's {@code loginWithoutUI(game, type)}: the system starts LoginActivity; returns the answer that came. */
    public static Answer<TTUserInfoResult> loginWithoutUI(Activity game, int type) throws InterruptedException {
        Answer<TTUserInfoResult> answer = new Answer<>();
        account().loginWithoutUI(game, type, answer);
        // The created activity performs the login itself; its controller is not needed.
        launchStarted(game, LoginActivity.class);
        waitFor(() -> answer.answered);
        return answer;
    }

    /** A callback that keeps its answer. */
    public static class Answer<T> implements ICallback<T> {
        public T success;
        public T failure;
        public boolean answered;

        @Override
        public void onSuccess(T result) {
            success = result;
            answered = true;
        }

        @Override
        public void onFailed(T result) {
            failure = result;
            answered = true;
        }
    }
}
