// Stand-in for ByteDance's risk-control captcha SDK (BdTuring): the verification dialog that the player passes or
// dismisses.
package g.channel.account;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows the verification the server demands as a dialog: "Verify" passes it, "Close", back or outside fail it. */
public class BdTuringManager {
    private static final BdTuringManager INSTANCE = new BdTuringManager();
    private VerifyConfig config;

    public static BdTuringManager getInstance() {
        return INSTANCE;
    }

    public BdTuringManager init(VerifyConfig config) {
        this.config = config;
        return this;
    }

    public VerifyConfig getConfig() {
        return config;
    }

    /** Shows the challenge of the config; the callback gets the result {challenge_code, type, region}. */
    public void showVerifyDialog(Activity activity, int type, VerifyCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("challenge_code", config.challengeCode).put("type", type).put("region", String.valueOf(config.region));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new AlertDialog.Builder(activity)
                .setTitle("Security check")
                .setMessage(config.challengeCode == 1105 ? "Slide to complete the puzzle." : "Tap the shapes in order.")
                .setPositiveButton("Verify", (dialog, which) -> callback.onSuccess(0, result))
                .setNegativeButton("Close", (dialog, which) -> callback.onFail(2, result))
                .setOnCancelListener(dialog -> callback.onFail(3, result))
                .show();
    }
}
