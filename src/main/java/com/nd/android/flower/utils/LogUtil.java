/*
 * Passes debug messages unchanged to the platform log under the given tag.
 */
package com.nd.android.flower.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
