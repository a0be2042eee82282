package nd.sdp.android.im.core.utils;

import android.util.Log;

/**
 * Logs what went wrong in the IM code.
 */
public final class IMErrorLogger {
    private IMErrorLogger() {
    }

    public static void log(String tag, String message) {
        Log.e(tag, message);
    }
}
