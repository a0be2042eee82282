/*
 * Hands the commons network check straight to the data-transfer layer's EvnUtils, adding nothing
 * of its own.
 */
package com.nd.smartcan.commons.util.helper;

import android.content.Context;

import com.nd.smartcan.datatransfer.utils.EvnUtils;

/**
 * Helpers of the framework's commons.
 */
public class Tools {

    public static boolean isNetworkAvailable(Context context) {
        return EvnUtils.isNetworkAvailable(context);
    }
}
