/*
 * Formats the time since date in the largest unit that fits, rounding down. For example, 90
 * minutes ago gives diff / HOUR = 1, so the text is 1小时前.
 */
package com.obvalia.haowen.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Relative time for the conversation list: 刚刚, N分钟前, N小时前, N天前, else the date.
public class TimeFormat {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String getTimeFormatText(Date date) {
        if (date == null) {
            return "";
        }
        // A date in the future makes diff negative, which falls into the first case.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        // From 30 days on, the calendar date is shown in the default locale.
        if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}
