package g.channel.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoSizeButtonTest {

    /** A button no wider than its padding: the text can never fit, so it shrinks only as far as it can and is drawn. */
    @Test
    public void aButtonNoWiderThanItsPaddingIsDrawn() {
        AutoSizeButton button = new AutoSizeButton(Robolectric.buildActivity(Activity.class).setup().get());
        button.setText("OK");
        // 20 px of padding on each side of a 40 px width leaves no room for the text.
        button.setPadding(20, 0, 20, 0);
        button.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 40, 40);
        button.draw(new Canvas());
        // The text size has to stay above zero even when no size fits.
        assertTrue(button.getTextSize() > 0);
    }
}
