/*
 * Drives the account-management panel the way a player taps its rows and dialogs. openPanel starts
 * AccountManagementActivity through openVisitorBindPanel and lays out its list so rows can be read
 * and tapped. The shared result records what the panel answers the game.
 * ChannelSdk.setSignedInUser chooses the platform user the next sign-in returns.
 * server.setMultiBindStatus and cloud change the bind mode, the bind limit and whether unbinding
 * is allowed. confirm and shown find dialogs by type among those shown.
 */
package com.bytedance.ttgame.sdk.module.account.accountmanage;

import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.launchStarted;
import static com.bytedance.ttgame.sdk.module.account.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport.Answer;
import com.bytedance.ttgame.sdk.module.account.accountmanage.dialog.BindConflictTipDialog;
import com.bytedance.ttgame.sdk.module.account.accountmanage.dialog.ChangeBindTipDialog;
import com.bytedance.ttgame.sdk.module.account.accountmanage.dialog.UnbindTipDialog;
import com.bytedance.ttgame.sdk.module.account.accountmanage.ui.AccountManagementActivity;
import com.bytedance.ttgame.sdk.module.account.api.ILoginStatusListener;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;

import g.channel.account.ChannelSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

/** The account-binding panel, through the player's taps on its rows and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class BindPanelTest extends BindTestBase {
    private AccountManagementActivity panel;
    /**
     * Shared by every panel opened in a test; answered stays true once set, so a second wait on it
     * needs the flag cleared first.
     */
    private final Answer<TTUserInfoResult> result = new Answer<>();

    private TTUserInfoResult login(int type) throws Exception {
        return run(LoginActivity.class, a -> account.loginWithoutUI(game, type, a)).success;
    }

    private RecyclerView openPanel() throws Exception {
        account.openVisitorBindPanel(game, result);
        panel = launchStarted(game, AccountManagementActivity.class).get();
        waitFor(() -> panel.findViewById(R.id.recyclerview) != null);
        RecyclerView rows = panel.findViewById(R.id.recyclerview);
        // measure(0, 0) is UNSPECIFIED in both directions; laying out at 1000 by 1000 then gives
        // the rows view holders to read and tap.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        return rows;
    }

    private static String state(RecyclerView rows, int position) {
        // Reads the bind-state label of a row; the row must already be laid out, or the view
        // holder lookup returns null.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_bind_state)).getText().toString();
    }

    private static void tap(RecyclerView rows, int position) {
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Waits for a dialog of the type to show, then taps its confirm button. */
    private static void confirm(Class<? extends Dialog> type) throws Exception {
        waitFor(() -> shown(type) != null);
        shown(type).findViewById(R.id.btn_confirm).performClick();
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        // ShadowDialog keeps every dialog that was shown, including dismissed ones, so isShowing
        // picks out the one open now.
        return ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing()).findFirst().orElse(null);
    }

    @Test
    public void opensWithRowsPerConnectionAndCloses() throws Exception {
        account.openVisitorBindPanel(game, result);
        // Opened before any login, the panel finishes on its own; waiting for that lets the
        // history read end before the next login.
        waitFor(launchStarted(game, AccountManagementActivity.class).get()::isFinishing); // the history is read on the disk thread
        login(1);
        RecyclerView rows = openPanel();
        // After a guest login the panel has two rows, and row 0 offers to bind.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(panel.getString(R.string.gsdk_account_go_bind), state(rows, 0));
        panel.findViewById(R.id.img_close).performClick();
        assertTrue(panel.isFinishing());
        assertFalse(result.answered);
    }

    @Test
    public void bindsInSingleBindMode() throws Exception {
        server.setMultiBindStatus(false);
        TTUserInfoResult guest = login(1);
        // Tapping row 0 binds the signed-in platform user; in single-bind mode the panel then
        // answers with the same user id and closes.
        ChannelSdk.setSignedInUser("facebook", "frank");
        tap(openPanel(), 0);
        waitFor(() -> result.answered);
        assertEquals(guest.data.getUserId(), result.success.data.getUserId());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void changesTheBoundPlatform() throws Exception {
        ChannelSdk.setSignedInUser("facebook", "gina");
        server.setMultiBindStatus(false);
        TTUserInfoResult user = login(6);
        // Row 0 is bound for the type-6 user; with another platform signed in, tapping row 1 asks
        // to change the binding, and after confirm the first connection has user_type 5.
        ChannelSdk.setSignedInUser("google", "gina");
        RecyclerView rows = openPanel();
        assertEquals(panel.getString(R.string.gsdk_account_has_bind), state(rows, 0));
        tap(rows, 1);
        confirm(ChangeBindTipDialog.class);
        waitFor(() -> result.answered);
        assertEquals(user.data.getUserId(), result.success.data.getUserId());
        assertEquals(5, result.success.data.getConnect_infos().get(0).user_type);
    }

    /** A bind the server refuses, then one that succeeds on the same screen: only the second answers, for its own row. */
    @Test
    public void aRefusedBindLeavesNothingBehindForTheNext() throws Exception {
        server.setMultiBindStatus(false);
        login(1);
        ChannelSdk.setSignedInUser("google", "lena");
        // The platform user is bound to the first guest, and then a new visitor is created, so
        // binding that same user from the new guest's panel is refused with a toast.
        run(AccountManagementActivity.class, a -> account.authBindWithoutUI(game, 5, a));
        run(LoginActivity.class, a -> account.createVisitor(game, a));
        RecyclerView rows = openPanel();
        tap(rows, 1);
        waitFor(() -> "this login belongs to another account".equals(ShadowToast.getTextOfLatestToast()));
        ChannelSdk.setSignedInUser("facebook", "mona");
        tap(rows, 0);
        waitFor(() -> result.answered);
        // The list is laid out again to read the refreshed rows: row 0 shows bound and row 1 does
        // not, so the refused attempt on row 1 left nothing behind.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(panel.getString(R.string.gsdk_account_has_bind), state(rows, 0));
        assertNotEquals(panel.getString(R.string.gsdk_account_has_bind), state(rows, 1));
    }

    /** A change of the bound platform that the server refuses, then one that succeeds: the game hears one login. */
    @Test
    public void aRefusedChangeLeavesNothingBehindForTheNext() throws Exception {
        server.setMultiBindStatus(false);
        ChannelSdk.setSignedInUser("google", "olga");
        login(5);
        ChannelSdk.setSignedInUser("facebook", "olga");
        login(6);
        List<TTUserInfoResult> heard = new ArrayList<>();
        // Collects every login the game hears; the refused change must add none and the accepted
        // one exactly one.
        ILoginStatusListener listener = (context, loginResult) -> heard.add(loginResult);
        account.registerLoginCallback(listener);
        RecyclerView rows = openPanel();
        tap(rows, 1);
        confirm(ChangeBindTipDialog.class);
        waitFor(() -> "this login belongs to another account".equals(ShadowToast.getTextOfLatestToast()));
        ChannelSdk.setSignedInUser("google", "pia");
        tap(rows, 1);
        confirm(ChangeBindTipDialog.class);
        waitFor(() -> result.answered);
        // Runs pending main-thread work so that any login callback still queued is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        // Keeps the listener strongly reachable until after the count is read, so it cannot be
        // collected while registered.
        Reference.reachabilityFence(listener);
    }

    @Test
    public void bindsMoreInMultiBindModeUpToTheLimit() throws Exception {
        login(1);
        ChannelSdk.setSignedInUser("facebook", "hank");
        RecyclerView rows = openPanel();
        tap(rows, 0);
        waitFor(() -> result.answered);
        // In multi-bind mode the panel stays open after binding, and the user now has two
        // connections.
        assertTrue(result.success.data.getConnect_infos().size() == 2);
        assertEquals(panel.getString(R.string.gsdk_account_bind_success), ShadowToast.getTextOfLatestToast());
        assertFalse(panel.isFinishing());
        // With bind_limit set to 1, the next tap shows the limit toast instead of binding; the
        // toast is read at once, with no wait.
        cloud("{\"bind_limit\":1}");
        tap(rows, 1);
        assertEquals(panel.getString(R.string.gsdk_account_bind_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forceRebindsAfterAConflict() throws Exception {
        login(1);
        ChannelSdk.setSignedInUser("facebook", "iris");
        run(AccountManagementActivity.class, a -> account.authBindWithoutUI(game, 6, a));
        // The platform user is now bound to the first guest, so binding it from the new visitor's
        // panel raises a conflict dialog; confirming rebinds it to the new visitor.
        Answer<TTUserInfoResult> second = run(LoginActivity.class, a -> account.createVisitor(game, a));
        tap(openPanel(), 0);
        confirm(BindConflictTipDialog.class);
        waitFor(() -> result.answered);
        assertEquals(second.success.data.getUserId(), result.success.data.getUserId());
    }

    @Test
    public void unbindsWhenTheCloudAllows() throws Exception {
        login(1);
        ChannelSdk.setSignedInUser("facebook", "jack");
        RecyclerView rows = openPanel();
        tap(rows, 0);
        waitFor(() -> result.answered);
        // Cleared so the next wait is for the unbind answer and not the earlier bind answer.
        result.answered = false;
        tap(rows, 0);
        // Without the cloud setting, tapping the bound row opens no unbind dialog.
        assertEquals(null, shown(UnbindTipDialog.class));
        cloud("{\"is_can_unbind\":true}");
        tap(rows, 0);
        confirm(UnbindTipDialog.class);
        waitFor(() -> result.answered);
        // After the unbind, one connection is left.
        assertEquals(1, result.success.data.getConnect_infos().size());
    }
}
