/*
 * Runs the SDK's retrofit service inside Robolectric against a local account server that each test
 * starts and stops. Setup points the core SDK at that server and registers the service that the
 * api() and passport() helpers build clients from. The tests cover guest login followed by token
 * login, a passport sign-in followed by a third-party game login, a passport session's switch and
 * logout, and calls made after the server is down. Async results are collected by await() and
 * awaitMain(), which poll while pumping the main looper.
 */
package com.bytedance.ttgame.framework.module.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.api.AccountApi;
import com.bytedance.ttgame.sdk.module.account.api.AuthorizeApi;
import com.bytedance.ttgame.sdk.module.account.api.ChainPermissionResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.server.AccountServer;

import g.base.HeaderPair;
import g.base.RetrofitCallback;
import g.base.RetrofitResponse;
import g.channel.account.AccountConfigProvider;
import g.channel.account.AccountSdk;
import g.channel.account.ApiCallback;
import g.channel.account.BDAccountFactory;
import g.channel.account.OriginErrorInfo;
import g.channel.account.TokenSyncConfig;
import g.channel.account.TokenSyncManager;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class RetrofitServiceTest {
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, started before its URL is read below.
        server = new AccountServer();
        server.start();
        SdkCoreData.Config config = new SdkCoreData.Config();
        config.appId = "1128";
        // The core SDK is pointed at this test's server before any client is built.
        config.serverUrl = server.url();
        SdkCoreData.getInstance().init(RuntimeEnvironment.getApplication(), config);
        // Registered after init; the helpers look it up through ModuleManager.getService.
        ModuleManager.registerService(IRetrofitService.class, new RetrofitService());
    }

    @After
    public void tearDown() {
        server.stop();
        // Releases registered services so the next test's setUp registers afresh.
        ModuleManager.release();
    }

    @Test
    public void guestLoginThenTokenLoginReadTheServersAccount() throws Exception {
        HashMap<String, Object> guest = new HashMap<>();
        guest.put("user_type", 1);
        guest.put("is_create", 1);
        Resource<UserInfoResponse> login = await(() -> api().visitorLogin(true, guest));
        assertEquals(Resource.Status.SUCCESS, login.status);
        assertEquals(0, login.data.code);
        assertEquals(1, login.data.data.userType);
        assertNotNull(login.data.data.token);
        // The first connect_infos entry carries user type 1, as the account does.
        assertEquals(1, login.data.data.connect_infos.get(0).user_type);
        assertNotNull(login.logId);

        HashMap<String, Object> second = new HashMap<>();
        second.put("token", login.data.data.token);
        second.put("user_type", 1);
        second.put("user_id", login.data.data.userId);
        // The token and user id from the guest login are sent back as a token login, which must
        // answer the same user.
        Resource<UserInfoResponse> again = await(() -> api().secondLogin(true, second));
        assertEquals(0, again.data.code);
        assertEquals(login.data.data.userId, again.data.data.userId);

        // Same map with only the token changed.
        second.put("token", "not-a-token");
        Resource<UserInfoResponse> refused = await(() -> api().secondLogin(true, second));
        // A rejected token is still a successful HTTP exchange: the status is SUCCESS and the
        // refusal is the body's code -1004.
        assertEquals(Resource.Status.SUCCESS, refused.status);
        assertEquals(-1004, refused.data.code);
    }

    @Test
    public void passportLoginThenThirdPartyLoginGivesThatPlatformUsersGameAccount() throws Exception {
        // The passport layer and token sync are initialised before the SSO login below runs.
        AccountSdk.init(new AccountConfigProvider(RuntimeEnvironment.getApplication()));
        TokenSyncManager.initialize(RuntimeEnvironment.getApplication(),
                new TokenSyncConfig().addHostList(Collections.singletonList(ChannelConstants.getTokenHosts())));
        List<OriginErrorInfo> passport = new ArrayList<>();
        BDAccountFactory.createBDAccountApi(RuntimeEnvironment.getApplication()).ssoLogin("fb-app", "facebook",
                Collections.singletonMap("access_token", "facebook:alice"), new ApiCallback<OriginErrorInfo>() {
                    @Override
                    public void onSuccess(OriginErrorInfo data) {
                        passport.add(data);
                    }

                    @Override
                    public void onError(OriginErrorInfo data, int errorCode) {
                        // Errors are added too, so awaitMain returns on either outcome and the
                        // success flag tells them apart.
                        passport.add(data);
                    }
                });
        assertTrue(awaitMain(passport).success);

        HashMap<String, Object> body = new HashMap<>();
        body.put("user_type", 6);
        // The game login's body carries only user type 6; the test checks that the account is tied
        // to the passport user signed in above.
        Resource<UserInfoResponse> login = await(() -> api().login(true, body));
        assertEquals(0, login.data.code);
        assertEquals(6, login.data.data.userType);
        assertEquals(passport.get(0).userInfo.getUserId(), login.data.data.connect_infos.get(0).puid);
    }

    @Test
    public void passportSessionSwitchesUntilLogoutEndsIt() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("platform", "facebook");
        form.put("access_token", "facebook:alice");
        // These calls go through passport(), so the session is handled by hand.
        RetrofitResponse<String> login = passport("passport/login", null, form);
        String session = null;
        // The session is the X-Tt-Token response header, matched without case; the loop keeps the
        // last match and leaves null if none.
        for (HeaderPair h : login.headers()) {
            session = "X-Tt-Token".equalsIgnoreCase(h.getName()) ? h.getValue() : session;
        }
        JSONObject user = data(login);
        assertEquals("facebook", user.getJSONArray("connects").getJSONObject(0).getString("platform"));
        // With a live session, the visitor check reports a non-visitor.
        assertFalse(data(passport("passport/visitor/check", session, null)).getBoolean("is_visitor"));

        Map<String, String> switchForm = new HashMap<>();
        switchForm.put("user_id", user.getString("user_id"));
        switchForm.put("session", session);
        // Switching by user id and session answers the same user.
        assertEquals(user.getLong("user_id"), data(passport("passport/switch", null, switchForm)).getLong("user_id"));
        // An empty form still makes this a POST; the body must contain the word success.
        assertTrue(passport("passport/logout", session, new HashMap<>()).body().contains("\"success\""));
        // After logout the same switch fails with error_code 1 in its data.
        assertEquals(1, data(passport("passport/switch", null, switchForm)).getInt("error_code"));
        // The ended session now checks as a visitor.
        assertTrue(data(passport("passport/visitor/check", session, null)).getBoolean("is_visitor"));
    }

    @Test
    public void failedHttpCallIsAnErrorAndAFailure() throws Exception {
        // Stopped before any call, so every request here fails to connect.
        server.stop();
        HashMap<String, Object> guest = new HashMap<>();
        guest.put("user_type", 1);
        Resource<UserInfoResponse> login = await(() -> api().visitorLogin(true, guest));
        // A transport failure gives ERROR status, no data and a message.
        assertEquals(Resource.Status.ERROR, login.status);
        assertNull(login.data);
        assertNotNull(login.message);

        List<Throwable> failures = new ArrayList<>();
        // A raw enqueue: only onFailure records, so a response would leave the list empty and
        // awaitMain would throw.
        api().hasFriendChainPermission(true, new HashMap<>()).enqueue(new RetrofitCallback<ChainPermissionResponse>() {
            @Override
            public void onResponse(Call<ChainPermissionResponse> call, RetrofitResponse<ChainPermissionResponse> response) {
            }

            @Override
            public void onFailure(Call<ChainPermissionResponse> call, Throwable t) {
                failures.add(t);
            }
        });
        awaitMain(failures);
        // Exactly one failure callback.
        assertEquals(1, failures.size());
    }

    private static AccountApi api() {
        // A new retrofit client on the SDK server URL on each call.
        return ModuleManager.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.BSDK_SERVER_URL)
                .create(AccountApi.class);
    }

    /** A passport request to the server: a POST of {@code form}, or a GET when it is null. */
    private static RetrofitResponse<String> passport(String path, String session, Map<String, String> form) throws Exception {
        // The path is appended to the passport host; the full URL is passed again to the call
        // methods.
        String url = ChannelConstants.getHostToPassport() + path;
        AuthorizeApi api = ModuleManager.getService(IRetrofitService.class).createNewRetrofit(url).create(AuthorizeApi.class);
        // No session means no header list at all, a null rather than an empty list.
        List<HeaderPair> headers = session == null ? null : Collections.singletonList(new HeaderPair("X-Tt-Token", session));
        return (form == null ? api.ttAccountWithPassportGet(true, url, null, headers, null)
                : api.ttAccountWithPassportPost(true, url, headers, form)).execute();
    }

    private static JSONObject data(RetrofitResponse<String> response) throws Exception {
        // Throws JSONException if the body is not JSON or has no data object.
        return new JSONObject(response.body()).getJSONObject("data");
    }

    /** The first element once {@code seen} has one, running the main looper meanwhile. */
    private static <T> T awaitMain(List<T> seen) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each
        // round so callbacks posted there run.
        for (int i = 0; i < 500 && seen.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Throws IndexOutOfBoundsException if nothing arrived in time.
        return seen.get(0);
    }

    /** The terminal value of a network-only resource whose call is {@code call}. */
    private static <T> Resource<T> await(Supplier<LiveData<ApiResponse<T>>> call) throws InterruptedException {
        List<Resource<T>> seen = new ArrayList<>();
        // The call is wrapped in a network-only resource and observed forever; each value emitted
        // is kept in order.
        new NetworkOnlyBoundResource<T>() {
            @Override
            protected LiveData<ApiResponse<T>> createCall() {
                return call.get();
            }
        }.asLiveData().observeForever(seen::add);
        // seen must hold a value right after observing, else get throws; the loop waits while the
        // latest value is LOADING.
        for (int i = 0; i < 500 && seen.get(seen.size() - 1).status == Resource.Status.LOADING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The latest value, which can still be LOADING if the wait ran out.
        return seen.get(seen.size() - 1);
    }
}
