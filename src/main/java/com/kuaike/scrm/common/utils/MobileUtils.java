/*
 * Checks text against an eleven-digit mobile pattern; null gives false.
 */
package com.kuaike.scrm.common.utils;

import java.util.regex.Pattern;

/**
 * Mainland China mobile numbers.
 */
public final class MobileUtils {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private MobileUtils() {
    }

    public static boolean isPhone(String mobile) {
        return mobile != null && PHONE.matcher(mobile).matches();
    }
}
