package com.kuaike.scrm.common.dto;

import org.slf4j.Logger;
import org.springframework.util.StopWatch;

/**
 * Times the steps of a call and, when on, logs them to the caller's logger.
 */
public class StopWatchDto {

    private final StopWatch watch;

    private final boolean on;

    private final Logger log;

    public StopWatchDto(String name, boolean on, Logger log) {
        this.watch = new StopWatch(name);
        this.on = on;
        this.log = log;
    }

    public void start(String task) {
        watch.start(task);
    }

    public void stop() {
        watch.stop();
    }

    public void print() {
        if (on && log.isInfoEnabled()) {
            log.info(watch.prettyPrint());
        }
    }
}
