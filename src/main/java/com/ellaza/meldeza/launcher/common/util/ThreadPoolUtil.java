package com.ellaza.meldeza.launcher.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The launcher's background pool; a task handed to execute can be cancelled by the same Runnable. */
public final class ThreadPoolUtil {

    private static final ThreadPoolUtil sInstance = new ThreadPoolUtil();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Map<Runnable, Future<?>> mFutures = new ConcurrentHashMap<Runnable, Future<?>>();

    private ThreadPoolUtil() {
    }

    public static ThreadPoolUtil getsInstance() {
        return sInstance;
    }

    public void execute(final Runnable task) {
        if (task == null) {
            return;
        }
        mFutures.put(task, mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    mFutures.remove(task);
                }
            }
        }));
    }

    /** Stops the task if it is waiting or running; null or an unknown task is ignored. */
    public void cancel(Runnable task) {
        if (task == null) {
            return;
        }
        Future<?> f = mFutures.remove(task);
        if (f != null) {
            f.cancel(true);
        }
    }
}
