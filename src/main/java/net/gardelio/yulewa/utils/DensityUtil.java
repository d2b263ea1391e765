/*
 * Converts dp and sp to pixels using the system display metrics; adding 0.5 before the int cast
 * rounds to nearest, so 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
 */
package net.gardelio.yulewa.utils;

import android.content.res.Resources;

public class DensityUtil {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
