package com.nd.module_im.group.exception;

import android.text.TextUtils;

import com.nd.module_im.IMGlobalVariable;

/**
 * The text of an IM error for the user: the error's own message, else the given string.
 */
public final class GroupExceptionUtil {
    private GroupExceptionUtil() {
    }

    public static String getExceptionMessage(Throwable e, int defaultResId) {
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            return e.getMessage();
        }
        return IMGlobalVariable.getContext().getString(defaultResId);
    }
}
