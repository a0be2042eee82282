/*
 * Lenient number parsing for message attribute text: surrounding whitespace is trimmed before
 * parsing.
 */
package nd.sdp.android.im.core.utils;

/**
 * Numbers read from message attributes: 0 for a missing or malformed one.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static int getInt(String value) {
        try {
            // " 7 " yields 7; "7.5", letters or an out-of-range value throw NumberFormatException,
            // caught below.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
