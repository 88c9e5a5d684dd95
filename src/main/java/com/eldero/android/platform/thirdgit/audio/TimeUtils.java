/*
 * Time helpers for recording and playback: a millisecond timestamp for file names and a duration
 * formatter.
 */
package com.eldero.android.platform.thirdgit.audio;

import java.util.Locale;

/**
 * 录音、播放用的时间工具
 */
public class TimeUtils {

    /** 当前时间的毫秒数，用作文件名 */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** 时长（毫秒）转为 mm:ss */
    public static String formatDuration(int ms) {
        // Truncates to whole seconds, so 125900 ms gives 125 s, shown as 02:05.
        int seconds = ms / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
