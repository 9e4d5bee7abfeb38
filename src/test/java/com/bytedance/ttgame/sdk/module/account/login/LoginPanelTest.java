/*
 * Drives the login panel as a player would, under Robolectric. init sets platform ids and the
 * button order, and openPanel has the game open the panel and waits for the nav host's first page.
 * tap and tapItem click a view and then drain the main looper. Each test starts the fake server,
 * clears the cached user and the logging-in flag, and stores consent as not given, so the panel
 * begins as on a fresh install. One shared Answer collects the game's callback, so a test can
 * assert both that it was answered and that it stayed unanswered.
 */
package com.bytedance.ttgame.sdk.module.account.login;

import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.account;
import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.launchStarted;
import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.loginWithoutUI;
import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport.Answer;
import com.bytedance.ttgame.sdk.module.account.accountmanage.ui.AccountManagementActivity;
import com.bytedance.ttgame.sdk.module.account.api.ILoginStatusListener;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.BindGuestFragment;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.LoginMainFragment;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.LoginMoreFragment;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.ProtocolFragment;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.SwitchAccountFragment;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.server.AccountServer;

import g.base.PreferenceUtils;
import g.channel.account.LoginResultHandler;
import g.channel.account.LoginViewModel;
import g.channel.account.SpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game opens the login panel and the player taps through it, the panel's error paths included. */
@RunWith(RobolectricTestRunner.class)
public class LoginPanelTest {
    private AccountServer server;
    private Activity game;
    /**
     * JUnit builds a new instance for each test, so this callback starts unanswered every time;
     * tests that open a second panel pass their own Answer there.
     */
    private final Answer<TTUserInfoResult> answer = new Answer<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        // Both values are static and would otherwise carry an earlier test's login or in-progress
        // state into this one.
        LoginResultHandler.getInstance().setTTUserInfo(null);
        GameSdkConfig.setIsLoggingIn(false);
        SpManager.initSpManager(RuntimeEnvironment.getApplication());
        SpManager.put("Login", "key_cb_agree_protocol", "false"); // SpManager keeps its preferences across tests
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Ids are set for five platforms in every test, while sort decides which of them the panel
     * orders; it is passed as a resizable ArrayList rather than the fixed-size view from
     * Arrays.asList.
     */
    private void init(String... sort) {
        TTAccountConfig config = new TTAccountConfig();
        config.facebookPlatFormId = "fb-1";
        config.googlePlatFormId = "gg-1";
        config.linePlatFormId = "ln-1";
        config.twitterPlatFormId = "tw-1";
        config.vkPlatFormId = "vk-1";
        config.sort = new ArrayList<>(Arrays.asList(sort));
        account().init(config);
    }

    /**
     * The nav host adds its first page only after the activity starts, and page returns null until
     * then, hence the wait.
     */
    private LoginActivity openPanel() throws Exception {
        account().openLoginPanel(game, answer);
        LoginActivity panel = launchStarted(game, LoginActivity.class).get();
        waitFor(() -> page(panel) != null);
        return panel;
    }

