/*
 * Wraps Spring's StopWatch so named steps can be timed back to back. start ends any running step
 * before beginning the next one, and print ends the last step and logs the summary only when
 * enabled.
 */
package com.kuaike.scrm.common.dto;

import org.slf4j.Logger;
import org.springframework.util.StopWatch;

/**
 * Times the named steps of one call and logs them on print when enabled.
 */
public class StopWatchDto {

    private final StopWatch stopWatch;

    private final boolean enabled;

    private final Logger log;

    public StopWatchDto(String id, boolean enabled, Logger log) {
        this.stopWatch = new StopWatch(id);
        this.enabled = enabled;
        this.log = log;
    }

    /**
     * Spring's StopWatch throws if started while running, so the current step is stopped first;
     * callers can therefore call start repeatedly without calling stop.
     */
    public void start(String taskName) {
        if (stopWatch.isRunning()) {
            stopWatch.stop();
        }
        stopWatch.start(taskName);
    }

    /**
     * The guard makes a second stop, or a stop before any start, do nothing instead of throwing.
     */
    public void stop() {
        if (stopWatch.isRunning()) {
            stopWatch.stop();
        }
    }

    public void print() {
        stop();
        if (enabled) {
            log.info(stopWatch.prettyPrint());
        }
    }
}
