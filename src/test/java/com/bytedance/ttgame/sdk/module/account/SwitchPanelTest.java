/*
 * Plays the switch-account panel and the login panel's auto login the way a player taps them.
 * loginWithoutUI logs in by type and checks that the account is newest in the history, so two
 * calls leave the second one first. openSwitchPanel starts LoginActivity from the game and waits
 * for the navigation host to show a page. popupRow opens the history popup and lays out its list
 * so that rows exist. The last tests swap a server reply or call LoginResultHandler directly, and
 * check that the panel stays open.
 */
package com.bytedance.ttgame.sdk.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.LoginMainFragment;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.SwitchAccountFragment;
import com.bytedance.ttgame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.server.AccountServer;

import g.channel.account.AccountViewModel;
import g.channel.account.DateFormatUtils;
import g.channel.account.LoginResultHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The switch-account panel and auto login in the login panel, as the player taps them. */
@RunWith(RobolectricTestRunner.class)
public class SwitchPanelTest {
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
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each login is checked to head the history before the test goes on, so the row positions used
     * later are known.
     */
    private long loginWithoutUI(int type) throws Exception {
        SdkTestSupport.Answer<TTUserInfoResult> answer = SdkTestSupport.loginWithoutUI(game, type);
        HistoryAccountTest.newestIs(answer.success.data.getUserId());
        return answer.success.data.getUserId();
    }

