/*
 * Shows a short, centered toast with a custom layout, sizing the text view by the text's length
 * and fading the view in over 100 ms. The resource overloads resolve the text and forward to the
 * CharSequence overload, which inflates, configures and shows the toast.
 */
package g.channel.account;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.DimensionUtils;

public class ToastUtils {
    public static void showToast(@StringRes int resId) {
        // Uses the SDK's stored application context and shows nothing if that context is not set.
        if (SdkCoreData.getInstance().getAppContext() != null) {
            showToast(SdkCoreData.getInstance().getAppContext(), resId);
        }
    }

    public static void showToast(Context context, @StringRes int resId) {
        showToast(context, context.getResources().getText(resId));
    }

    public static void showToast(Context context, CharSequence charSequence) {
        // A null context or empty text shows nothing.
        if (context==null || TextUtils.isEmpty(charSequence)) {
            return;
        }
        View root = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        fadeIn(root);
        TextView textView = root.findViewById(R.id.tv_custom_toast);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        // Text of up to 8 characters keeps its layout width. Longer text gets a fixed 136dp width
        // with wrapped height, so a 20-character message breaks into lines. Both cases get 16dp
        // margins on every side.
        if (charSequence.length() <= 8) {
            int dp16 = DimensionUtils.dp2px(context, 16);
            int dp16v = DimensionUtils.dp2px(context, 16);
            layoutParams.setMargins(dp16,dp16v,dp16, dp16v);
        } else {
            int dp16 = DimensionUtils.dp2px(context, 16);
            int dp16v = DimensionUtils.dp2px(context, 16);
            layoutParams.width = DimensionUtils.dp2px(context, 136);
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            layoutParams.setMargins(dp16,dp16v,dp16, dp16v);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setText(charSequence);
        Toast toast = new Toast(context);
        // Zero offsets with CENTER put the toast in the middle of the screen instead of its
        // default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(root);
        toast.show();
    }

    private static void fadeIn(View view) {
        ValueAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(100);
        animator.start();
    }
}
