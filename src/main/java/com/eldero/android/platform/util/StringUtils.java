/*
 * Holds null-tolerant string checks; each one returns false for null input.
 */
package com.eldero.android.platform.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * Needs at least one character before "@", and a final label of at least two letters after the
     * last dot.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** null 或长度为 0 */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** 是否为邮箱地址 */
    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    /** 是否含有表情符号（emoji 等补充平面字符及常用符号区） */
    public static boolean containsEmoji(String str) {
        if (str == null) {
            return false;
        }
        // Moves forward by charCount, so a surrogate pair is read as one code point. "😀" (U+1F600)
        // is supplementary and gives true, and so does any other character outside the basic
        // plane. The ranges are inclusive.
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp)
                    || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || cp == 0xFE0F || cp == 0x200D) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
