package com.nd.module_collections.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.module_collections.R;

/**
 * Shows a failure: its message (for a service error, the service's), else a general one.
 */
public class ToastExceptionUtils {

    public static void toastException(Context context, Throwable e) {
        String message = e == null ? null : e.getMessage();
        Toast.makeText(context, TextUtils.isEmpty(message) ? context.getString(R.string.collections_operation_failed) : message,
                Toast.LENGTH_SHORT).show();
    }
}
