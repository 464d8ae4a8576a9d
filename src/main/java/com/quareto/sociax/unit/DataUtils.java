/*
 * Formats a millisecond timestamp string with the given pattern in the default locale and time
 * zone; non-numeric input throws NumberFormatException.
 */
package com.quareto.sociax.unit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DataUtils {

    /** 毫秒时间戳（字符串）→ pattern 格式的日期 */
    public static String stampToDate(String millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis.trim())));
    }
}
