/*
 * Formats a call duration given in milliseconds as a clock string, leaving out the hour field when
 * it is zero.
 */
package com.solvivo.zxchat.tencentcloud.utils;

public class StrUtils {
    /**
     *
     * @Function: 毫秒转化为时间
     *
     */
    public static String formatTalkDuration(final long ms_time) {
        int HOUR = 3600 * 1000;
        int MINUTE = 60 * 1000;
        int SECOND = 1000;
        int hour = (int) (ms_time / HOUR), minute, second;
        long remaintTime = ms_time % HOUR;
        minute = (int) (remaintTime / MINUTE);
        remaintTime = remaintTime % MINUTE;
        second = (int) (remaintTime / SECOND);
        // For example, 3,725,000 ms gives 1 h, 2 min, 5 s and "01:02:05", while 65,000 ms gives
        // "01:05". Leftover milliseconds are dropped.
        return hour == 0 ? String.format("%02d:%02d", minute, second) :
                String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
