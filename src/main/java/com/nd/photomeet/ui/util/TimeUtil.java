/*
 * Time helpers working in epoch milliseconds.
 */
package com.nd.photomeet.ui.util;

/**
 * 时间工具；时间均以毫秒计
 */
public class TimeUtil {

    private static final long MILLIS_OF_DAY = 24L * 60 * 60 * 1000;

    public static long getCurrentUnixTime() {
        return System.currentTimeMillis();
    }

    /**
     * 两个时刻之间相隔的整天数
     */
    public static long getDayBetweenMillis(long pStartMillis, long pEndMillis) {
        // Integer division truncates toward zero: 36 hours gives 1, and -36 hours gives -1.
        return (pEndMillis - pStartMillis) / MILLIS_OF_DAY;
    }
}
