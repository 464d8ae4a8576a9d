/*
 * Formats a start and end time in unix seconds as one "start - end" string, using the device's
 * default locale.
 */
package com.quareto.sociax.component;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间段显示
 */
public class TimeUtils {

    /** unix 秒的开始、结束 → "yyyy-MM-dd HH:mm - yyyy-MM-dd HH:mm" */
    public static String getTimeTamp(long stime, long etime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Seconds are multiplied by 1000 because Date takes milliseconds; 60 becomes 60000.
        return format.format(new Date(stime * 1000L)) + " - " + format.format(new Date(etime * 1000L));
    }
}
