package com.kuaike.scrm.common.utils;

import java.util.Date;

/**
 * Date conversions.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** Unix time in seconds, or null for no date. */
    public static Long dateToTimestampLong(Date date) {
        return date == null ? null : date.getTime() / 1000;
    }
}
