package com.kuaike.scrm.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Date helpers; dates as the services write them: "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd" in the local zone.
 */
public final class DateUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    private DateUtil() {
    }

    /**
     * Current unix time in seconds.
     */
    public static Integer getCurTimeInt() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String dateToDateString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Unix time in seconds, or null for no date. */
    public static Long dateToTimestampLong(Date date) {
        return date == null ? null : date.getTime() / 1000;
    }

    public static String getCurDateTime() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    public static String getCurDate() {
        return new SimpleDateFormat(DATE).format(new Date());
    }

    public static String getCurTimeString(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String dateToDateString(Date date) {
        return new SimpleDateFormat(DATE_TIME).format(date);
    }

    /** The calendar days from the first date-time to the second: negative when the second is earlier. */
    public static long compareDateDay(String from, String to) {
        return ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
    }

    /** The whole days between two dates (the second minus the first). */
    public static int getQuotByDays(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / (24L * 3600 * 1000));
    }

    public static Date getTodayStartTime() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date getTodayEndTime() {
        return Date.from(LocalDateTime.of(LocalDate.now(), LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant());
    }

    private static LocalDate toLocalDate(String dateTime) {
        try {
            Date date = new SimpleDateFormat(dateTime.length() > DATE.length() ? DATE_TIME : DATE).parse(dateTime);
            return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (ParseException e) {
            return LocalDate.parse(dateTime, DateTimeFormatter.ofPattern(DATE));
        }
    }
}
