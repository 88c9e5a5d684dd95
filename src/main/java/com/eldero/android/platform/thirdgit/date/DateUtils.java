/*
 * Formats the current local time as a fourteen-digit string for file names.
 */
package com.eldero.android.platform.thirdgit.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /** 当前时间，如 20240101123059（用在文件名里，不含 ':' 和 '/'） */
    public static String getDateTime() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
