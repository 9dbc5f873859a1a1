/*
 * Scales dp by the display density and rounds: 3 dp at density 1.5 is 4.5, plus 0.5, cast to 5.
 */
package com.telvevel.xiaoying.Utils;

import android.content.Context;

/** Converts density-independent pixels to pixels. */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
