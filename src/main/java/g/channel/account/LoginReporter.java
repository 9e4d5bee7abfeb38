/*
 * Turns each tracking call into one named event with a JSON object of its parameters, built by
 * json() from alternating key and value arguments, and passes both to send(), which hands them to
 * the core SDK's logger. The class is static-only, shares no state, and its calls can come in any
 * order.
 */
package g.channel.account;

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONException;
import org.json.JSONObject;

/** Business tracking of the login, bind, agreement and age-gate screens: each event goes to the SDK's log sink. */
public final class LoginReporter {

    /**
     * Static-only; no instance is ever made.
     */
    private LoginReporter() {
    }

    /** The extra message of a login failure: the origin code and message in one string. */
    public static String combineExtraMsg(int code, String msg) {
        // Plain concatenation: code 1001 with msg "timeout" gives "1001:timeout", and a null msg
        // gives "1001:null".
        return code + ":" + msg;
    }

    public static void sendLogin(String loginWay, int isAuto, String account, boolean isPassword, String areaCode, String loginType) {
        // Booleans and ints go into the JSON as their own types, so is_password is true or false
        // while is_auto is a number; a null account or area code drops that key from the event.
        send("login", "login_way", loginWay, "is_auto", isAuto, "account", account, "is_password", isPassword, "area_code", areaCode, "login_type", loginType);
    }

    public static void sendLoginClick(int userType, boolean isHistory) {
        send("login_click", "user_type", userType, "is_history", isHistory);
    }

    public static void sendLoginClick(String loginWay, boolean isHistory, String source) {
        // Same event name as the overload above but a different key set, so a login_click event
        // carries either user_type or login_way and source.
        send("login_click", "login_way", loginWay, "is_history", isHistory, "source", source);
    }

    public static void sendLoginFail(String loginWay, String errorCodeStr, int errorCode, String errorMsg, String extraMsg, String logId, String loginType) {
        // The code goes in twice: error_code_str as the caller's string and error_code as the
        // number.
        send("login_fail", "login_way", loginWay, "error_code_str", errorCodeStr, "error_code", errorCode, "error_msg", errorMsg, "extra_msg", extraMsg, "log_id", logId, "login_type", loginType);
    }

    public static void sendLoginRes(String code, String msg, String loginWay, String source) {
        // Here error_code is a string, unlike the int of the login_fail event.
        send("login_result", "error_code", code, "error_msg", msg, "login_way", loginWay, "source", source);
    }

    public static void sendLoginShow(int isHistory, String page, String source) {
        // is_history is an int here but a boolean in the login_click events.
        send("login_show", "is_history", isHistory, "page", page, "source", source);
    }

    public static void sendLoginShowClose(String action, String page) {
        send("login_close", "action", action, "page", page);
    }

    public static void sendLoginMoreClick(int isHistory) {
        send("login_more_click", "is_history", isHistory);
    }

    public static void sendAccountStatus(String loginStatus, String historyCount) {
        send("account_status", "login_status", loginStatus, "history_count", historyCount);
    }

    public static void sendGuestContinue(int clickType, long userId) {
        // user_id is put as a long, so a large id stays exact in the JSON.
        send("guest_continue", "click_type", clickType, "user_id", userId);
    }

    public static void guestBindShow() {
        // With no key-value pairs, send() logs the event with an empty JSON object.
        send("guest_bind_show");
    }

    public static void sendVisitorBindClick(int clickType) {
        send("visitor_bind_click", "click_type", clickType);
    }

    public static void sendVisitorBindSuccess(int clickType) {
        send("visitor_bind_success", "click_type", clickType);
    }

    public static void sendAgreementShow() {
        send("agreement_show");
    }

    public static void sendAgreementSuccess() {
        send("agreement_success");
    }

    public static void verifyActivationCodeResult(int result) {
        send("activation_code_result", "result", result);
    }

    public static void createQuote() {
        send("succession_code_create");
    }

    public static void sendBindingManageCardShow() {
        send("binding_manage_show");
    }

    public static void sendBindingManageCardClose() {
        send("binding_manage_close");
    }

    public static void sendBindingBindClick(boolean isBind, int userType) {
        send("binding_bind_click", "is_bind", isBind, "user_type", userType);
    }

    public static void sendBindingBindResult(boolean success, int userType, int code, String msg) {
        send("binding_bind_result", "success", success, "user_type", userType, "error_code", code, "error_msg", msg);
    }

    public static void sendBindingUnbindResult(boolean success, int userType, int code, String msg) {
        send("binding_unbind_result", "success", success, "user_type", userType, "error_code", code, "error_msg", msg);
    }

    public static void sendBindingKnownClick(int userType) {
        send("binding_known_click", "user_type", userType);
    }

    public static void sendBindingReserveShow(int userType) {
        send("binding_reserve_show", "user_type", userType);
    }

    public static void sendBindingUnbindCardShow(int userType) {
        send("binding_unbind_show", "user_type", userType);
    }

    public static void sendBindingUnbindConfirmClick(int userType) {
        send("binding_unbind_confirm", "user_type", userType);
    }

    public static void sendBindingUnbindCancelClick(int userType) {
        send("binding_unbind_cancel", "user_type", userType);
    }

    public static void sendBindingConflictShow(int userType) {
        send("binding_conflict_show", "user_type", userType);
    }

    public static void sendBindingConflictConfirmClick(int userType) {
        send("binding_conflict_confirm", "user_type", userType);
    }

    public static void sendBindingConflictCancelClick(int userType) {
        send("binding_conflict_cancel", "user_type", userType);
    }

    public static void startBind(int bindType) {
        // The bind type is sent under the user_type key, as in the other bind and unbind events.
        send("bind_start", "user_type", bindType);
    }

    public static void unbindStart(int unbindType) {
        send("unbind_start", "user_type", unbindType);
    }

    public static void startForciblyBind(int bindType) {
        send("force_bind_start", "user_type", bindType);
    }

    public static void sendAgeGateIsPassed(boolean passed) {
        // The age-gate events put their single boolean under the shared key value.
        send("age_gate_passed", "value", passed);
    }

    public static void sendAgeGateIsRequired(boolean required) {
        send("age_gate_required", "value", required);
    }

    public static void sendAgeGateIsInCD(boolean inCoolingPeriod) {
        send("age_gate_in_cd", "value", inCoolingPeriod);
    }

    public static void sendAgeGateShowNotSatisfyDialog() {
        send("age_gate_not_satisfy_show");
    }

    public static void sendAgeGateNotSatisfyDialogQuit() {
        send("age_gate_not_satisfy_quit");
    }

    private static void send(String event, Object... keyValues) {
        // The JSON is built before the call, so a refused value only drops its key and the event
        // is still logged.
        SdkCoreData.getInstance().sendLog(event, json(keyValues));
    }

    /** A JSON object of the given key, value, key, value ... pairs (a null value leaves its key out). */
    static JSONObject json(Object... keyValues) {
        JSONObject object = new JSONObject();
        // Steps by two; a trailing key without a value is dropped, e.g. three arguments put only
        // the first pair, since 3 < 3 fails at i = 2.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                // Each key must be a String: any other type throws ClassCastException, which the
                // catch below does not take.
                object.put((String) keyValues[i], keyValues[i + 1]);
            } catch (JSONException ignored) {
                // only a non-finite number is refused; the event keeps its other values
            }
        }
        // A new object on each call, so events never share state.
        return object;
    }
}
