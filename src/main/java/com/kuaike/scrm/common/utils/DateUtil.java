package com.kuaike.scrm.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as text.
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
