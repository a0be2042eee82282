/*
 * Converts between dp and px with the display density, rounding to nearest by adding 0.5 before
 * truncating, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
 */
package com.nd.photomeet.ui.util;

import android.content.Context;

/**
 * dp与px的换算
 */
public class DimenUtil {

    public static int dip2px(Context pContext, float pDipValue) {
        float scale = pContext.getResources().getDisplayMetrics().density;
        return (int) (pDipValue * scale + 0.5f);
    }

    public static int px2dip(Context pContext, float pPxValue) {
        float scale = pContext.getResources().getDisplayMetrics().density;
        return (int) (pPxValue / scale + 0.5f);
    }
}
