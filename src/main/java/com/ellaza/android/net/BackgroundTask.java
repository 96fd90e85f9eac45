/*
 * Runs a unit of work once on a named executor and reports completion or cancellation back to the
 * main thread. execute moves the task from PENDING to RUNNING and submits a FutureTask wrapping
 * WorkerCallable, which runs doInBackground at background priority. When the future completes,
 * done() posts a message to the shared sHandler. On the main looper, sHandler marks the task
 * FINISHED or calls onCancelled. NetUtils carries the task and its data in those messages and also
 * holds static helpers for byte XOR, storage paths and URL file names.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 基础实现：异步执行任务<br>
 * 
 * 
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * The worker callable.
     */
    abstract static class WorkerCallable<Params, Result>
            implements
                Callable<Result> {

        /**
         * The arguments to this task.
         */
        Params[] args;

        WorkerCallable() {
        }
    }

    /**
     * Message handler implementation, bridging background and ui threads.
     */
    static final class ResultHandler extends Handler {

        public ResultHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void handleMessage(Message msg) {
            // done() puts a NetUtils here: the arguments for MESSAGE_CANCEL and the result for
            // MESSAGE_COMPLETE. Only its task field is used.
            NetUtils result = (NetUtils) msg.obj;
            switch (msg.what) {
            case MESSAGE_COMPLETE:
                // Status becomes FINISHED only here, on the main thread, so getStatus can still
                // report RUNNING briefly after the future has completed. A cancelled task goes
                // through MESSAGE_CANCEL instead and keeps RUNNING, so a later execute on it
                // throws.
                result.task.status = Status.FINISHED;
                break;

            case MESSAGE_CANCEL:
                result.task.onCancelled();
                break;
            }
        }
    }

    /**
     * Background task run states.
     */
    public static enum Status {
        /**
         * Indicates a task has not yet been started.
         */
        PENDING,

        /**
         * Indicates a task is running.
         */
        RUNNING,

        /**
         * Indicates a task has finished.
         */
        FINISHED;
    }

    private static final int MESSAGE_COMPLETE = 1;

    private static final int MESSAGE_CANCEL = 3;

    /**
     * Handler to get callbacks on the UI thread.
     */
    static final ResultHandler sHandler = new ResultHandler(Looper.getMainLooper());

    /**
     * Worker callable.
     */
    private final WorkerCallable<Params, Result> worker;

    /**
     * Task, wrapping worker callable.
     */
    private final FutureTask<Result> future;

    private final String executorName;

    protected void onCancelled() {

    }

    /**
     * Performs the task specific background operation.
     */
    protected abstract Result doInBackground(Params... params);

    private volatile Status status = Status.PENDING;

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    /**
     * False means the future could not be cancelled, for example because it already completed, or
     * that cancel threw; such an exception is dropped.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        try {
            return future.cancel(mayInterruptIfRunning);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Blocks until the future finishes. Because call() catches exceptions from doInBackground and
     * returns null, a failed run yields null here rather than an ExecutionException.
     */
    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
                                                        TimeoutException {
        return future.get(timeout, unit);
    }

    /**
     * @param threadName 要保证持有相同的threadName，必须确保此参数是一常量。
     */
    public BackgroundTask(String threadName) {
        this.executorName = threadName;
        this.worker = new WorkerCallable<Params, Result>() {
            public final Result call() {
                Result result = null;
                try {
                    // Lowers the priority of the executor thread running this call. Any exception
                    // from doInBackground is printed and turns the result into null.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    result = doInBackground(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            };
        };
        this.future = new FutureTask<Result>(worker) {
            /**
             * 任务完成时，执行此方法。
             */
            @Override
            protected void done() {
                if (this.isCancelled()) {//此任务已取消，则执行onCancelled()方法
                    Message.obtain(sHandler, MESSAGE_CANCEL, new NetUtils<Params>(BackgroundTask.this, worker.args)).sendToTarget();
                    return;
                }
                if (status == Status.FINISHED) {//此任务已完成，直接返回
                    return;
                }
                Result result;
                try {
                    // get() does not block here because done() runs only after the future has
                    // finished. The status changes to FINISHED later, when the main thread handles
                    // MESSAGE_COMPLETE.
                    result = get();
                    Message.obtain(sHandler, MESSAGE_COMPLETE, new NetUtils<Result>(BackgroundTask.this, result)).sendToTarget();
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                } catch (CancellationException e) {
                }
            }
        };
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        // Only a PENDING task can run. A second execute throws IllegalStateException whether the
        // first run is still RUNNING or already FINISHED, so each instance runs at most once.
        if (status != Status.PENDING) {
            switch (status) {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
                        + "(a task can be executed only once)");
            }
        }

        status = Status.RUNNING;

        // args must be set before submission because call() reads them on the executor thread.
        worker.args = params;
        com.ellaza.android.net.ExecutorProvider.getExecutor(executorName).execute(future);
        return this;
    }

    
    /**
     * Message payload pairing a task with either its arguments or its result, plus static helpers
     * for the net package.
     */
    public static class NetUtils<Data> {
        final BackgroundTask task;

        final Data[] params;

        NetUtils(BackgroundTask task, Data... params) {
            this.task = task;
            this.params = params;
        }

        /**
         * 异或方法
         * 
         * @param source 要异或的数据
         * @param originalKey 密钥
         */
        public static byte[] xorBytes(byte[] source, String originalKey) throws UnsupportedEncodingException {
            // Each source byte is XORed with key byte i modulo key length. With a 2-byte key,
            // source bytes 0, 2 and 4 use key[0], and bytes 1, 3 and 5 use key[1]. The output has
            // the source's length, and applying the same key again restores the input. The key
            // must encode to at least one byte, or the modulo divides by zero.
            byte[] key = originalKey.getBytes("UTF-8");
            byte[] returnBytes = new byte[source.length];
            for (int i = 0; i < source.length; i++) {
                returnBytes[i] = (byte) (source[i] ^ key[i % key.length]);
            }
            return returnBytes;
        }

        public static String getDownloadDbPath(Context context) {
            String pkn = NetUtils.getPackageName(context);
            // Builds AppStorage.basePath, then the package name, then download.db, joined with the
            // platform separator.
            return com.ellaza.android.net.AppStorage.basePath + File.separator + pkn + File.separator + "download.db";
        }

        public static String getPackageName(final Context context) {
            try {
                // Looks up this app's own PackageInfo. Any failure is logged when NetLog is
                // enabled and returns an empty string rather than throwing.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.packageName;
            } catch (Exception e) {
                if (NetLog.isEnabled()) {
                    NetLog.logError("ApkUtils", "getPackageName err:", e);
                }
                return "";
            }
        }

        public static String getFileSuffix(String url) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    String[] sp = url.split("/");
                    String file = sp[sp.length - 1];
                    // Removes the characters ? : ; & > < , ' " * and also |, which sits inside the
                    // bracket class as a literal.
                    String suffix = file.replaceAll("[?|:|;|&|>|<|,|'|\"|*|]", "");
                    // 超过40个字符，截取末尾的41个字符
                    if (suffix.length() > 40) {
                        // Example: a 50-character name gives substring(9, 50).
                        suffix = suffix.substring((suffix.length() - 40 - 1), suffix.length());
                    }
                    return suffix;
                }
                return null;
            } catch (Exception e) {
                if (NetLog.isEnabled()) {
                    NetLog.log("StringUtils", "getSuffix,err=" + e);
                }
                return null;
            }
        }
    }

}
