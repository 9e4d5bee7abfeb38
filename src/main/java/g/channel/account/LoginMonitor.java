/*
 * Every report method goes through the private monitor helper. The helper turns a status into the
 * category part, a cost into the duration metric, and alternating key/value arguments into the
 * extra part. reportMonitor then nests the three parts and sends them through sendLog, using the
 * service name as the event name. Each flow has a success method and a fail method that share one
 * service name, for example account_visitor_login. Every fail method passes a cost of 0, so the
 * duration is measured only on success.
 */
package g.channel.account;

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONObject;

/**
 * Stability monitoring of each login, bind, connect and succession-code step: a service name with its category
 * (status 0 = success, 1 = fail), metric (duration in ms) and extra (user id, error code and message, stage tag).
 */
public final class LoginMonitor {
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;

    private LoginMonitor() {
    }

    /**
     * Passes the single pair status/value to LoginReporter.json; monitor calls this with SUCCESS
     * or FAIL.
     */
    public static JSONObject categoryObject(int status) {
        return LoginReporter.json("status", status);
    }

    /**
     * The duration is in milliseconds, as passed by the caller. The fail methods here pass 0.
     */
    public static JSONObject metricObject(long duration) {
        return LoginReporter.json("duration", duration);
    }

    public static JSONObject successExtraObject(long userId) {
        return LoginReporter.json("user_id", userId);
    }

    public static JSONObject failExtraObject(int code, String msg, String extra) {
        return LoginReporter.json("error_code", code, "error_msg", msg, "extra", extra);
    }

    /**
     * Public so a caller can send a report from parts it built itself. The three parts go under
     * the keys category, metric and extra, and the service string becomes the sendLog event name.
     */
    public static void reportMonitor(String service, JSONObject category, JSONObject metric, JSONObject extra) {
        SdkCoreData.getInstance().sendLog(service, LoginReporter.json("category", category, "metric", metric, "extra", extra));
    }

    /**
     * The cost becomes the duration metric, and the user id and platform name go into the extra
     * part.
     */
    public static void autoLoginSuccessMonitor(long userId, String platformName, long cost) {
        monitor("account_auto_login", SUCCESS, cost, "user_id", userId, "platform", platformName);
    }

    /**
     * The tag names the stage that failed. The userId is still reported, and the duration is 0.
     */
    public static void autoLoginFailMonitor(int code, String msg, long userId, String platformName, String tag) {
        monitor("account_auto_login", FAIL, 0, "error_code", code, "error_msg", msg, "user_id", userId, "platform", platformName, "tag", tag);
    }

    public static void autoLoginPassportSuccessMonitor(long cost, long userId) {
        monitor("account_auto_login_passport", SUCCESS, cost, "user_id", userId);
    }

    public static void autoLoginPassportFailMonitor(int code, String msg, long userId, String extra) {
        monitor("account_auto_login_passport", FAIL, 0, "error_code", code, "error_msg", msg, "user_id", userId, "extra", extra);
    }

    public static void authLoginSuccessMonitor(long userId, String platformName, long cost) {
        monitor("account_auth_login", SUCCESS, cost, "user_id", userId, "platform", platformName);
    }

    /**
     * originCode is a String here. AuthorizeTask passes either the passport error code with its
     * string form (tag passport_fail), or PASSPORT_AUTH_ERROR with the platform's own error code.
     */
    public static void authLoginFailMonitor(int code, String originCode, String msg, String platformName, String tag) {
        monitor("account_auth_login", FAIL, 0, "error_code", code, "origin_code", originCode, "error_msg", msg, "platform", platformName, "tag", tag);
    }

    /**
     * isVisitor is written to the extra part as a boolean value, not as a string.
     */
    public static void authBindSuccessMonitor(long userId, String platformName, boolean isVisitor, long cost) {
        monitor("account_auth_bind", SUCCESS, cost, "user_id", userId, "platform", platformName, "is_visitor", isVisitor);
    }

    /**
     * The argument order differs from the success method: code, message and tag come before the
     * user id and platform.
     */
    public static void authBindFailMonitor(int code, String msg, String tag, long userId, String platformName, boolean isVisitor) {
        monitor("account_auth_bind", FAIL, 0, "error_code", code, "error_msg", msg, "tag", tag, "user_id", userId, "platform", platformName, "is_visitor", isVisitor);
    }

    public static void unBindSuccessMonitor(long userId, String platformName, long cost) {
        monitor("account_unbind", SUCCESS, cost, "user_id", userId, "platform", platformName);
    }

    /**
     * Same order as authBindFailMonitor but without the visitor flag.
     */
    public static void unBindFailMonitor(int code, String msg, String tag, long userId, String platformName) {
        monitor("account_unbind", FAIL, 0, "error_code", code, "error_msg", msg, "tag", tag, "user_id", userId, "platform", platformName);
    }

    public static void authVisitorBindSuccessMonitor(long userId, String bindWay, long cost) {
        monitor("account_visitor_bind", SUCCESS, cost, "user_id", userId, "bind_way", bindWay);
    }

