/*
 * Converts dp and sp to pixels from the display density. The int forms add 0.5 before truncating,
 * so 3 dp at density 1.5 (4.5 px) gives 5.
 */
package com.zalrotra.bluebean.utils;

import android.content.Context;

/** dp and sp to pixels. */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dip2pxF(context, dp) + 0.5f);
    }

    public static float dip2pxF(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
