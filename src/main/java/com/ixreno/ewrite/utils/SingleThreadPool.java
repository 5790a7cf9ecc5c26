package com.ixreno.ewrite.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared single-thread pool, created on first use; unInit shuts it down.
 */
public class SingleThreadPool {
    private static ExecutorService pool;

    public static synchronized void execute(Runnable task) {
        if (pool == null) {
            pool = Executors.newSingleThreadExecutor();
        }
        pool.execute(task);
    }

    public static synchronized void unInit() {
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }
}
