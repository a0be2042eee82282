/*
 * Holds one static emptiness check; the private constructor keeps the class from being
 * instantiated.
 */
package com.nd.smartcan.commons.util.language;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null and "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
