/*
 * Static date helpers built on SimpleDateFormat and Calendar, using the default locale and time
 * zone. They format and parse with a pattern, convert a string between two patterns, add days to a
 * date and count whole days between two dates. A new formatter is made for each call.
 */
package com.belnovel.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 86,400,000 ms; diffDate divides by it.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDateByFormat(Date date, String pattern) {
        return format(date, pattern);
    }

    /**
     * 按格式解析，失败返回 null
     */
    public static Date formatStringByFormat(String text, String pattern) {
        try {
            // Text that does not match throws ParseException, which becomes null below; parse may
            // stop before the end of the text.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 日期字符串从 fromPattern 转成 toPattern，解析失败时原样返回
     */
    public static String changeFormatTime(String time, String fromPattern, String toPattern) {
        // The null check is needed because parse throws on null text; a null time and an
        // unparseable time are both returned as given.
        Date date = time == null ? null : formatStringByFormat(time, fromPattern);
        return date == null ? time : format(date, toPattern);
    }

    /**
     * start 之后 days 天的日期
     */
    public static Date setLimitEndDate(Date start, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        // Adding to DAY_OF_YEAR rolls over into the next or previous year; negative days go back.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    /**
     * 相差的天数 (a - b)
     */
    public static long diffDate(Date a, Date b) {
        // Long division truncates toward zero: 36 hours gives 1, and minus 36 hours gives -1.
        return (a.getTime() - b.getTime()) / DAY_MILLIS;
    }
}
