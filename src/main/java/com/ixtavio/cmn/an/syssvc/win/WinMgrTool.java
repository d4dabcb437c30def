/*
 * Screen size and dp conversion from the context's display metrics. Unlike the other tools, these
 * methods do not check for a null context, so a null context throws.
 */
package com.ixtavio.cmn.an.syssvc.win;

import android.content.Context;
import android.util.DisplayMetrics;

public final class WinMgrTool {

    private WinMgrTool() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 is
        // 26.25, plus 0.5 is 26.75, which truncates to 26.
        return (int) (dip * metrics(context).density + 0.5f);
    }
}
