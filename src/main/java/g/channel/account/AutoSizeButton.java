/*
 * A button that shrinks its text after each draw until the label plus horizontal padding fits the
 * button's width.
 */
package g.channel.account;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class AutoSizeButton extends AppCompatButton {
    public AutoSizeButton(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the superclass has drawn, so a size change shows on a later draw;
        // TextView.setTextSize requests relayout and redraw.
        autoSize();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    // Shrinks the text by half a pixel at a time until it fits the button width or can shrink no further.
    private void autoSize() {
        Paint textPaint = getPaint();
        textPaint.setTypeface(getTypeface());
        textPaint.setTextSize(getTextSize());
        // For example, padding of 10 + 10 and 120px of text gives 140, which is shrunk when the
        // button is 130px wide.
        float textWidth = getPaddingLeft() + getPaddingRight() + textPaint.measureText(getText().toString());
        // The 0.5f floor stops the size at a positive value when the text can never fit.
        if (textWidth > getWidth() && getTextSize() > 0.5f) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 0.5f);
            autoSize();
        }
    }
}
