package com.nd.android.flower.utils;

import android.content.Context;

import com.nd.smartcan.datatransfer.utils.EvnUtils;

public class NetWorkUtils {

    /** True when a network connection is up. */
    public static boolean JudgeNetWorkStatus(Context context) {
        return EvnUtils.isNetworkAvailable(context);
    }
}
