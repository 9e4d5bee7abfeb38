/*
 * Reports through a callback, after the next layout, whether a TextView's trimmed text fits on one
 * line at its laid-out width.
 */
package g.channel.account;

import android.text.TextPaint;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class SingleLineChecker {
    public static void isSingleLine(TextView textView, SingleLineCallback singleLineCallback) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this a one-time check that runs once getWidth
                // is known.
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                TextPaint paint = textView.getPaint();
                paint.setTextSize(textView.getTextSize());
                String text = textView.getText().toString().trim();
                int textLength = (int) paint.measureText(text);
                // Compares the measured text width with the view width minus horizontal padding:
                // 300 px of text in a 320 px view with 16 px padding on each side (288 px
                // available) reports false.
                if (textLength > textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight()) {
                    singleLineCallback.isSingleLine(false);
                } else {
                    singleLineCallback.isSingleLine(true);
                }
            }
        });
    }

    public interface SingleLineCallback {
        void isSingleLine(boolean state);
    }
}
