package nd.sdp.android.im.core.utils;

import android.content.Context;

import com.nd.smartcan.datatransfer.utils.EvnUtils;

/**
 * The device's network, as the IM screens check it before they ask a server.
 */
public final class NetWorkUtils {
    private NetWorkUtils() {
    }

    public static boolean isNetworkAvaiable(Context context) {
        return EvnUtils.isNetworkAvailable(context);
    }
}
