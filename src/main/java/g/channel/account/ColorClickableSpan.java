/*
 * A clickable text span that draws its text in a fixed color, always underlined, and forwards
 * clicks to an optional listener. With a null listener, clicks do nothing.
 */
package g.channel.account;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class ColorClickableSpan extends ClickableSpan {

    private int color;
    private View.OnClickListener listener;

    public ColorClickableSpan(View.OnClickListener listener, int color) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The paint is set directly, so the given color replaces the theme's default link color.
        ds.setColor(color);
        ds.setUnderlineText(true);
    }
}
