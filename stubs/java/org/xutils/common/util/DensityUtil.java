/*
 * Reads the system density, where xUtils3 uses the app's resources.
 */
package org.xutils.common.util;

import android.content.res.Resources;

/** Stand-in for xUtils3's DensityUtil. */
public final class DensityUtil {
    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
