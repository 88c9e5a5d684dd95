/*
 * Formats millisecond timestamps with Chinese-locale patterns. A new SimpleDateFormat is created
 * on every call, so no formatter is shared between threads.
 */
package com.eldero.android.platform.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化（参数为毫秒时间戳）
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    /** yyyy-MM-dd HH:mm；null 返回 "" */
    public static String formatDate(Long ms) {
        if (ms == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
    }

    /** 列表显示用：刚刚、N分钟前、N小时前，一天以前显示 yyyy-MM-dd */
    public static String formatTimestamp(long ms) {
        long diff = System.currentTimeMillis() - ms;
        // Relative text is used only for timestamps within the past day. A diff of 150000ms gives
        // 2分钟前 and 7200000ms gives 2小时前. Future timestamps and anything 24h or older fall through
        // to the plain date.
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        } else if (diff >= 0 && diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff >= 0 && diff < DAY) {
            return diff / HOUR + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
    }
}
