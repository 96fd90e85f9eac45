/*
 * Builds log lines that name the calling method, then writes them to logcat, to an hourly file on
 * external storage, or both, following three static flags. File writes run as LogWriteTask on a
 * single background thread with an unbounded queue, so callers do no file I/O. That task keeps one
 * shared PrintWriter open while more tasks are waiting, and closes it once the queue is empty or a
 * write fails. The context given through setContext picks the per-device log directory.
 */
package com.ellaza.android.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 日志控制，提供统一的logger，需要在application中设置一个context，
 * 可通过 UdsLogger.setContext(getApplicationContext()) 设置
 */
public final class UdsLogger {
    private static Context context;

    /**
     * Base directory for all log output: the mapbar folder at the root of external storage.
     */
    private static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mapbar";
    private static String udsLinkDir = storageDir + File.separator + "uds_link";

    private static boolean enabled = false;

    private static boolean fileLogEnabled = false;
    private static boolean logcatEnabled = false;

    private static String debugPathSuffix = "/mapbar/uds_link/debug";
    private static String defaultDebugPath = Environment.getExternalStorageDirectory().getAbsolutePath() + debugPathSuffix;

    /**
     * Holds the last value of elapsedRealtime minus uptimeMillis, which grows only while the
     * device is in deep sleep. Each file line prints the change since the previous line.
     */
    private static long lastElapsedOffset = 0;
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");