    /**
     * Takes the first child of the nav host's own fragment manager as the page on screen, or null
     * before any page is added.
     */
    private static Fragment page(LoginActivity panel) {
        Fragment host = panel.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
        List<Fragment> shown = host.getChildFragmentManager().getFragments();
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static void tap(LoginActivity panel, int id) {
        panel.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list is measured and laid out by hand at 1000 by 300 so its view holders exist;
     * findViewHolderForAdapterPosition returns null for a position that was not laid out, and the
     * click would then throw.
     */
    private static void tapItem(LoginActivity panel, int listId, int position) {
        RecyclerView list = panel.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the consent box's state directly, with no click and no looper drain.
     */
    private static void agree(LoginActivity panel) {
        ((CheckBox) panel.findViewById(R.id.cb_agree_protocol)).setChecked(true);
    }

    @Test
    public void freshInstallGuestButtonLogsInAfterConsentAndEveryListenerHears() throws Exception {
        init("google", "facebook");
        List<TTUserInfoResult> heard = new ArrayList<>();
        // the service holds its listeners weakly, as a game holds on to its own: keep this one reachable to the end
        ILoginStatusListener listener = (context, result) -> heard.add(result);
        account().registerLoginCallback(listener);
        LoginActivity panel = openPanel();
        assertTrue(page(panel) instanceof LoginMainFragment);
        // Two platforms in sort give two items in the main list.
        assertEquals(2, ((RecyclerView) panel.findViewById(R.id.rv_login)).getAdapter().getItemCount());

        Fragment main = page(panel);
        tap(panel, R.id.btn_fast_game);
        assertTrue("consent first", page(panel) instanceof ProtocolFragment);
        // The view model is fetched through the page that was left, to show that leaving it
        // removed its observers from visitorLoginInfo.
        assertFalse("a page left keeps no observers", new ViewModelProvider(main).get(LoginViewModel.class).visitorLoginInfo().hasObservers());
        // The test toggles the two radio buttons six times, then waits for tv_did_tip to start
        // with "did:", the change it expects from that sequence.
        for (int i = 0; i < 6; i++) {
            panel.findViewById(R.id.rb_two).performClick();
            panel.findViewById(R.id.rb_one).performClick();
        }
        waitFor(() -> ((TextView) panel.findViewById(R.id.tv_did_tip)).getText().toString().startsWith("did:"));
        tap(panel, R.id.btn_accept);
        // The tip dialog appears asynchronously, so the wait checks both that a dialog exists and
        // that its confirm button is already in it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick(); // the guest tip: "enter"

        waitFor(() -> answer.answered);
        assertNotNull(answer.success);
        assertTrue(panel.isFinishing());
        assertTrue(account().isLogin());
        assertEquals(answer.success.data.getUserId(), account().getUserInfo().getUserId());
        // The listener must have heard exactly one result, the same object the game's callback
        // received.
        assertEquals(Arrays.asList(answer.success), heard);
        // Keeps the lambda strongly reachable up to here, so it cannot be collected before the
        // assertion above.
        Reference.reachabilityFence(listener);
    }

    @Test
    public void platformButtonLogsInAndHistoryOpensSwitchAccount() throws Exception {
        init("facebook");
        LoginActivity panel = openPanel();
        agree(panel);
        // Position 0 is the only platform in sort.
        tapItem(panel, R.id.rv_login, 0);
        waitFor(() -> answer.answered);
        assertNotNull(answer.success);

        // auto-login is on after a login (the next panel logs in by itself); with it off, the history shows
        PreferenceUtils.putBoolean("is_auto_login", false, game.getApplicationContext());
        // A fresh Answer keeps this second open from touching the first panel's callback.
        account().openLoginPanel(game, new Answer<>());
        LoginActivity again = launchStarted(game, LoginActivity.class).get();
        waitFor(() -> page(again) != null);
        assertTrue(page(again) instanceof SwitchAccountFragment);
    }

    @Test
    public void moreShowsTheRestAndCloseEndsThePanelUnanswered() throws Exception {
        init("google", "facebook", "line", "twitter", "vk");
        LoginActivity panel = openPanel();
        // Five platforms give four items: three platform buttons and, at position 3, the entry
        // that opens the rest, whose list holds the remaining two.
        assertEquals(4, ((RecyclerView) panel.findViewById(R.id.rv_login)).getAdapter().getItemCount());
        tapItem(panel, R.id.rv_login, 3);
        assertTrue(page(panel) instanceof LoginMoreFragment);
        assertEquals(2, ((RecyclerView) panel.findViewById(R.id.rv_login_more)).getAdapter().getItemCount());
        // Back returns to the main page; close finishes the panel without calling the game back.
        tap(panel, R.id.iv_back_btn);
        assertTrue(page(panel) instanceof LoginMainFragment);
        tap(panel, R.id.img_close);
        assertTrue(panel.isFinishing());
        assertFalse(answer.answered);
    }

    @Test
    public void mergeChoiceAfterAPlatformLoginOnADeviceWithAGuest() throws Exception {
        init("facebook");
        // A guest login leaves a saved account, and auto-login is switched off so the panel shows
        // a page instead of logging in by itself.
        Answer<TTUserInfoResult> guest = loginWithoutUI(game, 1);
        PreferenceUtils.putBoolean("is_auto_login", false, game.getApplicationContext());
        LoginActivity panel = openPanel();
        // With a saved account the panel opens on another page, the switch-account page in the
        // previous test; tv_more moves it to the main page.
        tap(panel, R.id.tv_more);
        assertTrue(page(panel) instanceof LoginMainFragment);
        agree(panel);
        tapItem(panel, R.id.rv_login, 0);
        // A platform login on a device that holds a guest offers the bind-guest page; confirming
        // it returns the guest's user id.
        waitFor(() -> page(panel) instanceof BindGuestFragment);
        tap(panel, R.id.btn_confirm);
        waitFor(() -> answer.answered);
        assertEquals(guest.success.data.getUserId(), answer.success.data.getUserId());
    }

    @Test
    public void serverErrorAndNetworkFailureToastWithoutLogin() throws Exception {
        init("facebook");
        // auth_login answers with a refusal code and a message, and the panel shows that message
        // as a toast.
        server.handle("gsdk/account/auth_login", r -> {
            throw new AccountServer.Refusal(-5000, "server says no", null);
        });
        LoginActivity panel = openPanel();
        agree(panel);
        tapItem(panel, R.id.rv_login, 0);
        waitFor(() -> "server says no".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the guest button's request fails and the network-error string
        // is toasted; neither failure answers the game, logs in or closes the panel.
        server.stop();
        tap(panel, R.id.btn_fast_game);
        waitFor(() -> panel.getString(R.string.gsdk_account_network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(answer.answered);
        assertFalse(account().isLogin());
        assertFalse(panel.isFinishing());
    }

    @Test
    public void unconfiguredPlatformToastsFailure() throws Exception {
        init("facebook");
        // Type 9 is requested with only Facebook in sort; the started activity toasts the
        // authorization failure and no success arrives.
        account().loginWithoutUI(game, 9, answer);
        launchStarted(game, LoginActivity.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(game.getString(R.string.gsdk_account_authorization_failure), ShadowToast.getTextOfLatestToast());
        assertNull(answer.success);
    }

    @Test
    public void secondOpenWhileLoggingInIsDropped() throws Exception {
        init("facebook");
        // With auto-login on, two back-to-back opens record one activity start, so the second open
        // is dropped while the first is logging in.
        PreferenceUtils.putBoolean("is_auto_login", true, game.getApplicationContext());
        account().openLoginPanel(game, answer);
        account().openLoginPanel(game, new Answer<>());
        assertNotNull(shadowOf(game).getNextStartedActivity());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void bindPanelOpensWithASavedAccount() throws Exception {
        init("facebook", "google");
        loginWithoutUI(game, 1);
        // After a guest login, the visitor bind panel lists two items, one for each platform in
        // sort.
        account().openVisitorBindPanel(game, answer);
        AccountManagementActivity bind = launchStarted(game, AccountManagementActivity.class).get();
        waitFor(() -> bind.findViewById(R.id.recyclerview) != null);
        assertEquals(2, ((RecyclerView) bind.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
