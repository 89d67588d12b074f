/*
 * Parses backend timestamps and formats dates for display, always with Locale.CHINA and the
 * device's time zone. Readers of timestamps go through parseIso, and unreadable input gives "" or
 * 0 instead of an exception. Each call builds a new SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.calvidor.app.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them. The backend's timestamps look like
 * 2015-08-20T09:00:00.000+0800.
 */
public class DateUtils {

    /**
     * The Z letter reads offsets written as +0800, which is why parseIso removes a colon from the
     * offset.
     */
    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Indexed from Sunday, as toDayOfWeekStr expects.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * A backend timestamp in the given pattern; "" when it can't be read.
     */
    public static String format(String pattern, String isoText) {
        Date date = parseIso(isoText);
        return date == null ? "" : format(pattern, date);
    }

    public static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            // When text does not match the given pattern, it is tried as a backend timestamp
            // before null is returned.
            return parseIso(text);
        }
    }

    private static Date parseIso(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The regex turns a trailing offset such as +08:00 into +0800. Offsets already without
            // a colon are left as they are.
            return new SimpleDateFormat(ISO, Locale.CHINA).parse(text.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The timestamp in milliseconds; 0 when it can't be read.
     */
    public static long toMillis(String isoText) {
        Date date = parseIso(isoText);
        return date == null ? 0 : date.getTime();
    }

    public static String getWeek(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return toDayOfWeekStr(c.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * The time of day, hours later than the timestamp, as HH:mm.
     */
    public static String addHourStr(String isoText, int hours) {
        // The long constant keeps the arithmetic from overflowing an int. For example, 09:00 with
        // 2 hours gives "11:00".
        return format("HH:mm", toMillis(isoText) + hours * 3600000L);
    }

    public static String toDayOfWeekStr(int dayOfWeek) {
        // DAY_OF_WEEK runs from SUNDAY, which is 1, to SATURDAY, which is 7. So 1 gives index 0,
        // 周日, and 7 gives 6, 周六.
        return WEEK[(dayOfWeek - Calendar.SUNDAY + 7) % 7];
    }

    /**
     * How long ago the timestamp was: 刚刚, n分钟前, n小时前, n天前, else its date.
     */
    public static String toTimeAgo(Context context, String isoText) {
        long then = toMillis(isoText);
        // A timestamp in the future gives a negative age, which shows as 刚刚.
        long ago = System.currentTimeMillis() - then;
        if (ago < 60000L) {
            return "刚刚";
        } else if (ago < 3600000L) {
            // The division rounds down. For example, 150000 ms gives 2分钟前.
            return ago / 60000L + "分钟前";
        } else if (ago < 86400000L) {
            return ago / 3600000L + "小时前";
        } else if (ago < 30 * 86400000L) {
            return ago / 86400000L + "天前";
        }
        return format("yyyy-MM-dd", then);
    }

    public static String toYyyyMMdd(String isoText) {
        return format("yyyy-MM-dd", isoText);
    }

    public static String toYyyyMMdd_HHmm(String isoText) {
        return format("yyyy-MM-dd HH:mm", isoText);
    }

    public static String toYyyyMMdd_HHmmss(String isoText) {
        return format("yyyy-MM-dd HH:mm:ss", isoText);
    }
}
