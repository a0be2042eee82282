package com.nd.sdp.android.common.res;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

/**
 * Inflating a module's views in the module's own theme, whatever the host screen's theme is.
 */
public final class StyleUtils {
    private StyleUtils() {
    }

    public static LayoutInflater getThemeInflater(Context context, int themeResId) {
        return LayoutInflater.from(getThemeContext(context, themeResId));
    }

    public static Context getThemeContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }
}
