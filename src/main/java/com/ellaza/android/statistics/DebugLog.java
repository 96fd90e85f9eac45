/*
 * Formats log lines that carry process, thread and caller location, then sends them to logcat, to
 * hourly files, or both, depending on three static flags set through setEnabled. log builds the
 * line on the calling thread and, when file output is on, queues a LogWriteTask on a single-thread
 * executor. That task lazily opens a shared PrintWriter on a file under getLogDir(context) and
 * appends a record with level, time and a sleep-time delta. It closes the file once the executor's
 * queue is empty or a write fails. setContext should run before the first file write for the
 * per-app directory to be used.
 */
package com.ellaza.android.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.net.AppStorage;
import com.ellaza.android.net.BackgroundTask;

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

public final class DebugLog {
    /**
     * The three flags change together in setLevelFlags; all start false, so nothing is logged
     * until setEnabled(true).
     */
    private static boolean enabled;
    private static boolean writeToFile;
    private static boolean logcat;
    private static Context context;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 901 turns on file and logcat, 902 logcat only and 903 file only; 904 and any unknown code
     * turn everything off. setEnabled only passes 901 or 904.
     */
    private static void setLevelFlags(int level) {
        switch (level) {
            case 901:
                enabled = true;
                writeToFile = true;
                logcat = true;
                return;

            case 902:
                enabled = true;
                writeToFile = false;
                logcat = true;
                return;

            case 903:
                enabled = true;
                writeToFile = true;
                logcat = false;
                return;

            case 904:
            default:
                enabled = false;
                writeToFile = false;
                logcat = false;
        }
    }

    public static void setEnabled(boolean enable) {
        if (enable) {
            setLevelFlags(Level.FILE_AND_LOGCAT);
        } else {
            setLevelFlags(Level.DISABLED);
        }
    }

    /**
     * Read on the writer thread each time a log file is opened, so a change takes effect only
     * after the current file is closed.
     */
    public static void setContext(Context context) {
        DebugLog.context = context;
    }

    /**
     * Uses a per-app subdirectory under AppStorage.basePath when the context yields a non-empty
     * subdir name, otherwise the shared default directory.
     */
    public static String getLogDir(Context appContext) {
        if (appContext != null) {
            String subDir = BackgroundTask.NetUtils.getPackageName(appContext);
            if (!TextUtils.isEmpty(subDir)) {
                // For example, a subdirectory name of "app" gives AppStorage.basePath +
                // "/app/debug" where the separator is "/".
                return AppStorage.basePath + File.separator + subDir + File.separator + "debug";
            }
        }
        return defaultDir;
    }

    /**
     * Each constant ends up with both flags true whatever is passed to the constructor, so log
     * always prefixes a tab and shortens the class name.
     */
    public enum StackFormat {
        FIRST(true, true),
        SUBSEQUENT(true, true);

        boolean prefixTab;
        boolean shortClassName;

        StackFormat(boolean shortClassName, boolean prefixTab) {
            this.shortClassName = true;
            this.prefixTab = true;
        }
    }

    private static void log(int level, String tag, String message, Throwable throwable, boolean includeCallerInfo) {
        if (!enabled) {
            return;
        }
        Thread thread = Thread.currentThread();
        StackTraceElement[] stack = thread.getStackTrace();
        StringBuilder sb = new StringBuilder().append(android.os.Process.myUid()).append(" - ")
                .append(android.os.Process.myPid()).append(" - ").append(android.os.Process.myTid()).append("|")
                .append(String.valueOf(thread.getId())).append("|");
        // the caller of the public logging method sits four frames down the stack
        StackFormat format = StackFormat.FIRST;
        // Index 4 holds only when log is entered through exactly one public wrapper such as error;
        // calling log from any other depth reports the wrong frame.
        StackTraceElement caller = stack[4];
        String className = caller.getClassName();
        int lineNumber = caller.getLineNumber();
        String methodName = caller.getMethodName();
        String fileName = caller.getFileName();
        StringBuilder location = new StringBuilder();
        if (format.prefixTab) {
            location.append("\tat ");
        }
        if (format.shortClassName) {
            // Keeps the text after the last dot, so "com.example.Foo" becomes "Foo" and a nested
            // "com.example.Foo$Bar" becomes "Foo$Bar".
            String[] parts = className.split("\\.");
            location.append(parts[parts.length - 1]);
        } else {
            location.append(className);
        }
        // For example: "10123 - 4567 - 4570|15|\tat Foo.bar(Foo.java:42)|hello".
        final String formatted = sb.append(location.append(".").append(methodName).append("(").append(fileName)
                .append(":").append(lineNumber).append(")")).append("|").append(message).toString();
        if (logcat) {
            // Level codes are this class's own, from 1 for verbose through 5 for error, matching
            // levelName. Any other code skips logcat but is still written to file as DEFAULT.
            switch (level) {
                default:
                    break;

                case 2:
                    if (throwable == null) {
                        Log.d(tag, formatted);
                    } else {
                        Log.d(tag, formatted, throwable);
                    }
                    break;

                case 3:
                    if (throwable == null) {
                        Log.i(tag, formatted);
                    } else {
                        Log.i(tag, formatted, throwable);
                    }
                    break;

                case 5:
                    if (throwable == null) {
                        Log.e(tag, formatted);
                    } else {
                        Log.e(tag, formatted, throwable);
                    }
                    break;

                case 4:
                    if (throwable == null) {
                        Log.w(tag, formatted);
                    } else {
                        Log.w(tag, formatted, throwable);
                    }
                    break;

                case 1:
                    if (throwable == null) {
                        Log.v(tag, formatted);
                    } else {
                        Log.v(tag, formatted, throwable);
                    }
                    break;
            }
        }
        if (writeToFile) {
            // One writer thread runs these tasks in submission order, so file records keep the
            // order of the log calls and the shared writer is used by a single thread.
            writerExecutor.submit(new LogWriteTask(level, tag, formatted, throwable));
        }
    }

