/*
 * Shares one cached thread pool for background tasks, created on the first execute or init.
 */
package com.ixreno.ewrite.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheThreadPool {
    private static ExecutorService pool;

    public static void init() {

        if (pool == null) {
            pool = Executors.newCachedThreadPool();
        }

    }

    public static void execute(Runnable task) {
        init();
        pool.execute(task);
    }

    /**
     * Interrupts running tasks and drops queued ones; nulling pool lets the next execute build a
     * fresh pool.
     */
    public static void unInit() {
        if (pool != null && !pool.isShutdown()) {
            pool.shutdownNow();
            pool = null;
        }
    }
}
