/*
 * Tests the age gate through the account service against one local AccountServer for the whole
 * class. It covers judgeAgeGate and queryAgeGateStatus without UI, ageGate with its dialogs, and
 * the login screen's protocol checkbox and age text. Each case pushes the gate type, age limit and
 * cooling value straight into CloudService, and the client-ip route supplies the server timestamp
 * unless NETWORK_DOWN makes it drop the connection. Because AgeGateNoUiManager keeps its state for
 * the process, setUp resets it before each test. The dialog tests then wait for the latest shown
 * dialog and click a view in it.
 */
package g.channel.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.cloud.CloudService;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport;
import com.bytedance.ttgame.sdk.module.account.agegate.ui.widget.StringScrollPicker;
import com.bytedance.ttgame.sdk.module.account.api.IAccountAgeGateCallback;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.server.AccountServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/** The age gate without and with its dialogs, and the login screen's defaults by region. */
@RunWith(RobolectricTestRunner.class)
public class AgeGateTest {
    /** One server for the class: the age gate keeps its retrofit (and so the server's port) for the process. */
    private static final AccountServer SERVER = new AccountServer();
    /**
     * It is static so that the handler registered once in startServer and every test read the same
     * flag. The tests turn it on to simulate a lost network.
     */
    private static final AtomicBoolean NETWORK_DOWN = new AtomicBoolean();

    private ITTAccountService account;
    private Activity activity;
    /**
     * It stays null until the ageGate callback answers. A Boolean rather than a boolean lets a
     * wait tell "no answer yet" from a false answer.
     */
    private Boolean result;

    @BeforeClass
    public static void startServer() throws IOException {
        SERVER.start();
        // Answers the current time in seconds as "timestamp". The judge callback reduces the
        // returned value to ts > 0.
        SERVER.handle("gsdk/client-ip", r -> {
            if (NETWORK_DOWN.get()) {
                r.exchange.close(); // the connection drops without an answer
                throw new IOException("network down");
            }
            return AccountServer.ok(java.util.Collections.singletonMap("timestamp", System.currentTimeMillis() / 1000));
        });
    }

    @AfterClass
    public static void stopServer() {
        SERVER.stop();
    }

    @Before
    public void setUp() {
        SdkCoreData.Config config = new SdkCoreData.Config();
        config.serverUrl = SERVER.url();
        // The SDK is re-initialised with the class server's URL before every test, so each test's
        // requests go to the server started in startServer.
        SdkCoreData.getInstance().init(RuntimeEnvironment.getApplication(), config);
        account = SdkTestSupport.account();
        // A bare started Activity is the host that ageGate and the login panel open their dialogs
        // and screens on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NETWORK_DOWN.set(false);
        // the manager keeps its preferences for the process: start every test as a new player
        AgeGateNoUiManager.INSTANCE.setServerTimeStamp(0);
        AgeGateNoUiManager.modifyAgeGateNoUI(false);
        AgeGateNoUiManager.INSTANCE.setAgeGateHaveReEnterChance(true);
    }

    /** The cloud values; nothing in the tree hands the fetched settings on to CloudService yet. */
    private static void cloud(int gateType, int ageLimit, int gateCd) throws Exception {
        ((CloudService) ModuleManager.INSTANCE.getService(ICloudService.class)).update(new JSONObject()
                .put("gate_type", gateType).put("age_limit", ageLimit).put("gate_cd", gateCd));
    }

