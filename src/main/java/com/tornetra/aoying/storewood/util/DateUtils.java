/*
 * Formats dates and durations as text. Each call creates a new SimpleDateFormat, so no formatter
 * instance is shared between threads, and formats use the default locale and time zone.
 */
package com.tornetra.aoying.storewood.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * 字符串转日期
     *
     * @param dateString 日期字符串
     *
     * @return string
     */
    public static String toDateString(String dateString) {
        String formated = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfWithoutTime = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The input must start with the yyyy-MM-dd HH:mm:ss form. If it parses, only the date
            // part is kept; if it does not, the method returns an empty string.
            Date jsonDate = sdf.parse(dateString);

            formated = sdfWithoutTime.format(jsonDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formated;
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        return format.format(new Date(time));
    }

    public static String formatMonthDay(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        return format.format(new Date(time));
    }

    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date(time));
    }

    /**
     * 格式化时长
     *
     * @param time 时长毫秒
     *
     * @return 格式化文字
     */
    public static String formatDuration(long time) {
        // Milliseconds below a whole second are dropped. For example, 3725000 ms becomes 1时2分5秒
        // and 65000 ms becomes 1分5秒, with no hour part when the hour is zero.
        long sec = time / 1000;
        long hour = sec / 3600;
        long minute = (sec % 3600) / 60;
        long second = (sec % 3600) % 60;
        if (0 == hour) {
            return minute + "分" + second + "秒";
        } else {
            return hour + "时" + minute + "分" + second + "秒";
        }
    }
}
