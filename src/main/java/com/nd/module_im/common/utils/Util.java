/*
 * Formats byte counts for display.
 */
package com.nd.module_im.common.utils;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    /** A byte count as people read it: "512B", "1.5KB", "2.0MB", "1.1GB". */
    public static String getSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Example: 1536 gives 1.5 and stays KB; 3221225472 divides twice to "3.0GB". The loop
        // stops at GB, so 2048 GB prints "2048.0GB"; Locale.US keeps a dot as decimal point.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
