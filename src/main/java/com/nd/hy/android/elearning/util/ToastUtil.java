/*
 * Shows a short toast of a string resource on the application context; call it from the main
 * thread.
 */
package com.nd.hy.android.elearning.util;

import android.widget.Toast;

import com.nd.smartcan.appfactory.AppFactory;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void toast(int resId) {
        Toast.makeText(AppFactory.instance().getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