    /**
     * originCode is an int here, where the auth-login and phone-login fail methods take it as a
     * String.
     */
    public static void authVisitorBindFailMonitor(int code, int originCode, String msg, String bindWay) {
        monitor("account_visitor_bind", FAIL, 0, "error_code", code, "origin_code", originCode, "error_msg", msg, "bind_way", bindWay);
    }

    public static void visitorLoginSuccessMonitor(long userId, long cost) {
        monitor("account_visitor_login", SUCCESS, cost, "user_id", userId);
    }

    public static void visitorLoginFailMonitor(int code, String msg, String tag) {
        monitor("account_visitor_login", FAIL, 0, "error_code", code, "error_msg", msg, "tag", tag);
    }

    public static void phoneCodeLoginSuccessMonitor(long userId, long cost) {
        monitor("account_phone_code_login", SUCCESS, cost, "user_id", userId);
    }

    public static void phoneCodeLoginFailMonitor(int code, String originCode, String msg, String tag) {
        monitor("account_phone_code_login", FAIL, 0, "error_code", code, "origin_code", originCode, "error_msg", msg, "tag", tag);
    }

    public static void phonePasswordLoginSuccessMonitor(long userId, long cost) {
        monitor("account_phone_password_login", SUCCESS, cost, "user_id", userId);
    }

    public static void phonePasswordLoginFailMonitor(int code, String originCode, String msg, String tag) {
        monitor("account_phone_password_login", FAIL, 0, "error_code", code, "origin_code", originCode, "error_msg", msg, "tag", tag);
    }

    /**
     * Unlike the other success methods, this one also carries a tag.
     */
    public static void lastAccountSuccessMonitor(long userId, String tag, long cost) {
        monitor("account_last_account_login", SUCCESS, cost, "user_id", userId, "tag", tag);
    }

    /**
     * The user id comes first here, ahead of the error code, unlike the other fail methods.
     */
    public static void lastAccountFailMonitor(long userId, int code, String msg, String tag) {
        monitor("account_last_account_login", FAIL, 0, "user_id", userId, "error_code", code, "error_msg", msg, "tag", tag);
    }

    /**
     * Both ids are kept, as old_user_id and user_id, together with the user type of the connected
     * account.
     */
    public static void connectAccountSuccessMonitor(long oldUserId, long newUserId, int userType, long cost) {
        monitor("account_connect", SUCCESS, cost, "old_user_id", oldUserId, "user_id", newUserId, "user_type", userType);
    }

    /**
     * The new user id and the user type are reported even on failure. The parameters run old id,
     * new id, code, message, user type.
     */
    public static void connectAccountFailMonitor(long oldUserId, long newUserId, int code, String msg, int userType) {
        monitor("account_connect", FAIL, 0, "old_user_id", oldUserId, "user_id", newUserId, "error_code", code, "error_msg", msg, "user_type", userType);
    }

    /**
     * Here platform is an int, where the other methods take a platform name String.
     */
    public static void checkOpenFriendChainSuccess(long cost, int platform, boolean hasPermission) {
        monitor("account_friend_chain", SUCCESS, cost, "platform", platform, "has_permission", hasPermission);
    }

    public static void checkOpenFriendChainFail(int platform, int code, String msg) {
        monitor("account_friend_chain", FAIL, 0, "platform", platform, "error_code", code, "error_msg", msg);
    }

    /**
     * The succession-code create, change and query success reports pass no pairs, so their extra
     * part is built from an empty argument list.
     */
    public static void successionCodeCreateSuccessMonitor(long cost) {
        monitor("account_succession_code_create", SUCCESS, cost);
    }

    public static void successionCodeCreateFailMonitor(int code, String msg) {
        monitor("account_succession_code_create", FAIL, 0, "error_code", code, "error_msg", msg);
    }

    public static void successionCodeChangeSuccessMonitor(long cost) {
        monitor("account_succession_code_change", SUCCESS, cost);
    }

    public static void successionCodeChangeFailMonitor(int code, String msg) {
        monitor("account_succession_code_change", FAIL, 0, "error_code", code, "error_msg", msg);
    }

    public static void successionCodeQuerySuccessMonitor(long cost) {
        monitor("account_succession_code_query", SUCCESS, cost);
    }

    public static void successionCodeQueryFailMonitor(int code, String msg) {
        monitor("account_succession_code_query", FAIL, 0, "error_code", code, "error_msg", msg);
    }

    public static void successionCodeLoginSuccessMonitor(long userId, long cost) {
        monitor("account_succession_code_login", SUCCESS, cost, "user_id", userId);
    }

    public static void successionCodeLoginFailMonitor(int code, String msg) {
        monitor("account_succession_code_login", FAIL, 0, "error_code", code, "error_msg", msg);
    }

    /**
     * extra is a flat list of alternating keys and values, passed straight to LoginReporter.json;
     * nothing here checks its length or types. For example, visitorLoginFailMonitor(5, "x", "t")
     * sends service account_visitor_login with status 1, duration 0 and the pairs error_code 5,
     * error_msg x, tag t.
     */
    private static void monitor(String service, int status, long cost, Object... extra) {
        reportMonitor(service, categoryObject(status), metricObject(cost), LoginReporter.json(extra));
    }
}
