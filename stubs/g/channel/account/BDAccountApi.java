// Stand-in for ByteDance's passport account SDK (BDAccount): its API, which asks the account server through the
// host's network bridge (PassportConfig.getNetwork()) to sign in with a platform token, switch and log out.
package g.channel.account;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * The passport API. Each call is one request to {@code PassportConfig.host()} + path, sent on a worker thread through
 * {@code getNetwork()} and answered on the main thread. The passport session travels in the header
 * {@code X-Tt-Token}; the account server (stand-in) answers JSON:
 * {@code {"message":"success","data":{...}}} or {@code {"message":"error","data":{"error_code":n,"description":"..."}}}.
 * <ul>
 * <li>{@code POST passport/login}, form {@code platform} (platform name, e.g. "google"), {@code platform_app_id},
 * and {@code access_token} or, from a web sign-in, {@code code} (both {@code <platform-name>:<uid>}): signs in the
 * passport user of that platform identity. Answer data: the passport user ({@code user_id}, {@code name},
 * {@code screen_name}, {@code avatar_url}, {@code connects}: [{@code platform}, {@code platform_screen_name}]); answer
 * header {@code X-Tt-Token}: the new session, which later requests carry (see {@link TokenSyncManager}).</li>
 * <li>{@code POST passport/switch}, form {@code user_id} and {@code session} (the session kept for that user, "" if
 * none): makes it the session in use again. Answer data: the passport user, header {@code X-Tt-Token}: the session;
 * {@code error_code} 1 when that session is not valid (any more): the user must sign in again.</li>
 * <li>{@code POST passport/logout}, header {@code X-Tt-Token}, form {@code logout_from} and the extras: ends the
 * session; an error when no valid session was given.</li>
 * <li>{@code GET passport/visitor/check?<params>}, header {@code X-Tt-Token}: answer data {@code is_visitor}.</li>
 * </ul>
 */
public class BDAccountApi {
    static final String TOKEN_HEADER = "X-Tt-Token";
    private static final Executor WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "passport");
        thread.setDaemon(true);
        return thread;
    });

    /** Signs in to passport with a platform's credential ({"access_token": token} or {"code": code}). */
    public void ssoLogin(String platformAppId, String platformName, Map<String, String> credential, ApiCallback<OriginErrorInfo> callback) {
        Map<String, String> form = new HashMap<>(credential);
        form.put("platform", platformName);
        form.put("platform_app_id", platformAppId);
        OriginErrorInfo result = new OriginErrorInfo();
        call("passport/login", form, null, null, result, (data, session) -> {
            if (data == null) {
                callback.onError(result, result.error);
                return;
            }
            result.userInfo = new PassportUser(data);
            signedIn(result.userInfo.getUserId(), session);
            callback.onSuccess(result);
        });
    }

    /** Makes the session of an earlier signed-in passport user the one in use. */
    public void switchAuth(String userId, AuthCallback callback) {
        long uid = Long.parseLong(userId);
        String session = accountData().session(uid);
        Map<String, String> form = new HashMap<>();
        form.put("user_id", userId);
        form.put("session", session == null ? "" : session);
        AuthResult result = new AuthResult();
        call("passport/switch", form, null, null, result, (data, newSession) -> {
            if (data == null) {
                callback.onError(result, result.error);
                return;
            }
            signedIn(uid, newSession != null ? newSession : form.get("session"));
            callback.onSuccess(result);
        });
    }

    /** Ends the session in use; {@code success} tells whether the server ended it. */
    public void logout(String logoutFrom, Map<String, String> extra, AccountCallback<LogoutResponse> callback) {
        Map<String, String> form = extra == null ? new HashMap<>() : new HashMap<>(extra);
        form.put("logout_from", logoutFrom);
        LogoutResponse result = new LogoutResponse();
        call("passport/logout", form, null, accountData().session(), result, (data, session) -> {
            if (data != null) {
                accountData().signOut();
            }
            callback.onResponse(result);
        });
    }

    /** Asks whether the signed-in passport user is still a guest. */
    public void checkVisitorUpgrade(Map<String, String> params, ApiCallback<VisitorUpgradeResponse> callback) {
        VisitorUpgradeResponse result = new VisitorUpgradeResponse();
        call("passport/visitor/check", null, params, accountData().session(), result, (data, session) -> {
            if (data == null) {
                callback.onError(result, result.error);
                return;
            }
            result.isVisitor = data.optBoolean("is_visitor");
            callback.onSuccess(result);
        });
    }

    private static PassportAccountData accountData() {
        return AccountApiFactory.instance(AccountSdk.getConfig().getApplicationContext());
    }

    private static void signedIn(long uid, String session) {
        PassportConfig config = AccountSdk.getConfig();
        accountData().signIn(uid, session, config.isSupportMultiLogin());
        config.getMonitor().setAppLogInfo(uid, session);
    }

    /**
     * One request: a POST of {@code form}, or a GET with {@code query} when form is null. {@code done} gets, on the
     * main thread, the answer's data and its {@code X-Tt-Token} on success, or null after the errors went into result.
     */
    private static void call(String path, Map<String, String> form, Map<String, String> query, String session,
                             AuthResult result, BiConsumer<JSONObject, String> done) {
        PassportConfig config = AccountSdk.getConfig();
        WORKER.execute(() -> {
            JSONObject data = null;
            String newSession = null;
            try {
                List<NetworkParam> headers = new ArrayList<>();
                if (session != null) {
                    headers.add(new NetworkParam(TOKEN_HEADER, session));
                }
                Uri.Builder url = Uri.parse(config.host() + path).buildUpon();
                NetworkResponse response;
                if (form != null) {
                    response = config.getNetwork().executePost(0, url.toString(), form, headers);
                } else {
                    if (query != null) {
                        for (Map.Entry<String, String> param : query.entrySet()) {
                            url.appendQueryParameter(param.getKey(), param.getValue());
                        }
                    }
                    response = config.getNetwork().executeGet(0, url.toString(), headers);
                }
                if (response.getCode() < 200 || response.getCode() >= 300 || response.getBody() == null) {
                    result.error = -15;
                    result.errorMsg = response.getCode() + " " + response.getMessage();
                } else {
                    JSONObject answer = new JSONObject(response.getBody());
                    JSONObject answerData = answer.optJSONObject("data");
                    if ("success".equals(answer.optString("message"))) {
                        result.success = true;
                        data = answerData == null ? new JSONObject() : answerData;
                        for (NetworkParam header : response.getHeaders()) {
                            if (TOKEN_HEADER.equalsIgnoreCase(header.getName())) {
                                newSession = header.getValue();
                            }
                        }
                    } else {
                        result.error = answerData == null ? -15 : answerData.optInt("error_code", -15);
                        result.errorMsg = answerData == null ? answer.optString("message") : answerData.optString("description");
                    }
                }
            } catch (Exception e) {
                result.error = -12;
                result.errorMsg = e.getMessage();
                result.mDetailErrorCode = config.getNetwork().checkResponseException(config.getApplicationContext(), e);
                result.mDetailErrorMsg = String.valueOf(e);
            }
            JSONObject answered = data;
            String answeredSession = newSession;
            new Handler(Looper.getMainLooper()).post(() -> done.accept(answered, answeredSession));
        });
    }
}
