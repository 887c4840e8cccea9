/*
 * Keeps a process-wide registry of ThreadPoolExecutors and has one scheduled daemon thread log
 * each pool's counters. The first report comes one minute after the class loads, then one every
 * minute. Pools join through addToMonitor, and each report first drops the ones that have
 * terminated. A pool is named in the log by its thread factory's toString, which
 * NamedThreadFactory makes its prefix.
 */
package com.kuaike.scrm.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the load of the registered thread pools (active threads, pool size, queued and completed
 * tasks) once a minute.
 */
public final class ThreadPoolMonitorUtils {

    private static final Logger log = LoggerFactory.getLogger(ThreadPoolMonitorUtils.class);

    /**
     * Used as a concurrent set; the Boolean values carry nothing.
     */
    private static final Map<ThreadPoolExecutor, Boolean> POOLS = new ConcurrentHashMap<>();

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(
            new NamedThreadFactory("threadPoolMonitor"));

    static {
        // Runs when the class is first used, so the timer starts with the first call into this
        // class.
        TIMER.scheduleAtFixedRate(ThreadPoolMonitorUtils::report, 1, 1, TimeUnit.MINUTES);
    }

    private ThreadPoolMonitorUtils() {
    }

    public static void addToMonitor(ExecutorService executor) {
        // Other ExecutorService types are ignored without notice, since only ThreadPoolExecutor
        // exposes these counts.
        if (executor instanceof ThreadPoolExecutor) {
            POOLS.put((ThreadPoolExecutor) executor, Boolean.TRUE);
        }
    }

    private static void report() {
        POOLS.keySet().removeIf(ThreadPoolExecutor::isTerminated);
        for (ThreadPoolExecutor pool : POOLS.keySet()) {
            log.info("thread pool {}: active {}, size {}, queued {}, completed {}", pool.getThreadFactory(),
                    pool.getActiveCount(), pool.getPoolSize(), pool.getQueue().size(), pool.getCompletedTaskCount());
        }
    }
}