    static final class LogWriteTask implements Runnable {
        /**
         * Shared across tasks and null whenever no file is open; the next task then reopens one.
         */
        private static PrintWriter writer;
        private String message;
        private int level;
        private String tag;
        private Throwable throwable;

        @Override
        public final void run() {
            boolean encrypt = false;
            boolean written = false;
            try {
                File dir;
                if (writer != null) {
                    dir = null;
                } else {
                    File file = new File(DebugLog.getLogDir(DebugLog.context));
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    dir = file;
                }
                if (writer == null) {
                    // The name uses the hour at which the file is opened, so while the writer
                    // stays open, records keep going to that file even after the hour changes.
                    File logFile = new File(dir.getAbsolutePath() + File.separator + "uds_" + DebugLog.hourFormat.format(System.currentTimeMillis()) + ".log");
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }
                    // Opened in append mode, so reopening within the same hour continues the
                    // existing file.
                    writer = new PrintWriter(new FileOutputStream(logFile, true));
                }
                if (encrypt) {
                    StringBuilder logBuffer = new StringBuilder();
                    logBuffer.append("|").append(DebugLog.levelName(level)).append("|").append(DebugLog.timeFormat.format(new Date()))
                            .append("|").append(SystemClock.elapsedRealtime() - SystemClock.uptimeMillis() - DebugLog.lastDrift).append("|")
                            .append(tag).append("|").append(message).append("\n");
                    if (throwable != null) {
                        String stackTrace = Log.getStackTraceString(throwable);
                        logBuffer.append(stackTrace).append("\n");
                    }
                    String logString = new String(BackgroundTask.NetUtils.xorBytes(logBuffer.toString().getBytes(), "61"), "ISO-8859-1");
                    writer.print(logString);
                } else {
                    writer.print("|");
                    writer.print(DebugLog.levelName(level));
                    writer.print("|");
                    writer.print(DebugLog.timeFormat.format(new Date()));
                    writer.print("|");
                    // elapsedRealtime counts deep sleep and uptimeMillis does not, so their
                    // difference grows only while the device sleeps; subtracting lastDrift prints
                    // the sleep since the previous record. If the difference was 5000 then and is
                    // 8000 now, 3000 is printed; the first record prints the whole difference,
                    // since lastDrift starts at 0.
                    writer.print(SystemClock.elapsedRealtime() - SystemClock.uptimeMillis() - DebugLog.lastDrift);
                    DebugLog.lastDrift = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
                    writer.print("|");
                    writer.print(tag);
                    writer.print("|");
                    writer.print(message);
                    if (throwable != null) {
                        throwable.printStackTrace(writer);
                    }
                }
                // Ends the record; a stack trace, when present, sits between the message and this
                // line break.
                writer.println();
                writer.flush();
                written = true;
            } catch (Exception ignored) {
                // ignored
            }
            // close the file once the queue is drained or writing failed
            if (DebugLog.taskQueue.size() <= 0 || !written) {
                // taskQueue no longer holds this task, so size 0 means nothing else is waiting.
                // Closing then lets the next write pick a fresh hourly file name, while a burst of
                // queued records shares one open file.
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
            }
        }

        private LogWriteTask(int level, String tag, String message, Throwable throwable) {
            LogWriteTask.this.level = level;
            LogWriteTask.this.tag = tag;
            LogWriteTask.this.message = message;
            LogWriteTask.this.throwable = throwable;
        }
    }

    /**
     * Turns the class's own level codes into the name written in each file record.
     */
    private static String levelName(int level) {
        switch (level) {
            case 2:
                return "DEBUG";

            case 3:
                return "INFO";

            case 5:
                return "ERROR";

            case 4:
                return "WARN";

            case 1:
                return "VERBOSE";

            default:
                return "DEFAULT";
        }
    }

    @Deprecated
    public static void debug(String tag, String message) {
        // Each public method calls log directly, which keeps the caller at the stack index log
        // expects.
        log(2, tag, message, null, false);
    }

    public static void error(String tag, String message) {
        log(5, tag, message, null, false);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        log(5, tag, message, throwable, false);
    }

    private static String defaultDir;
    private static String debugPath = "/mapbar/uds/debug";

    private static long lastDrift = 0L;
    private static boolean reserved = false;

    /**
     * SimpleDateFormat is not thread-safe; both formats are used only inside LogWriteTask.run on
     * the single writer thread.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    private static BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * One thread with the unbounded taskQueue runs the writes one at a time; LogWriteTask reads
     * the same queue to decide when to close the file.
     */
    private static ExecutorService writerExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, taskQueue);

    private interface Level {
        int DISABLED = 904;
        int FILE_AND_LOGCAT = 901;
    }

    static {
        // Static initializers run in textual order, so debugPath is already set here; moving this
        // block above that field would build the path with null.
        defaultDir = PathUtils.getRootDir() + debugPath;
    }
}