    /**
     * Runs judgeAgeGate and waits for its callback. A success is packed as {ts > 0, windowType,
     * limitAge, inCooling} and a failure as {code}, so one assertArrayEquals can check a whole
     * answer. The one-element outer array lets the anonymous callback write the answer that this
     * method reads back.
     */
    private Object[] judge() throws InterruptedException {
        Object[][] answer = new Object[1][];
        account.judgeAgeGate(new IAccountAgeGateCallback() {
            @Override
            public void onSuccess(long ts, int windowType, int limitAge, boolean inCooling) {
                answer[0] = new Object[]{ts > 0, windowType, limitAge, inCooling};
            }

            @Override
            public void onFail(int code, String message) {
                answer[0] = new Object[]{code};
            }
        });
        SdkTestSupport.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * result is cleared first, so a wait or assertion after this call sees only this call's answer
     * and not one left from an earlier gate.
     */
    private void ageGate() {
        result = null;
        account.ageGate(activity, passed -> result = passed);
    }

    /** Waits for the next dialog of the type and taps the view. */
    private static <D extends Dialog> D tap(Class<D> type, int viewId) throws InterruptedException {
        // The latest dialog must be of the requested type and also showing. A dialog of that class
        // that has already been dismissed is therefore not taken, and the wait goes on until the
        // next one appears.
        SdkTestSupport.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        D dialog = type.cast(ShadowDialog.getLatestDialog());
        dialog.findViewById(viewId).performClick();
        return dialog;
    }

    @Test
    public void statusIsStoredAndAFailureStartsTheCoolingPeriod() throws Exception {
        // Gate type 2 with age limit 16 is the confirm-dialog gate that these no-UI checks read
        // back in the windowType and limitAge slots.
        cloud(2, 16, 3600);
        // A new player has no stored pass, so the status is false and judge reports no cooling.
        assertFalse(account.queryAgeGateStatus());
        assertArrayEquals(new Object[]{true, 2, 16, false}, judge());
        // Storing a failure starts the cooling period, which judge reports as inCooling true.
        // Storing a pass afterwards clears it again.
        account.modifyAgeGateStatus(false);
        assertArrayEquals(new Object[]{true, 2, 16, true}, judge());
        account.modifyAgeGateStatus(true);
        assertTrue(account.queryAgeGateStatus());
        assertArrayEquals(new Object[]{true, 2, 16, false}, judge());
    }

    @Test
    public void networkFailureAnswersMinus3000AndTheDialogRetries() throws Exception {
        cloud(2, 16, 3600);
        // While the client-ip route drops the connection, judgeAgeGate fails with -3000 instead of
        // answering a window type.
        NETWORK_DOWN.set(true);
        assertArrayEquals(new Object[]{-3000}, judge());
        ageGate();
        // ageGate first shows the network error dialog. The network is restored before the retry
        // tap, so the retry reaches the server and the age confirm dialog follows.
        SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgeGateNetworkErrorDialog);
        NETWORK_DOWN.set(false);
        tap(AgeGateNetworkErrorDialog.class, R.id.btn_try_again);
        tap(AgeConfirmDialog.class, R.id.btn_over_age);
        assertEquals(true, result);
        assertTrue(account.queryAgeGateStatus());
    }

