/*
 * Keeps one process-wide worker pool of three to eight threads with a 500-slot queue, and catches
 * the tasks it rejects in pendingTasks instead of dropping them. A one-thread scheduler polls
 * pendingTasks once a second and hands at most one task back to the pool, which may reject it
 * again into the same queue. scheduler is a separate five-thread scheduled pool.
 */
package com.ellaza.android.statistics;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskDispatcher {
    private static TaskDispatcher instance = new TaskDispatcher();

    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();

    private final RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
        @Override
        public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor
                executor) {
            // Runs on the submitting thread while the drain thread polls the same queue,
            // which is thread-safe.
            TaskDispatcher.this.pendingTasks.offer(runnable);
        }
    };

    private final Runnable drainTask = new Runnable() {
        @Override
        public final void run() {
            Runnable next = TaskDispatcher.this.pendingTasks.poll();
            // Moves at most one task per tick, so a backlog of 10 rejected tasks takes about 10
            // seconds to resubmit.
            if (next != null) {
                TaskDispatcher.this.workerPool.execute(next);
            }
        }
    };

    private final ScheduledExecutorService drainScheduler = Executors.newScheduledThreadPool(1);
    private ThreadPoolExecutor workerPool;
    public ScheduledExecutorService scheduler;

    public static TaskDispatcher getInstance() {
        return instance;
    }

    private TaskDispatcher() {
        // The first drain may run before workerPool is assigned on the next line; pendingTasks is
        // still empty then, so poll returns null and execute is not reached.
        drainScheduler.scheduleAtFixedRate(drainTask, 0L, 1000L, TimeUnit.MILLISECONDS);
        workerPool = new ThreadPoolExecutor(3, 8, 5000L, TimeUnit.SECONDS, new
                ArrayBlockingQueue(500), rejectHandler);
        scheduler = Executors.newScheduledThreadPool(5);
    }
}
