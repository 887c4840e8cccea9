package com.kuaike.scrm.common.utils;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

/**
 * Business numbers ("num" columns): increasing, unique within the process, as decimal strings.
 */
@Component
public class IdGen {

    private final AtomicLong last = new AtomicLong();

    public String getNum() {
        long now = System.currentTimeMillis() * 1000;
        return String.valueOf(last.updateAndGet(prev -> Math.max(prev + 1, now)));
    }
}
