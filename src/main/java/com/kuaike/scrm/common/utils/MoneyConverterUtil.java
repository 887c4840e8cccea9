package com.kuaike.scrm.common.utils;

/**
 * SCRM and the order centre count money in units a hundred times the pay centre's.
 */
public final class MoneyConverterUtil {

    private MoneyConverterUtil() {
    }

    public static Long scrmToPayCenter(Long amount) {
        return amount == null ? null : amount / 100;
    }

    public static Long payCenterToScrm(Long amount) {
        return amount == null ? null : amount * 100;
    }
}
