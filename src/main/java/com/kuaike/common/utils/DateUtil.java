package com.kuaike.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date arithmetic.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * Whole days from start to end.
     */
    public static long getDateDiff(Date start, Date end) {
        return TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
    }

    /**
     * Whole minutes from start to end.
     */
    public static long getMinuteDiff(Date start, Date end) {
        return TimeUnit.MILLISECONDS.toMinutes(end.getTime() - start.getTime());
    }

    /**
     * The last millisecond of the day of date.
     */
    public static Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * The first millisecond of the day of date.
     */
    public static Date getBeginOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String getStrByDateFormate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * yyyyMMdd
     */
    public static String getDayStr(Date date) {
        return getStrByDateFormate(date, "yyyyMMdd");
    }

    public static Date getStartOfDay(Date date) {
        return getBeginOfDay(date);
    }

    /** date moved by diff units of the Calendar field. */
    public static Date getDiffDateTime(Date date, long diff, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, (int) diff);
        return calendar.getTime();
    }

    /** The text parsed with the pattern (pattern first); null when it does not parse. */
    public static Date getStrToDate(String pattern, String str) {
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (java.text.ParseException e) {
            return null;
        }
    }
}
