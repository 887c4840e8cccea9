package com.kuaike.scrm.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtil {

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
}
