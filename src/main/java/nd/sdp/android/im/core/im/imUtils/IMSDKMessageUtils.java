package nd.sdp.android.im.core.im.imUtils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for message content.
 */
public final class IMSDKMessageUtils {

    private IMSDKMessageUtils() {
    }

    /**
     * The header lines "Name:Value" (separated by CRLF or LF) as a map; an empty map for null or empty
     * text. A line without a colon is skipped.
     */
    public static Map<String, String> getHeaderMap(String header) {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(header)) {
            for (String line : header.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    map.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        return map;
    }
}
