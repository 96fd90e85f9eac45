package com.meldeza.welink.message.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a task on the message screens' shared pool. */
public class MyThreadPoolExecutor {
    private static ExecutorService pool;
    private final Runnable runnable;

    public MyThreadPoolExecutor(Runnable runnable) {
        this.runnable = runnable;
    }

    public static synchronized void initThreadPool(int size) {
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newFixedThreadPool(size);
        }
    }

    public static synchronized void shutdown() {
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
    }

    /** Runs the task on the pool, which is made with 1 thread when none was set up. */
    public void start() {
        ExecutorService executor;
        synchronized (MyThreadPoolExecutor.class) {
            if (pool == null || pool.isShutdown()) {
                pool = Executors.newFixedThreadPool(1);
            }
            executor = pool;
        }
        executor.execute(runnable);
    }
}
