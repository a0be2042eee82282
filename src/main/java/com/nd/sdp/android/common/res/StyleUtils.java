package com.nd.sdp.android.common.res;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * Themes a module's views and dialogs with the module's own style.
 */
public class StyleUtils {

    public static Context getThemeContext(Context context, int styleId) {
        return new ContextThemeWrapper(context, styleId);
    }
}
