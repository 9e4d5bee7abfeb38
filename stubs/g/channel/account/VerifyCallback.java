// Stand-in for ByteDance's risk-control captcha SDK (BdTuring): the callback of a verification.
package g.channel.account;

import org.json.JSONObject;

/** Told how a verification ended: passed (code 0), or not with the code (2 closed, 3 dismissed by back or outside). */
public interface VerifyCallback {
    void onSuccess(int code, JSONObject result);

    void onFail(int code, JSONObject result);
}
