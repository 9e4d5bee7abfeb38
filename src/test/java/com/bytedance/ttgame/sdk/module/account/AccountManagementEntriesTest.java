/*
 * Drives the account management screen that openVisitorBindPanel opens after a guest login against
 * a local AccountServer. Linking an e-mail walks through an empty send, the 60 second resend
 * countdown, the server's one-code-a-minute refusal, a wrong code and finally the mailed code,
 * which stores a masked address. Log off succeeds and closes the screen, a second log off of the
 * same account is refused, and a log off the server blocks shows the reasons and a
 * customer-service page. Each test restarts the SDK and server and resets the view-model factory
 * singletons first.
 */
package com.bytedance.ttgame.sdk.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.sdk.module.account.accountmanage.ui.AccountManagementActivity;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.mailbox.AssociatedMailboxFragment;
import com.bytedance.ttgame.server.AccountServer;

import g.channel.account.BindEmailViewModelFactory;
import g.channel.account.LogOffFailFragment;
import g.channel.account.LogOffViewModelFactory;
import g.channel.account.LoginResultHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Linking an e-mail and logging off from the account management screen a game opens for a guest. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementEntriesTest {
    /**
     * Started fresh in setUp by SdkTestSupport.startSdk and stopped in tearDown.
     */
    private AccountServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // the view-model factories are process singletons holding a repository bound to the first server's URL
        for (Class<?> factory : new Class<?>[]{BindEmailViewModelFactory.class, LogOffViewModelFactory.class}) {
            // Each factory must keep its singleton in a static field named exactly "instance", or
            // getDeclaredField throws and setUp fails.
            java.lang.reflect.Field instance = factory.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = SdkTestSupport.startSdk();
        SdkTestSupport.account().init(new TTAccountConfig());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Login type 1 is the guest login, and code 0 means this test's account exists before the
        // screen opens.
        assertEquals(0, SdkTestSupport.loginWithoutUI(game, 1).success.code);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AccountManagementActivity openAccountManagement() throws InterruptedException {
        // The Answer is never read; only the activity this call starts is used.
        SdkTestSupport.account().openVisitorBindPanel(game, new SdkTestSupport.Answer<>());
        AccountManagementActivity activity = SdkTestSupport.launchStarted(game, AccountManagementActivity.class).get();
        // The log-off entry existing means the screen's content has been inflated.
        SdkTestSupport.waitFor(() -> activity.findViewById(R.id.tv_log_off) != null);
        return activity;
    }

    private static Fragment current(AccountManagementActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.account_nav_host_fragment);
        // The fragment on screen is the primary navigation fragment of the nav host's child
        // manager.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.requireView().findViewById(id)).setText(text);
    }

    @Test
    public void linkAnEmailWithTheMailedCode() throws Exception {
        AccountManagementActivity activity = openAccountManagement();
        activity.findViewById(R.id.tv_associate_email).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mailbox = current(activity);
        assertTrue(mailbox instanceof AssociatedMailboxFragment);
        TextView sendCode = mailbox.requireView().findViewById(R.id.send_code);

        sendCode.performClick();   // no e-mail typed: ignored
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Send code", sendCode.getText().toString());

        type(mailbox, R.id.et_email, "player@example.com");
        sendCode.performClick();
        // Once the server accepts the request the label counts down in seconds, starting at "60s",
        // and the button stops taking clicks.
        SdkTestSupport.waitFor(() -> sendCode.getText().toString().endsWith("s"));
        assertEquals("60s", sendCode.getText().toString());
        assertFalse(sendCode.isClickable());
        // Advancing the main looper 61 seconds of clock time runs the whole countdown, after which
        // the label reads "Resend".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Resend", sendCode.getText().toString());

        sendCode.performClick();   // the server allows one code a minute: its refusal is shown
        SdkTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("a code was sent less than a minute ago", ShadowToast.getTextOfLatestToast());

        type(mailbox, R.id.et_code, "wrong");
        mailbox.requireView().findViewById(R.id.btn_ok).performClick();
        // A wrong code is reported as a toast and leaves the fragment open.
        SdkTestSupport.waitFor(() -> "verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));

        // server.emailCode returns the code the server issued for this address.
        type(mailbox, R.id.et_code, server.emailCode("player@example.com"));
        mailbox.requireView().findViewById(R.id.btn_ok).performClick();
        SdkTestSupport.waitFor(() -> "pla***".equals(LoginResultHandler.getInstance().getTTUserInfo().getEmail()));
        shadowOf(Looper.getMainLooper()).idle();
        // A successful link navigates back to the account_management destination.
        assertEquals(R.id.account_management, NavHostFragment.findNavController(current(activity)).getCurrentDestination().getId());
    }

    @Test
    public void logOffDeletesTheAccountOnTheServer() throws Exception {
        AccountManagementActivity activity = openAccountManagement();
        activity.findViewById(R.id.tv_log_off).performClick();
        // A successful log off finishes the activity and shows "success".
        SdkTestSupport.waitFor(activity::isFinishing);
        assertEquals("success", ShadowToast.getTextOfLatestToast());

        AccountManagementActivity again = openAccountManagement();   // the device still lists the account
        again.findViewById(R.id.tv_log_off).performClick();
        // The server refuses to log off an account already being deregistered, and the screen
        // stays open.
        SdkTestSupport.waitFor(() -> "the account is being deregistered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aRefusedLogOffListsTheReasonsAndLinksCustomerService() throws Exception {
        // Three obstacle flags, 1 | 2 | 4 = 7, are set for the logged-in user.
        server.setLogOffObstacles(LoginResultHandler.getInstance().getTTUserInfo().getUserId(), 1 | 2 | 4);
        AccountManagementActivity activity = openAccountManagement();
        activity.findViewById(R.id.tv_log_off).performClick();
        SdkTestSupport.waitFor(() -> current(activity) instanceof LogOffFailFragment);
        View fail = current(activity).requireView();
        // One row per obstacle flag, so the three set flags give three items.
        assertEquals(3, ((RecyclerView) fail.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        TextView service = fail.findViewById(R.id.tv_customer_service);
        ((Spanned) service.getText()).getSpans(0, service.length(), ClickableSpan.class)[0].onClick(service);
        Dialog web = ShadowDialog.getLatestDialog();
        // The WebView is the first child of the dialog's content view.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://support.example", shadowOf(page).getLastLoadedUrl());
    }
}
