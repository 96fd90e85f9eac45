package com.ellaza.android.net;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** One single-thread executor per thread name: background tasks that share a name run one after another. */
public final class ExecutorProvider {

    private static final Map<String, ExecutorService> sExecutors = new HashMap<String, ExecutorService>();

    private ExecutorProvider() {
    }

    public static synchronized ExecutorService getExecutor(final String name) {
        ExecutorService executor = sExecutors.get(name);
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, name == null ? "BackgroundTask" : name);
                    t.setDaemon(true);
                    return t;
                }
            });
            sExecutors.put(name, executor);
        }
        return executor;
    }
}