    /**
     * The navigation host's child fragment manager holds the pages, and its primary navigation
     * fragment is the one on screen; it can be null before a page is set, which is why
     * openSwitchPanel waits.
     */
    private static Fragment shown(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Opens the history popup from the current-account card and gives its row {@code position}, laid out. */
    private static View popupRow(LoginActivity activity, int position) {
        shown(activity).getView().findViewById(R.id.rl_current_acount).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.ry_history_account);
        // A RecyclerView creates view holders only after it is measured and laid out; without
        // these calls, findViewHolderForAdapterPosition returns null. An area of 800 by 1600
        // pixels gives the rows room.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * launchStarted creates the activity that the service asked the system to start; the wait then
     * lets the panel add its first page.
     */
    private LoginActivity openSwitchPanel(SdkTestSupport.Answer<TTUserInfoResult> answer) throws Exception {
        account.openSwitchAccountPanel(game, answer);
        LoginActivity panel = SdkTestSupport.launchStarted(game, LoginActivity.class).get();
        SdkTestSupport.waitFor(() -> shown(panel) != null);
        return panel;
    }

    @Test
    public void pickAnOlderAccountInTheSwitchPanelAndEnterTheGame() throws Exception {
        // The type-6 account logs in first and the guest second, so the guest is newest; popup row
        // 1 then picks the type-6 account, as the assertions check.
        long facebook = loginWithoutUI(6);
        loginWithoutUI(1);
        SdkTestSupport.Answer<TTUserInfoResult> answer = new SdkTestSupport.Answer<>();
        LoginActivity panel = openSwitchPanel(answer);
        assertTrue(shown(panel) instanceof SwitchAccountFragment);
        // Tapping the row only selects the account; the login is sent by the enter-game button.
        popupRow(panel, 1).performClick();
        shown(panel).getView().findViewById(R.id.btn_enter_game).performClick();
        SdkTestSupport.waitFor(() -> answer.answered);
        assertEquals(0, answer.success.code);
        assertEquals(facebook, answer.success.data.getUserId());
        assertEquals(facebook, account.getUserInfo().getUserId());
        // After answering with the chosen account, the panel finishes itself.
        assertTrue(panel.isFinishing());
    }

    @Test
    public void deleteARowOfTheHistory() throws Exception {
        loginWithoutUI(6);
        long guest = loginWithoutUI(1);
        LoginActivity panel = openSwitchPanel(new SdkTestSupport.Answer<>());
        View row = popupRow(panel, 1);
        // The adapter is kept before the delete so the wait can watch its count drop to 2 while
        // the history falls to one account, so the popup list holds one row more than the history.
        RecyclerView.Adapter<?> rows = ((RecyclerView) row.getParent()).getAdapter();
        row.findViewById(R.id.img_delete_account).performClick();
        // Deleting asks for confirmation in a dialog, and the row goes only after confirm is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        SdkTestSupport.waitFor(() -> rows.getItemCount() == 2);
        SdkTestSupport.Answer<List<UserInfoData>> history = new SdkTestSupport.Answer<>();
        account.getHistoryAccounts(history);
        SdkTestSupport.waitFor(() -> history.answered);
        assertEquals(1, history.success.size());
        // The guest, which logged in last, is the account left, so row 1 was the older account.
        assertEquals(guest, history.success.get(0).userId);
    }

    @Test
    public void addAnotherAccountOpensTheLoginMethods() throws Exception {
        loginWithoutUI(1);
        LoginActivity panel = openSwitchPanel(new SdkTestSupport.Answer<>());
        // The switch page is kept so the test can still read its view model after the panel has
        // navigated away.
        Fragment switchPage = shown(panel);
        shown(panel).getView().findViewById(R.id.tv_more).performClick();
        SdkTestSupport.waitFor(() -> shown(panel) instanceof LoginMainFragment);
        // This reads the AccountViewModel scoped to the page that was left; both of its LiveData
        // must have lost their observers when the page went.
        AccountViewModel left = new ViewModelProvider(switchPage).get(AccountViewModel.class);
        assertFalse("a page left keeps no observers", left.queryHistoryAccounts().hasObservers() || left.secondLoginResult().hasObservers());
    }

    @Test
    public void loginPanelLogsInTheLastAccountByItself() throws Exception {
        long guest = loginWithoutUI(1);
        // The guest login turned auto login on, so opening the login panel answers with the guest
        // without any tap.
        assertTrue(account.isAutoLogin());
        SdkTestSupport.Answer<TTUserInfoResult> answer = new SdkTestSupport.Answer<>();
        account.openLoginPanel(game, answer);
        SdkTestSupport.launchStarted(game, LoginActivity.class);
        SdkTestSupport.waitFor(() -> answer.answered);
        assertEquals(guest, answer.success.data.getUserId());
    }

    @Test
    public void autoLoginAnsweredWithoutUserDataKeepsThePanelOpen() throws Exception {
        loginWithoutUI(1);
        // From now on token_login replies with code 0 and a message but no user data; the message
        // appears as a toast, and the panel neither finishes nor answers.
        server.handle("gsdk/account/token_login", r -> Map.of("code", 0, "message", "success"));
        SdkTestSupport.Answer<TTUserInfoResult> answer = new SdkTestSupport.Answer<>();
        account.openLoginPanel(game, answer);
        LoginActivity panel = SdkTestSupport.launchStarted(game, LoginActivity.class).get();
        SdkTestSupport.waitFor(() -> "success".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(panel.isFinishing());
        assertFalse(answer.answered);
    }

    @Test
    public void anExpiredTokenOrSessionSignsInAgain() throws Exception {
        long guest = loginWithoutUI(1);
        String token = account.getUserInfo().getToken();
        long facebook = loginWithoutUI(6);
        // Only the guest's token is expired, yet picking the guest in row 1 still answers with the
        // guest.
        server.expireToken(token);
        SdkTestSupport.Answer<TTUserInfoResult> answer = new SdkTestSupport.Answer<>();
        LoginActivity panel = openSwitchPanel(answer);
        popupRow(panel, 1).performClick();
        shown(panel).getView().findViewById(R.id.btn_enter_game).performClick();
        SdkTestSupport.waitFor(() -> answer.answered);
        assertEquals(guest, answer.success.data.getUserId());

        // After that switch the guest is newest, so row 1 now holds the type-6 account; even with
        // every session expired, picking it answers with that user.
        server.expireSessions();
        SdkTestSupport.Answer<TTUserInfoResult> again = new SdkTestSupport.Answer<>();
        panel = openSwitchPanel(again);
        popupRow(panel, 1).performClick();
        shown(panel).getView().findViewById(R.id.btn_enter_game).performClick();
        SdkTestSupport.waitFor(() -> again.answered);
        assertEquals(facebook, again.success.data.getUserId());
    }

    @Test
    public void repliesWithoutDataLeaveThePanelStanding() throws Exception {
        long guest = loginWithoutUI(1);
        LoginActivity panel = openSwitchPanel(new SdkTestSupport.Answer<>());
        // Calls LoginResultHandler directly with hand-built replies: a failure with a message and
        // no data, a success with no account, error_code 4 with no account to sign in again, and
        // an auto-login answer with an empty UserInfoResponse. None of them may finish the panel.
        LoginResultHandler handler = LoginResultHandler.getInstance();
        AccountViewModel model = new AccountViewModel(null);
        UserInfoData account = new UserInfoData();
        account.userId = guest;
        TTSwitchAccountResponse failed = new TTSwitchAccountResponse();
        failed.message = "fail"; // and no error data
        handler.switchAccountResult(panel, Resource.success(failed), model, account);
        TTSwitchAccountResponse switched = new TTSwitchAccountResponse();
        switched.message = "success";
        handler.switchAccountResult(panel, Resource.success(switched), model, null);
        failed.data = failed.new Data();
        failed.data.error_code = 4; // token expired, and no history account to sign in again
        handler.switchAccountResult(panel, Resource.success(failed), model, null);
        // an auto login answered code 0 without the user
        handler.autoLoginResult(shown(panel), Resource.success(new UserInfoResponse()), Collections.singletonList(account), 1, "history");
        // Runs any work the handler posted to the main thread, so isFinishing is read after it has
        // happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isFinishing());
        assertNull(DateFormatUtils.getTimeStamp("yesterday"));
    }
}
