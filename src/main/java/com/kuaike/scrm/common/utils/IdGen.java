package com.kuaike.scrm.common.utils;

import org.springframework.stereotype.Component;

/**
 * Unique numbers (business nums, nonces): milliseconds since 2020-01-01 shifted left 12 bits plus a
 * per-millisecond sequence, as a decimal string. Unique within one process.
 */
@Component
public class IdGen {

    private static final long EPOCH = 1577836800000L;

    private static final int SEQUENCE_BITS = 12;

    private static final long MAX_SEQUENCE = (1L << SEQUENCE_BITS) - 1;

    private long lastMillis = -1L;

    private long sequence;

    public synchronized String getNum() {
        long now = System.currentTimeMillis();
        if (now < lastMillis) {
            now = lastMillis;
        }
        if (now == lastMillis) {
            sequence = (sequence + 1) & MAX_SEQUENCE;
            if (sequence == 0) {
                while (now <= lastMillis) {
                    now = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0;
        }
        lastMillis = now;
        return String.valueOf(((now - EPOCH) << SEQUENCE_BITS) | sequence);
    }
}
