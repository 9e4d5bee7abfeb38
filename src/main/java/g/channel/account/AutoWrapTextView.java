/*
 * Rewraps its own text once, at the first global layout, by inserting newlines wherever the
 * measured text would overflow the width inside the padding.
 */
package g.channel.account;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 自动换行的 TextView，按 View 的宽度在文本中插入换行符；
 */
public class AutoWrapTextView extends AppCompatTextView implements ViewTreeObserver.OnGlobalLayoutListener {
    private boolean enabled = true;

    public AutoWrapTextView(Context context) {
        super(context);
        // Every constructor registers the listener, so wrapping happens however the view is
        // created.
        this.registerLayoutListener();
    }

    public AutoWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.registerLayoutListener();
    }

    public AutoWrapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.registerLayoutListener();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
    }

    private void registerLayoutListener() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private String wrapText(AppCompatTextView textView) {
        float viewWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Before layout the width is zero, so null is returned and onGlobalLayout leaves the text
        // unchanged.
        if (viewWidth <= 0) {
            return null;
        }

        String str = textView.getText().toString();
        StringBuilder newString = new StringBuilder();

        Paint textPaint = textView.getPaint();
        int start = 0;
        for (int i = 0; i < str.length(); ++i) {
            char c1 = str.charAt(i);

            // 避免新行的第一个字符为空格；
            if (start == i && c1 == ' ') {
                start++;
                continue;
            }

            // The current line is remeasured from start to this char; with width 100 and each char
            // 30 wide, "abcd" becomes "abc\nd" because "abcd" measures 120.
            String temp = str.substring(start, i + 1);
            float expectedWidth = textPaint.measureText(temp);
            // 单个字符比 View 更宽时也放入当前行，避免无限换行；
            if (expectedWidth <= viewWidth || start == i) {
                newString.append(c1);
                continue;
            }
            newString.append("\n");
            // The overflowing char begins the next line; i-- makes the loop handle it again, where
            // start == i lets it in.
            start = i;
            i--;
        }
        return newString.toString();
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so wrapping runs only once; the setText below would otherwise trigger
        // another layout and wrap again, and later text changes are not rewrapped.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);

        String text = wrapText(this);
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        }
    }
}
