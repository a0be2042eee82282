/*
 * Writes verbose-level entries to the Android log under the given tag.
 */
package nd.sdp.android.im.core.utils;

import android.util.Log;

/**
 * The IM SDK's log.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