    private static BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * One worker thread and an unbounded queue: file writes run in submission order, and the two
     * date formats and the writer are only used on this thread.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            taskQueue);
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setContext(Context outerContext) {
        context = outerContext;
    }

    /**
     * Gives udsLinkDir/<deviceId>/debug when a context is given and the device id is non-empty.
     * Otherwise it gives the same folder without the device id.
     */
    public static String getLogDir(Context outerContext){
        if (outerContext != null){
            String deviceId = DeviceInfo2.getInstance(outerContext).getDeviceId();
            if (!TextUtils.isEmpty(deviceId)){
                return udsLinkDir + File.separator + deviceId + File.separator + "debug";
            }
        }
        return defaultDebugPath;
    }

    private static void log(int level, String tag, String msg, Throwable tr, boolean isWithTimestamp) {
        // While logging is off, nothing is built, not even the stack trace.
        if (!enabled){
            return;
        }
        Thread currentThread = Thread.currentThread();
        StackTraceElement[] stackTrace = currentThread.getStackTrace();

        StringBuilder builder = new StringBuilder();
        // The line starts with "uid - pid - tid|threadId|".
        builder.append(android.os.Process.myUid())
                .append(" - ")
                .append(android.os.Process.myPid())
                .append(" - ")
                .append(android.os.Process.myTid())
                .append("|")
                .append(String.valueOf(currentThread.getId()))
                .append("|");

        LogTraceStyle logTraceStyle = LogTraceStyle.FIRST;
        String execFullClassName;
        String methodName;
        String fileName;
        int lineNumber;
        StackTraceElement traceElement;
        // The call site is taken from a fixed depth, the frame four entries down the trace. Adding
        // or removing a wrapper between callers and log changes which method is named.
        traceElement = stackTrace[4];
        execFullClassName = traceElement.getClassName();
        lineNumber = traceElement.getLineNumber();
        methodName = traceElement.getMethodName();
        fileName = traceElement.getFileName();

        StringBuilder text = new StringBuilder();
        if (logTraceStyle.prefixAt) {
            text.append("\tat ");
        }
        if (logTraceStyle.shortClassName) {
            String[] array = execFullClassName.split("\\.");
            text.append(array[array.length - 1]);
        } else {
            text.append(execFullClassName);
        }
        text.append(".")
                .append(methodName)
                .append("(")
                .append(fileName)
                .append(":")
                .append(lineNumber)
                .append(")");
        builder.append(text).append("|");
        builder.append(msg);
        String log = builder.toString();

        // Logcat output always uses error level, with the throwable's stack trace when one is
        // given.
        if (logcatEnabled){
            if (tr != null){
                Log.e(tag, log, tr);
            }else{
                Log.e(tag, log);
            }
        }
        if (fileLogEnabled){
            // The file task gets level 5, so file lines are marked ERROR, and the throwable is
            // printed there too.
            executor.submit(new LogWriteTask(5, tag, log, tr));
        }
    }


    /**
     * 打印错误日志，使用uds_link作为tag
     *
     * @param msg 消息内容
     */
    public static void logError(String msg) {
        logError("uds_link", msg);
    }


    /**
     * 打印错误日志
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    public static void logError(String tag, String msg) {
        log(5, tag, msg, null, false);
    }

    /**
     * 打印错误日志
     *
     * @param tag 标签
     * @param msg 消息内容
     * @param tr  错误原因Throwable
     */
    public static void logError(String tag, String msg, Throwable tr) {
        log(5, tag, msg, tr, false);
    }

    public enum LogTraceStyle {
        FIRST(true, true), SUBSEQUENT(true, true);

        boolean          prefixAt       = true;// 是否添加at符号
        boolean          shortClassName = true;// 是否只输出类的简写 e.g. TestActivity.testMethod(TestActivity.java:20)

        LogTraceStyle(boolean prefixAt, boolean shortClassName) {
        }

    }

    /**
     * 设置debug信息打印模式
     *
     * @param mode 模式
     */
    public static void setDebugMode(boolean mode) {
        switch (901) {
            default// 关闭log
                    :
                enabled = false;
                fileLogEnabled = false;
                logcatEnabled = false;
                break;

            case 903// 关闭logcat，只输出到sd卡文件
                    :
                enabled = true;
                fileLogEnabled = true;
                logcatEnabled = false;
                break;

            case 902// 只输出到logcat，不输出到sd卡文件
                    :
                enabled = true;
                fileLogEnabled = false;
                logcatEnabled = true;
                break;

            case 901// 输出到sd卡文件+logcat
                    :
                enabled = true;
                fileLogEnabled = true;
                logcatEnabled = true;
                break;
        }

    }

    static final class LogWriteTask implements Runnable {
        /**
         * Shared by every task; only the single executor thread opens, uses or closes it.
         */
        private static PrintWriter writer;

        private int    level;
        private String tag;
        private String message;
        private Throwable throwable;

        LogWriteTask(int level, String tag, String message, Throwable throwable) {
            this.level = level;
            this.tag = tag;
            this.message = message;
            this.throwable = throwable;
        }

        @Override
        public final void run() {
            boolean failed = true;
            try {
                // The file is opened lazily in append mode and named after the hour at opening
                // time. A writer kept open past the hour keeps writing to the earlier hour's file
                // until it is closed.
                if (writer == null) {
                    String dirPath = getLogDir(context);
                    File dirFile = new File(dirPath);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    String path = dirFile.getAbsolutePath() + File.separator + "uds_link_" + hourFormat.format(System.currentTimeMillis()) + ".log";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    writer = new PrintWriter(new FileOutputStream(file, true));
                }
                String levelString;
                // Levels 1 to 5 map to VERBOSE, DEBUG, INFO, WARN and ERROR; any other value maps
                // to DEFAULT.
                if (level == 1) {
                    levelString = "VERBOSE";
                } else if (level == 2) {
                    levelString = "DEBUG";
                } else if (level == 3) {
                    levelString = "INFO";
                } else if (level == 4) {
                    levelString = "WARN";
                } else if (level == 5) {
                    levelString = "ERROR";
                } else {
                    levelString = "DEFAULT";
                }

                // Line layout: |LEVEL|MM-dd HH:mm:ss.SSS|sleep delta|tag|message, followed by any
                // stack trace. For example, if the offset was 1000 last time and is 4000 now, the
                // line prints 3000: the device slept 3000 ms between the two lines.
                writer.print("|");
                writer.print(levelString);
                writer.print("|");
                writer.print(timeFormat.format(new Date()));// 时间
                writer.print("|");
                //时间偏差
                writer.print(SystemClock.elapsedRealtime() - SystemClock.uptimeMillis()-lastElapsedOffset);
                lastElapsedOffset = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
                writer.print("|");
                writer.print(tag);// tag
                writer.print("|");
                
                writer.print(message);// 消息
                if (throwable != null) {
                    throwable.printStackTrace(writer);
                }
                writer.println();
                writer.flush();

                // failed is cleared only after the flush, so any exception before it leads to the
                // writer being closed.
                failed = false;
            } catch (Exception e) {
            }
            // 出现异常或队列为空时关闭资源
            if (taskQueue.size() <= 0 || failed) {
                // Closing when the queue is empty lets a burst of logs share one open file, while
                // the next write after a quiet spell reopens it. Exceptions are swallowed, so a
                // failed line is lost and only the writer is reset.
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
            }
        }

    }

}
