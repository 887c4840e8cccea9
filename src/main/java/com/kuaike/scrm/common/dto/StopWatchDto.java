package com.kuaike.scrm.common.dto;

import org.slf4j.Logger;
import org.springframework.util.StopWatch;

/**
 * Times the named steps of one operation and logs them with the caller's logger.
 */
public class StopWatchDto {

    private final StopWatch watch;
    private final boolean enabled;
    private final Logger log;

    public StopWatchDto(String name, boolean enabled, Logger log) {
        this.watch = new StopWatch(name);
        this.enabled = enabled;
        this.log = log;
    }

    public void start(String step) {
        watch.start(step);
    }

    public void stop() {
        watch.stop();
    }

    public void print() {
        if (enabled) {
            log.info(watch.prettyPrint());
        }
    }
}