    @Test
    public void passedOrUnconfiguredGateAnswersWithoutDialogs() throws Exception {
        // With every cloud value at -1 no gate is configured. ageGate answers true without showing
        // a dialog, and no pass is stored, so the status stays false.
        cloud(-1, -1, -1);
        ageGate();
        SdkTestSupport.waitFor(() -> result != null);
        assertEquals(true, result);
        assertFalse(account.queryAgeGateStatus());
        assertNull(ShadowDialog.getLatestDialog());

        cloud(2, 16, 3600);
        // With a stored pass the configured gate also answers true without dialogs. No wait comes
        // before the assertion, so the answer is expected by the time ageGate returns.
        account.modifyAgeGateStatus(true);
        ageGate();
        assertEquals(true, result);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void underAgeGetsOneChanceThenCoolingKeepsThePlayerOut() throws Exception {
        cloud(2, 16, 3600);
        ageGate();
        // The first below-age answer leads to the not-satisfy dialog. Its button reads "enter
        // again" because setUp restored the re-enter chance, and tapping it shows the confirm
        // dialog again.
        tap(AgeConfirmDialog.class, R.id.btn_below_age);
        AgeNotSatisfyDialog notSatisfy = tap(AgeNotSatisfyDialog.class, R.id.btn_exit);
        assertEquals(activity.getString(R.string.gsdk_account_age_gate_age_not_satisfy_btn_content_enter_again),
                ((TextView) notSatisfy.findViewById(R.id.btn_exit)).getText().toString());
        tap(AgeConfirmDialog.class, R.id.btn_below_age);
        // The second below-age answer finds the chance used up. This time the not-satisfy button
        // ends the gate with false and leaves the re-enter chance false.
        tap(AgeNotSatisfyDialog.class, R.id.btn_exit);
        assertEquals(false, result);
        assertFalse(AgeGateNoUiManager.INSTANCE.getAgeGateHaveReEnterChance());

        // The next gate goes straight to the not-satisfy dialog without a confirm dialog, and
        // judge reports cooling in slot 3 of its answer.
        ageGate();
        tap(AgeNotSatisfyDialog.class, R.id.btn_exit);
        assertEquals(false, result);
        assertEquals(true, judge()[3]);
    }

    @Test
    public void datePickedOldEnoughPasses() throws Exception {
        // Gate type 1 is the date-dialog gate, here with an age limit of 13.
        cloud(1, 13, 3600);
        for (int year : new int[]{1990, 1960}) { // 1960: a birth date before 1970
            // Each pass stores a pass for the player, so the loop repeats setUp's reset before the
            // next year is tried.
            AgeGateNoUiManager.INSTANCE.setServerTimeStamp(0); // a new player, as in setUp
            AgeGateNoUiManager.modifyAgeGateNoUI(false);
            ageGate();
            AgeGateDateDialog dialog = tap(AgeGateDateDialog.class, R.id.tv_date_selector);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months count from 0, so 5 is June. Both 1 June 1990 and 1 June 1960
            // are more than 13 years before the server time.
            picker.updateDate(year, 5, 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The continue button only turns enabled once the picked date reaches the gate dialog,
            // so the test waits for it instead of clicking at once.
            SdkTestSupport.waitFor(() -> dialog.findViewById(R.id.btn_continue).isEnabled());
            dialog.findViewById(R.id.btn_continue).performClick();
            assertEquals(true, result);
            assertTrue(account.queryAgeGateStatus());
        }
    }

    @Test
    public void yearPickedOldEnoughPasses() throws Exception {
        // Gate type 3 is the year-dialog gate, here with an age limit of 18.
        cloud(3, 18, 3600);
        ageGate();
        AgeGateYearDialog dialog = tap(AgeGateYearDialog.class, R.id.tv_date_selector);
        SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof YearPickerDialog);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((StringScrollPicker) picker.findViewById(R.id.np_year_select)).setSelectedPosition(0); // the player scrolls up
        // OK hands the selected year back to the gate dialog. Continue then ends the gate, which
        // the assertion expects to pass.
        picker.findViewById(R.id.btn_ok).performClick();
        dialog.findViewById(R.id.btn_continue).performClick();
        assertEquals(true, result);
    }

    @Test
    @Config(qualifiers = "en-rBR")
    public void loginScreenDefaultsFollowTheRegionUnlessTheCloudSetsThem() throws Exception {
        // The en-rBR qualifier runs the test with a Brazilian locale. With gate type 0 the region
        // defaults apply: the checkbox is unchecked and the protocol text names 18.
        account.init(new TTAccountConfig());
        cloud(0, 0, 0);
        View screen = openLoginScreen();
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_agree_protocol)).isChecked());
        assertTrue(text(screen).contains("18"));
        // Gate type 4 with limit 21 overrides the region: the checkbox starts checked and the text
        // names 21.
        cloud(4, 21, 0);
        screen = openLoginScreen();
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_agree_protocol)).isChecked());
        assertTrue(text(screen).contains("21"));
        // With -1 values the text starts with the protocol string that has no age in it.
        cloud(-1, -1, -1);
        assertTrue(text(openLoginScreen()).startsWith(activity.getString(R.string.gsdk_account_full_content_without_age)));
    }

    /**
     * Opens the login panel on the host activity, with an Answer to receive the result. It then
     * takes the LoginActivity that was started and returns its decor view, so the caller can look
     * up the screen's views.
     */
    private View openLoginScreen() {
        account.openLoginPanel(activity, new SdkTestSupport.Answer<>());
        return SdkTestSupport.launchStarted(activity, LoginActivity.class).get().getWindow().getDecorView();
    }

    /**
     * Reads the protocol text of a login screen as a plain String for the contains and startsWith
     * checks.
     */
    private static String text(View screen) {
        return ((TextView) screen.findViewById(R.id.tv_content_protocol)).getText().toString();
    }
}
