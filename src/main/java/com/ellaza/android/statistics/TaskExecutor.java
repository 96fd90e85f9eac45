package com.ellaza.android.statistics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The statistics SDK's work thread: storage and report tasks run on it one at a time, in order.
 */
public final class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private static ExecutorService executor;

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    /** Creates the thread, again after a shutdown. */
    public static synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public static synchronized void execute(Runnable task) {
        init();
        executor.execute(task);
    }
}
