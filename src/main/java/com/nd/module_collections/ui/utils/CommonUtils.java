package com.nd.module_collections.ui.utils;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.datatransfer.utils.EvnUtils;

import java.util.Locale;

/**
 * Small helpers of the favourites screens.
 */
public class CommonUtils {

    /** A length in seconds as m:ss, e.g. 65 as 1:05. */
    public static String getDuration(int seconds) {
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isNetworkAvaiable() {
        return EvnUtils.isNetworkAvailable(AppFactory.instance().getApplicationContext());
    }
}
