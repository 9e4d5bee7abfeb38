/*
 * Tests third-party sign-in on the SDK's login screen against a local AccountServer. setUp
 * configures Facebook and Google platform ids and gives ChannelSdk a signed-in user for each
 * platform, so authorize can complete without a platform UI. The main test signs in through both
 * platforms and checks the account answers, then checks that an AuthorizeListener is called once
 * with the same passport user. It then switches to that user and to an unknown one through
 * SwitchAccountHelper. The cancel test makes the Facebook sign-in cancel and checks the code the
 * game's failure carries.
 */
package g.channel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.sdk.module.account.SdkTestSupport;
import com.bytedance.ttgame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Third-party sign-ins on the SDK's login screen, their cancel, and the passport switch. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeFlowTest {
    private AccountServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startSdk();
        TTAccountConfig config = new TTAccountConfig();
        config.facebookPlatFormId = "fb-1";
        config.googlePlatFormId = "g-1";
        SdkTestSupport.account().init(config);
        ChannelSdk.setSignedInUser("facebook", "fb-user");
        ChannelSdk.setSignedInUser("google", "g-user");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Keeps the last account answer of a sign-in (a login flow is first told null: the authorization alone). */
    static class Recorder implements LoginMethodItem.AuthorizeCallback {
        /**
         * Stays null until a non-null account answer arrives. The waits poll it together with
         * failedCode.
         */
        UserInfoResponse response;
        Integer failedCode;

        @Override
        public void onSuccess(UserInfoResponse userInfoResponse) {
            // Skipping the null first call keeps the wait going until the account answer arrives,
            // instead of stopping at the authorization step.
            if (userInfoResponse != null) {
                response = userInfoResponse;
            }
        }

        @Override
        public void onFailed(int code, String msg, String type) {
            failedCode = code;
        }
    }

    private LoginActivity loginScreen() {
        SdkTestSupport.account().openLoginPanel(game, new SdkTestSupport.Answer<>());
        return SdkTestSupport.launchStarted(game, LoginActivity.class).get();
    }

    @Test
    public void facebookAndGoogleSignInsLogInAndTheirPassportUserCanBeSwitchedTo() throws Exception {
        LoginActivity activity = loginScreen();
        Recorder facebook = new Recorder();
        // as LoginMethodItem.onClickAction calls it
        ServiceProvider.provideAuthorizeService().authorize(activity, Platform.Facebook, facebook, "normal", true);
        // The wait also ends on a failure. In that case response is still null and the next
        // assertion throws, so the test fails instead of hanging.
        SdkTestSupport.waitFor(() -> facebook.response != null || facebook.failedCode != null);
        assertEquals(0, facebook.response.code);
        // The Facebook account answer has user type 6 and the Google one user type 5.
        // loginWithoutUI(game, 6) in the cancel test uses the same 6 for Facebook.
        assertEquals(6, facebook.response.data.userType);
        assertTrue(facebook.response.data.ttUserId != 0);

        Recorder google = new Recorder();
        // as LoginActivity.authorizePlatform calls it
        ServiceProvider.provideAuthorizeService().authorize(activity, Platform.Google, google, null);
        SdkTestSupport.waitFor(() -> google.response != null || google.failedCode != null);
        assertEquals(0, google.response.code);
        assertEquals(5, google.response.data.userType);
        assertNotNull(google.response.data.token);

        // a bind or connect flow (AuthorizeListener) is told the authorization alone, once, with the passport user
        int[] told = new int[1];
        long[] passportUser = new long[1];
        ServiceProvider.provideAuthorizeService().authorize(activity, Platform.Facebook, new LoginMethodItem.AuthorizeListener() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                told[0]++;
                passportUser[0] = response.data.ttUserId;
            }

            @Override
            public void onFailed(int code, String msg, String type) {
                told[0] = -1;
            }
        }, null);
        SdkTestSupport.waitFor(() -> told[0] != 0);
        // Idling the main looper runs any posted work still pending. A second onSuccess would then
        // already have raised the count above 1 before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told[0]);
        assertEquals(facebook.response.data.ttUserId, passportUser[0]);

        assertEquals("success", switchTo(facebook.response.data.ttUserId).message);
        // 424242 is a user id the server has no account for. The switch answers the message "fail"
        // with error_code 1.
        TTSwitchAccountResponse unknown = switchTo(424242L);
        assertEquals("fail", unknown.message);
        assertEquals(1, unknown.data.error_code);
    }

    /**
     * Starts a switch to the given user and waits until the callback delivers its Resource, then
     * returns the response data. The unchecked cast is needed because the answer is kept in an
     * Object array.
     */
    private static TTSwitchAccountResponse switchTo(long ttUserId) throws InterruptedException {
        Object[] answer = new Object[1];
        SwitchAccountHelper.startSwitchAccount(ttUserId, resource -> answer[0] = resource);
        SdkTestSupport.waitFor(() -> answer[0] != null);
        return ((Resource<TTSwitchAccountResponse>) answer[0]).data;
    }

    @Test
    public void aCancelledSignInReachesTheGamesFailure() throws Exception {
        // setAuthCancel makes the next Facebook sign-in cancel. loginWithoutUI with type 6 then
        // has to fail with PASSPORT_AUTHLOGIN_CANCEL.
        ChannelSdk.setAuthCancel("facebook");
        assertEquals(ErrorCodes.PASSPORT_AUTHLOGIN_CANCEL, SdkTestSupport.loginWithoutUI(game, 6).failure.code);
    }
}
