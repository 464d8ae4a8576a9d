/*
 * Turns a unix-seconds string into a short relative or absolute label by comparing it with the
 * current clock. The steps are under a minute, under an hour, since local midnight, the day
 * before, this year, and older.
 */
package com.quareto.sociax.thinksnsbase.utils;

import com.quareto.sociax.thinksnsbase.exception.TimeIsOutFriendly;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 友好时间
 */
public class TimeHelper {

    /**
     * unix 秒 → 刚刚 / N分钟前 / 今天 HH:mm / 昨天 HH:mm / MM-dd HH:mm / yyyy-MM-dd
     * @throws TimeIsOutFriendly 不是数字时
     */
    public static String friendlyTime(String unixSeconds) throws TimeIsOutFriendly {
        long millis;
        try {
            // Seconds are scaled to milliseconds. Null input throws NullPointerException and
            // non-numeric input throws NumberFormatException; both are RuntimeExceptions and are
            // rethrown as TimeIsOutFriendly.
            millis = Long.parseLong(unixSeconds.trim()) * 1000L;
        } catch (RuntimeException e) {
            throw new TimeIsOutFriendly("bad time: " + unixSeconds);
        }
        long now = System.currentTimeMillis();
        long diff = now - millis;
        // A future timestamp gives a negative diff, so it also reads as just now.
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Example: 150 000 ms ago divides to 2, giving 2分钟前.
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Date date = new Date(millis);
        if (millis >= today.getTimeInMillis()) {
            return "今天 " + format("HH:mm", date);
        }
        // Yesterday starts a fixed 24 h before today's midnight.
        if (millis >= today.getTimeInMillis() - 24 * 60 * 60 * 1000L) {
            return "昨天 " + format("HH:mm", date);
        }
        if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", date);
        }
        return format("yyyy-MM-dd", date);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
