package com.nd.android.module.album.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small checks of the album module.
 */
public class CommUtil {

    /** True for a non-empty string of digits only (a uid); false for null. */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }

    /** True when a network connection is up. */
    public static boolean judgeNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
