package g.base;

import android.content.Context;

/** Converts dp to pixels with the screen density. */
public class DimensionUtils {

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
