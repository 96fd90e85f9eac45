/*
 * Runs subclass work from doInBackground on a shared two-thread pool and reports completion
 * through a static Handler. The worker callable lowers its thread's priority, calls doInBackground
 * and returns null. The future wrapping it posts message code 1 with a TaskResult when it
 * completes. The handler then calls finish, which moves status from PENDING to FINISHED.
 */
package com.ellaza.android.statistics;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CellAsyncTask<Params, Progress, Result> {

    // 队列和线程工厂的声明
    private static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Names threads "CellTaskEx #1", "CellTaskEx #2" and so on; the atomic counter keeps the
     * numbers distinct when threads are created concurrently.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable runnable) {
            return new Thread(runnable, "CellTaskEx #" + this.threadNumber.getAndIncrement());
        }
    };

    // 线程池：2个核心线程，缓存队列为无限长度
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 10L, TimeUnit.SECONDS, workQueue, threadFactory);

    public static final class Status {
        public static final int PENDING = 1;
        public static final int RUNNING = 2;
        public static final int FINISHED = 3;
        private static final int[] VALUES = new int[]{1, 2, 3};

        /**
         * Returns a copy, so callers cannot change the shared VALUES array.
         */
        public static int[] getValues() {
            return VALUES.clone();
        }
    }

    // 处理任务状态消息的Handler
    static final InternalHandler handler = new InternalHandler();

    // 投递给Handler的任务及其结果
    static final class TaskResult<Data> {
        final CellAsyncTask task;
        final Data[] data;

        TaskResult(CellAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    static final class InternalHandler extends Handler {

        private InternalHandler() {
        }

        @Override
        public final void handleMessage(Message message) {
            // Code 1 finishes the task with the first packed value. Codes 2 and 3 call the static
            // hooks without using taskResult, and other codes are ignored.
            TaskResult taskResult = (TaskResult) message.obj;
            switch (message.what) {
                default:
                    return;

                case 3:
                    onCancelled();
                    break;

                case 2:
                    onProgressUpdate();
                    break;

                case 1:
                    taskResult.task.finish(taskResult.data[0]);
                    return;
            }
        }
    }

    public abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        public Params[] params;

        private WorkerCallable() {
        }
    }

    protected abstract Result doInBackground();

    protected static void onCancelled() {
    }

    protected static void onProgressUpdate() {
    }

    private void finish(Object result) {
        status = Status.FINISHED;
    }

    /**
     * Volatile because finish writes it on the handler's thread while other threads may read it.
     */
    public volatile int status = Status.PENDING;

    public final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public final Result call() {
            try {
                // 后台线程优先级
                android.os.Process.setThreadPriority(10);
                // The returned value is discarded and any Exception is swallowed, so call yields
                // null.
                doInBackground();
            } catch (Exception ignored) {
            }
            return null;
        }
    };

    /**
     * FutureTask calls done after normal completion, failure or cancellation alike, so code 1 is
     * posted and the task reaches FINISHED in all three cases.
     */
    public final FutureTask<Result> future = new FutureTask<Result>(this.worker) {
        @Override
        protected final void done() {
            Result result = null;
            // 通知Handler任务已结束
            Message message = CellAsyncTask.handler.obtainMessage(1, new CellAsyncTask.TaskResult(CellAsyncTask.this, result));
            message.sendToTarget();
        }
    };

    public CellAsyncTask() {
    }

}
