package com.nd.module_birthdaywishes.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Texts for failures of the birthday-wishes module.
 */
public class BirthdayWishesExceptionUtils {

    /** The failure's own message (for a service error, the service's), else the default string. */
    public static String getExceptionMessage(Context context, Throwable throwable, int defaultResId) {
        String message = throwable == null ? null : throwable.getMessage();
        return TextUtils.isEmpty(message) ? context.getString(defaultResId) : message;
    }
}
