/*
 * Reads screen dimensions in pixels from display metrics or from the window's visible frame.
 */
package com.nd.photomeet.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    public static int getScreenWidth(Context pContext) {
        return pContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 状态栏以下可用的高度(px)；窗口尚未布局时取屏幕高度
     */
    public static int getScreenTopHeight(Activity pActivity) {
        Rect frame = new Rect();
        pActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // A window that is not laid out yet reports an empty frame, so the full display height,
        // status bar included, is used then.
        return frame.height() > 0 ? frame.height() : pActivity.getResources().getDisplayMetrics().heightPixels;
    }
}
