package com.kuaike.scrm.common.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the load of the registered thread pools once a minute.
 */
public final class ThreadPoolMonitorUtils {

    private static final Logger log = LoggerFactory.getLogger(ThreadPoolMonitorUtils.class);

    private static final Set<ExecutorService> POOLS = ConcurrentHashMap.newKeySet();

    private static final ScheduledExecutorService MONITOR = Executors.newSingleThreadScheduledExecutor(
            new NamedThreadFactory("thread-pool-monitor"));

    static {
        MONITOR.scheduleAtFixedRate(ThreadPoolMonitorUtils::report, 1, 1, TimeUnit.MINUTES);
    }

    private ThreadPoolMonitorUtils() {
    }

    public static void addToMonitor(ExecutorService pool) {
        POOLS.add(pool);
    }

    private static void report() {
        for (ExecutorService pool : POOLS) {
            if (pool instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor p = (ThreadPoolExecutor) pool;
                log.info("pool {}: active={}, size={}, queued={}, completed={}", p, p.getActiveCount(),
                        p.getPoolSize(), p.getQueue().size(), p.getCompletedTaskCount());
            }
        }
    }
}
