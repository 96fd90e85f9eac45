/*
 * Debug logger gated by one static flag that setDebug switches. Each entry point ends in
 * logWithStack at level 5. When enabled, that method prefixes the message with the thread id and a
 * caller location taken from the stack. It writes the result to Android's error log, then queues
 * it for a single background thread that appends it to a dated file on external storage.
 */
package com.meldeza.android.welink.wechat.api;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DebugLog {

    /**
     * Debug开关
     */
    public static boolean debugEnabled = false;

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private static BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * One worker with an unbounded queue keeps file writes in submission order and off the calling
     * thread. LogWriterTask checks this queue's size to decide when to close the file.
     */
    private static ExecutorService logExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, taskQueue);
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    /**
     * 调用位置的输出样式
     */
    public static enum StackTraceStyle {
        FIRST(true, true), SUBSEQUENT(true, true);

        private boolean prefixEnabled = true;
        private boolean suffixEnabled = true;

        /**
         * The arguments are ignored, so both flags keep their default true for every constant.
         * Every location therefore gets the "\tat " prefix and a short class name.
         */
        private StackTraceStyle(boolean prefix, boolean suffix) {
        }

        public final boolean isPrefixEnabled() {
            return prefixEnabled;
        }

        public final boolean isSuffixEnabled() {
            return suffixEnabled;
        }

    }


    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static boolean isEnabled() {
        return debugEnabled;
    }

    public static void log(String message) {
        logWithDefaultTag(message);
    }

    public static void log(String tag, String message) {
        logWithTag(tag, message);
    }

    public static void logMessage(String message) {
        logWithDefaultTag(message);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        logWithThrowable(tag, message, throwable);
    }

    /**
     * 日志等级
     *
     * @param level 等级
     * @return 等级名称
     */
    public static String levelName(int level) {
        switch (level) {
            case 1:
                return "VERBOSE";
            case 2:
                return "DEBUG";
            case 3:
                return "INFO";
            case 4:
                return "WARN";
            case 5:
                return "ERROR";
            default:
                return "DEFAULT";
        }
    }

    /**
     * Builds a line like "12|\tat Foo.bar(Foo.java:34)|text". The level argument and the flag do
     * not affect the output, and all output goes to Log.e.
     */
    private static void logWithStack(int level, String tag, String message, Throwable throwable, boolean flag) {
        if (!debugEnabled) {
            return;
        }
        Thread thread = Thread.currentThread();
        StackTraceElement[] stackTrace = thread.getStackTrace();
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(thread.getId()));
        builder.append("|");
        DebugLog.StackTraceStyle style = DebugLog.StackTraceStyle.FIRST;
        // 跳过日志工具自身的栈帧，取调用者的位置
        StackTraceElement element = stackTrace[4];
        String className = element.getClassName();
        int lineNumber = element.getLineNumber();
        String methodName = element.getMethodName();
        String fileName = element.getFileName();
        StringBuilder location = new StringBuilder();
        if (style.isPrefixEnabled()) {
            location.append("\tat ");
        }

        if (style.isSuffixEnabled()) {
            // Keeps only the last dotted segment, so "a.b.Foo" becomes "Foo".
            String[] parts = className.split("\\.");
            location.append(parts[parts.length - 1]);
        } else {
            location.append(className);
        }

        location.append(".");
        location.append(methodName);
        location.append("(");
        location.append(fileName);
        location.append(":");
        location.append(lineNumber);
        location.append(")");
        builder.append(location);
        builder.append("|");
        builder.append(message);
        message = builder.toString();
        if (throwable != null) {
            Log.e(tag, message, throwable);
        } else {
            Log.e(tag, message);
        }

        if (debugEnabled) {
            logExecutor.submit(new LogWriterTask(5, tag, message, throwable));
        }

    }

    /**
     * 使用默认TAG输出日志
     *
     * @param message 日志
     */
    public static void logWithDefaultTag(String message) {
        logWithTag("TAGWHCHAT", message);
    }

    public static void logWithTag(String tag, String message) {
        logWithStack(5, tag, message, (Throwable) null, false);
    }

    public static void logWithThrowable(String tag, String message, Throwable throwable) {
        logWithStack(5, tag, message, throwable, false);
    }


    private static final class LogWriterTask implements Runnable {

        private int level;
        private String tag;
        private String m;
        /**
         * Static, so one open file is shared by every task. The single-thread executor makes sure
         * only one task uses it at a time.
         */
        private static PrintWriter writer;
        private Throwable throwable;

        private LogWriterTask(int level, String tag, String message, Throwable throwable) {
            this.level = level;
            this.tag = tag;
            this.m = message;
            this.throwable = throwable;
        }

        @Override
        public final void run() {
            // Renames the pooled worker thread on each run.
            Thread.currentThread().setName("welinklauncher_wxSDKLogManager");
            boolean failed = true;

            try {
                // Debugging may have been turned off after this task was queued. The check returns
                // before any file work.
                if (!isDebugEnabled()) {
                    return;
                }

                if (writer == null) {
                    String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Test/TAGLOG/";
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // The file name uses the date at the moment the writer is opened, for example
                    // wechat_20240105.log. The stream is opened in append mode, so repeated
                    // openings on the same day add to one file.
                    String filePath = dir.getAbsolutePath() + File.separator + "wechat_" + DebugLog.dateFormat.format(Long.valueOf(System.currentTimeMillis())) + ".log";
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    FileOutputStream stream = new FileOutputStream(file, true);
                    writer = new PrintWriter(stream);
                }

                // Each entry reads "|ERROR|MM-dd HH:mm:ss.SSS|tag|message", followed by the
                // throwable's stack trace when there is one.
                writer.print("|");
                writer.print(DebugLog.levelName(this.level));
                writer.print("|");
                writer.print(DebugLog.timeFormat.format(new Date()));
                writer.print("|");
                writer.print(this.tag);
                writer.print("|");
                writer.print(this.m);
                if (this.throwable != null) {
                    this.throwable.printStackTrace(writer);
                }

                writer.println();
                writer.flush();
                failed = false;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The file is closed when no more tasks are queued or this write failed, so it stays
            // open only during a burst and is reopened, possibly under a new date, by the next
            // task.
            if (DebugLog.taskQueue.size() <= 0 || failed) {
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
            }

        }
    }
}
