package com.bytedance.ttgame.sdk.module.account.accountmanage;

import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.launchStarted;
import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.waitFor;

import android.app.Activity;

import com.bytedance.news.common.settings.SettingsManager;

import com.bytedance.ttgame.sdk.module.account.SdkTestSupport;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport.Answer;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.settings.AccountSettingsRequestServiceImpl;
import com.bytedance.ttgame.server.AccountServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

/** A started SDK (international, Facebook and Google configured), a game activity, and the calls the tests repeat. */
abstract class BindTestBase {
    AccountServer server;
    ITTAccountService account;
    Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        account = SdkTestSupport.account();
        TTAccountConfig config = new TTAccountConfig();
        config.facebookPlatFormId = "fb-1";
        config.googlePlatFormId = "g-1";
        // This order fixes the panel's rows: facebook first, google second.
        config.sort = Arrays.asList("facebook", "google");
        account.init(config);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test starts from empty account settings, with no bind limit and no unbind switch.
        cloud("{}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sets the server's account settings and does the settings framework's part: fetches them, hands them to the cloud service. */
    void cloud(String json) throws Exception {
        // The JSON is parsed into a map and served under the account settings ID.
        server.setSetting(AccountSettingsRequestServiceImpl.SETTINGS_ID, new Gson().fromJson(json, Map.class));
        SettingsManager.updateSettings();
    }

    /** Makes the game's call, starts the activity it asked for and waits for the callback. */
    <A extends Activity> Answer<TTUserInfoResult> run(Class<A> started, Consumer<Answer<TTUserInfoResult>> call) throws Exception {
        Answer<TTUserInfoResult> answer = new Answer<>();
        call.accept(answer);
        // Launched after the call, because the call only asks for the activity and the callback
        // comes once it runs.
        launchStarted(game, started);
        waitFor(() -> answer.answered);
        return answer;
    }
}
