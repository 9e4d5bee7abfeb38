/*
 * Blends two ARGB colors channel by channel, clamping the fraction to the range 0 to 1 first.
 */
package g.channel.account;

import android.graphics.Color;

public class ColorUtils {
    /**
     * 计算渐变色
     *
     * @param start    开始色值
     * @param end      终点色值
     * @param fraction 渐变百分比
     */
    public static int computeGradientColor(int start, int end, float fraction) {
        if (fraction < 0) {
            fraction = 0;
        }

        if (fraction > 1) {
            fraction = 1;
        }
        int startA = Color.alpha(start);
        int startR = Color.red(start);
        int startG = Color.green(start);
        int startB = Color.blue(start);

        int endA = Color.alpha(end);
        int endR = Color.red(end);
        int endG = Color.green(end);
        int endB = Color.blue(end);

        int stepA = endA - startA;
        int stepR = endR - startR;
        int stepG = endG - startG;
        int stepB = endB - startB;

        // Each channel is start + (end - start) * fraction, rounded. For example, alpha going from
        // 0 to 255 at a fraction of 0.5 gives 127.5, which rounds to 128. A NaN fraction passes
        // both clamps, and every channel then rounds to 0.
        return Color.argb(
                Math.round(startA + stepA * fraction),
                Math.round(startR + stepR * fraction),
                Math.round(startG + stepG * fraction),
                Math.round(startB + stepB * fraction));
    }


}
