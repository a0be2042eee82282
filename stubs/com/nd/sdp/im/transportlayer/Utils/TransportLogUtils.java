// Part of the IM transport stand-in (see com.nd.sdp.core.CoreService): its log.
package com.nd.sdp.im.transportlayer.Utils;

import android.util.Log;

public final class TransportLogUtils {

    private TransportLogUtils() {
    }

    public static void TestE(String tag, String message) {
        Log.e(tag, message);
    }
}
