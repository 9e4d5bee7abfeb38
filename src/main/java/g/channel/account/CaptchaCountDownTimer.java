/*
 * Countdown that blocks clicks on a captcha view while it shows the remaining seconds, then puts
 * back a "get again" label and allows clicking again.
 */
package g.channel.account;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

public class CaptchaCountDownTimer extends CountDownTimer {

    private TextView captchaView;

    public CaptchaCountDownTimer(TextView captchaView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.captchaView = captchaView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        captchaView.setClickable(false);
        // Rounds to whole seconds, e.g. 59600 ms gives 59.6, which rounds to 60 and shows as
        // "60s".
        captchaView.setText(Math.round(millisUntilFinished / 1000.0) + "s");
    }

    @Override
    public void onFinish() {
        // The label is read through the app context held by SdkCoreData, not through the view's
        // own context.
        String getAgain = SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_get_captcha_again);
        captchaView.setText(getAgain);
        captchaView.setClickable(true);
    }
}
