/*
 * Drives the succession-code calls of the account service as a logged-in guest. setUp logs in
 * through loginWithoutUI with type 1, so every test starts with a session. await runs the main
 * looper until an Answer arrives. captcha finds the AlertDialog the SDK shows and presses one of
 * its buttons. demandVerification makes the server ask for verification on the change or login
 * path, which is what brings the dialog up.
 */
package com.bytedance.ttgame.sdk.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bytedance.ttgame.sdk.module.account.SdkTestSupport.Answer;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.api.TTSuccessionCodeInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTSuccessionCodeResult;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.server.AccountServer;

import g.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A guest creates, looks up and changes a succession code and logs in with it; local checks and the captcha. */
@RunWith(RobolectricTestRunner.class)
public class SuccessionCodeTest {
    /**
     * These paths are passed to demandVerification and must match the requests the SDK sends;
     * otherwise no dialog appears and captcha() fails with "timed out".
     */
    private static final String CHANGE = "gsdk/account/succession_code/change";
    private static final String LOGIN = "gsdk/account/succession_code/login";
    private AccountServer server;
    private ITTAccountService account;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        account = SdkTestSupport.account();
        account.init(new TTAccountConfig());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Every succession-code call here needs a logged-in user, so a failed guest login stops
        // the test at this point instead of causing an unclear failure later.
        assertNotNull("guest login failed", SdkTestSupport.loginWithoutUI(game, 1).success);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Generic, so one helper serves both TTSuccessionCodeResult and TTUserInfoResult answers; it
     * fails through waitFor's "timed out" assertion after its 500 rounds.
     */
    private <T> Answer<T> await(Answer<T> answer) throws InterruptedException {
        SdkTestSupport.waitFor(() -> answer.answered);
        return answer;
    }

    /**
     * Returns the data of a successful create; if the create failed, success stays null and
     * reading data throws a NullPointerException.
     */
    private TTSuccessionCodeInfo create(String code) throws InterruptedException {
        Answer<TTSuccessionCodeResult> created = new Answer<>();
        account.createSuccessionCode(code, created);
        return await(created).success.data;
    }

    /** Answers the captcha dialog the SDK shows: passes it or closes it. */
    private static void captcha(boolean pass) throws InterruptedException {
        // The dialog opens only after the server's reply has been handled on the main looper, so
        // the test waits until it both exists and shows.
        SdkTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Positive passes the captcha; negative closes it, and the tests expect the pending call
        // to end in a failure.
        dialog.getButton(pass ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void createQueryAndChange() throws Exception {
        TTSuccessionCodeInfo created = create("abcd1234");
        assertEquals("abcd1234", created.succession_code);
        Answer<TTSuccessionCodeResult> queried = new Answer<>();
        account.querySuccessionCode(queried);
        // The query returns the same succession_id the create returned, so it reads back the
        // guest's existing code.
        assertEquals(created.succession_id, await(queried).success.data.succession_id);
        Answer<TTSuccessionCodeResult> changed = new Answer<>();
        account.changeSuccessionCode(game, "Efgh5678", changed);
        assertEquals("Efgh5678", await(changed).success.data.succession_code);
    }

    @Test
    public void localChecksAndServerErrors() throws Exception {
        // Slot order: 0 and 1 are the creates with "abc1" and "abcdefgh"; 2 and 3 are the changes
        // with the same inputs (i + 2); 4 is the query.
        int[] codes = new int[5];
        String[] inputs = {"abc1", "abcdefgh"};
        for (int i = 0; i < 2; i++) {
            Answer<TTSuccessionCodeResult> created = new Answer<>();
            // Both calls are sent before either answer is awaited, and each answer is read from
            // its own Answer, so they may arrive in any order.
            account.createSuccessionCode(inputs[i], created);
            Answer<TTSuccessionCodeResult> changed = new Answer<>();
            account.changeSuccessionCode(game, inputs[i], changed);
            codes[i] = await(created).failure.code;
            codes[i + 2] = await(changed).failure.code;
        }
        Answer<TTSuccessionCodeResult> queried = new Answer<>();
        // This test never created a code, so the query can only fail; its code fills slot 4.
        account.querySuccessionCode(queried);
        codes[4] = await(queried).failure.code;
        assertEquals("[-102500, -102501, -102601, -102602, -1001]", java.util.Arrays.toString(codes));
        // Once the server is stopped, the query cannot connect, and the expected failure code
        // changes to -3000.
        server.stop();
        Answer<TTSuccessionCodeResult> offline = new Answer<>();
        account.querySuccessionCode(offline);
        assertEquals(-3000, await(offline).failure.code);
    }

    @Test
    public void changeAsksForCaptcha() throws Exception {
        create("abcd1234");
        // The server answers the next change request with -30001 instead of a result; passing the
        // dialog lets the change complete with the new code.
        server.demandVerification(CHANGE, -30001);
        Answer<TTSuccessionCodeResult> changed = new Answer<>();
        account.changeSuccessionCode(game, "Efgh5678", changed);
        captcha(true);
        assertEquals("Efgh5678", await(changed).success.data.succession_code);

        // A demand with -30002 brings up the dialog as well, and closing it fails the change.
        server.demandVerification(CHANGE, -30002);
        Answer<TTSuccessionCodeResult> dismissed = new Answer<>();
        account.changeSuccessionCode(game, "Ijkl9012", dismissed);
        captcha(false);
        assertEquals(-102600, await(dismissed).failure.code);

        server.demandVerification(CHANGE, -30001);
        Answer<TTSuccessionCodeResult> noActivity = new Answer<>();
        // With a null activity there is nothing to show the dialog on, so the change fails without
        // captcha() ever being called.
        account.changeSuccessionCode(null, "Ijkl9012", noActivity);
        assertEquals(-102603, await(noActivity).failure.code);
    }

    @Test
    public void loginWithTheCodeAfterCaptcha() throws Exception {
        TTSuccessionCodeInfo code = create("abcd1234");
        long userId = account.getUserInfo().getUserId();
        // Auto login is switched off first, so the final assertion shows that the succession-code
        // login itself turns it back on.
        PreferenceUtils.putBoolean("is_auto_login", false, RuntimeEnvironment.getApplication());

        server.demandVerification(LOGIN, -30001);
        Answer<TTUserInfoResult> dismissed = new Answer<>();
        account.loginNoUIWithSuccessionCode(game, code, dismissed);
        captcha(false);
        assertEquals(-102700, await(dismissed).failure.code);
        server.demandVerification(LOGIN, -30002);
        Answer<TTUserInfoResult> noActivity = new Answer<>();
        // As with change, a null activity ends the login with a failure and no dialog is shown.
        account.loginNoUIWithSuccessionCode(null, code, noActivity);
        assertEquals(-102701, await(noActivity).failure.code);
        Answer<TTUserInfoResult> wrong = new Answer<>();
        // This passes the right succession_id with a different code string, and the login fails.
        account.loginNoUIWithSuccessionCode(game, new TTSuccessionCodeInfo(code.succession_id, "Wrong999"), wrong);
        assertEquals(-1001, await(wrong).failure.code);

        server.demandVerification(LOGIN, -30001);
        Answer<TTUserInfoResult> login = new Answer<>();
        account.loginNoUIWithSuccessionCode(game, code, login);
        captcha(true);
        // Logging in with the code returns the same user id the guest had when it created the
        // code.
        assertEquals(userId, await(login).success.data.getUserId());
        assertTrue(account.isAutoLogin());
    }
}
