package com.kuaike.scrm.common.utils;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

/**
 * Makes the business numbers (num columns) of new rows: unique and increasing within a process.
 */
@Component
public class IdGen {

    private final AtomicLong last = new AtomicLong();

    /** The current time in microseconds, moved on when two numbers fall in the same microsecond. */
    public String getNum() {
        long now = System.currentTimeMillis() * 1000;
        return String.valueOf(last.updateAndGet(prev -> Math.max(prev + 1, now)));
    }
}
