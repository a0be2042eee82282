package com.nd.android.module.album.util;

import android.content.Context;

import com.nd.smartcan.datatransfer.utils.EvnUtils;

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
        return EvnUtils.isNetworkAvailable(context);
    }
}
