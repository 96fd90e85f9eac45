/*
 * Writes log lines to logcat and appends them to a per-day file on external storage, and saves
 * uncaught-exception stack traces to a separate error file. Each level method funnels into log,
 * which returns at once while OPENING is false; otherwise it prints to logcat and hands a
 * FileRunnable to a two-thread pool, so the file write happens off the caller's thread. The static
 * block installs the crash handler when the class is first initialised, and that handler writes
 * through CrashRunnable before passing the crash on. Both file paths are rebuilt on every write,
 * so a missing directory is created on demand.
 */
package com.meldeza.welink.message.common.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.meldeza.welink.message.common.enums.LevelEnum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志输出和保存方法
 */
public class L {

    /* Static Object Datas */
    // 线程池
    private static ExecutorService executorService = Executors.newFixedThreadPool(2);
    // 记录时间的格式
    private static SimpleDateFormat CRASH_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z", Locale.getDefault());
    // 日志文件名的日期格式
    private static SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * Same instance as CRASH_FORMAT, so ordinary log lines and crash records carry an identical
     * timestamp pattern.
     */
    private static SimpleDateFormat LOG_FORMAT = CRASH_FORMAT;

    // 日志记录开关
    private static boolean OPENING = false;
    // 保存目录
    private static final String LOG_DIR_NAME = "LinkMsg";

    /* Static Methods */
    // 静态初始化
    static {
        // 注册App异常崩溃处理器
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The earlier default handler is captured first and called afterwards, so the platform's
        // own crash handling still follows the file write; if there was none, handling ends after
        // the write.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // The timestamp is taken when the handler runs, not when the exception was thrown.
                String time = CRASH_FORMAT.format(new Date(System.currentTimeMillis()));
                // The write runs on the crashing thread, so it completes before the handler
                // passes the crash on.
                crashSaveLocal(time, ex);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static void v(String tag, String msg) {
        log(LevelEnum.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log(LevelEnum.VERBOSE, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log(LevelEnum.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(LevelEnum.INFO, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        log(LevelEnum.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(LevelEnum.DEBUG, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        log(LevelEnum.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(LevelEnum.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(LevelEnum.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(LevelEnum.ERROR, tag, msg, tr);
    }

    private static void log(LevelEnum level, String tag, String msg, Throwable tr) {
        // While the switch is off, nothing reaches either logcat or the file.
        if (!OPENING) return;

        // The enum's priority value is passed straight through as the Android log priority.
        Log.println(level.priority, tag, msg);
        printSaveLocal(level, tag, msg, tr);
    }


    /* Private's Methods */
    // 记录信息
    private static void printSaveLocal(LevelEnum level, String tag, String msg, Throwable tr) {
        // When external storage is not mounted, the entry reaches logcat only.
        final File logFile = getLogFile();
        if (logFile == null) return;

        // The file is chosen when the entry is queued, so an entry queued just before midnight
        // still lands in the earlier day's file even if it is written later.
        final Runnable runnable = new FileRunnable(logFile, level, tag, msg, tr);
        executorService.execute(runnable);
    }

    // 获取记录文件
    private static File getLogFile() {
        final String state = Environment.getExternalStorageState();
        if (!TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            Log.w("ExternalStorage", "Unavailable State : " + Environment.getExternalStorageState());
            return null;
        }

        // 保存目录
        final String logDirPath = Environment.getExternalStorageDirectory() + File.separator + "Test" + File.separator + LOG_DIR_NAME;
        // 文件名称
        final String name = "msg_" + FILE_NAME_FORMAT.format(System.currentTimeMillis()) + ".log";
        // 文件绝对路径
        final String filePath = logDirPath + File.separator + name;

        // Path is the storage root, then Test/LinkMsg, then msg_ followed by the eight-digit
        // yyyyMMdd date and .log, giving one file per calendar day.
        final File logFile = new File(filePath);
        final File parentFile = logFile.getParentFile();
        if (!parentFile.exists()) {
            // 1.目录和文件都没有; 2.目录没有
            boolean isMk = parentFile.mkdirs();
            // Logged whether mkdirs succeeded or not, and the file is returned either way; the
            // file itself is only created when FileOutputStream opens it in append mode.
            Log.w("ExternalStorage", "Unavailable mkdirs : " + isMk);
        }
        return logFile;
    }

    // ---------------------------------------------------------------------------------------------
    // 记录错误信息
    private static void crashSaveLocal(String time, Throwable tr) {
        final File crashFile = getCrashFile();
        // A null throwable or unmounted storage means no crash record is written.
        if (crashFile == null || tr == null) return;

        final Runnable runnable = new CrashRunnable(time, tr, crashFile);
        runnable.run();
    }

    // 获取崩溃记录文件
    private static File getCrashFile() {
        final String state = Environment.getExternalStorageState();
        if (!TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            Log.w("ExternalStorage", "Unavailable State : " + Environment.getExternalStorageState());
            return null;
        }

        // 保存目录
        final String logDirPath = Environment.getExternalStorageDirectory() + File.separator + "Test" + File.separator + LOG_DIR_NAME;
        // 文件绝对路径
        final String filePath = logDirPath + File.separator + "msg_error.log";

        // Unlike the daily log, the crash file has a fixed name, so records from every day
        // accumulate in it.
        final File logFile = new File(filePath);
        final File parentFile = logFile.getParentFile();
        if (!parentFile.exists()) {
            // 1.目录和文件都没有; 2.目录没有
            boolean isMk = parentFile.mkdirs();
            Log.w("ExternalStorage", "Unavailable mkdirs : " + isMk);
        }
        return logFile;
    }
    // ---------------------------------------------------------------------------------------------
    // 内部线程类
    private static class FileRunnable implements Runnable {

        /**
         * Set once by the constructor and read later by run on a pool thread.
         */
        LevelEnum level = null;
        String tag = null;
        String msg = null;
        Throwable throwable = null;

        File logFile = null;

        FileRunnable(File file, LevelEnum level, String tag, String msg, Throwable throwable) {
            this.logFile = file;
            this.level = level;
            this.tag = tag;
            this.msg = msg;
            this.throwable = throwable;
        }

        /**
         * Produces "|" + level name + "|" + timestamp + "|" + tag + "| " + message, e.g.
         * "|NAME|time|tag| text".
         */
        private String printFormat() {
            StringBuilder sb = new StringBuilder();
            sb.append("|").append(level.name)
                    .append("|").append(LOG_FORMAT.format(new Date(System.currentTimeMillis())))
                    .append("|").append(tag)
                    .append("| ");
            try {
                // The message is encoded to UTF-8 and decoded with the platform default charset;
                // on Android, whose default is UTF-8, the text comes back unchanged.
                sb.append(new String(msg.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                sb.append(msg);
            }
            return sb.toString();
        }

        @Override
        public void run() {
            PrintWriter writer = null;
            try {
                // Append mode keeps earlier entries of the same day.
                writer = new PrintWriter(new FileOutputStream(logFile, true));
                writer.print(printFormat());
                // The trace begins right after the message text with no separator, because print
                // adds no line break.
                if (throwable != null)
                    throwable.printStackTrace(writer);
                writer.println();
            } catch (FileNotFoundException e) {
                // Only opening the file can fail here; later write errors are absorbed by
                // PrintWriter, which does not throw them.
                Log.w("L", "FileNotFoundException : " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Flushing and closing in finally releases the file even when printing throws.
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            }
        }
    }

    // 内部线程类
    private static class CrashRunnable implements Runnable {
        File crashFile = null;
        String time = null;
        Throwable throwable = null;

        CrashRunnable(String time, Throwable throwable, File file) {
            this.crashFile = file;
            this.time = time;
            this.throwable = throwable;
        }

        @Override
        public void run() {
            if (crashFile == null) return;

            PrintWriter writer = null;
            try {
                // No file is opened at all when there is no throwable.
                if (throwable != null) {
                    writer = new PrintWriter(new FileOutputStream(crashFile, true));
                    // Record layout is the crash time, " | ", then the full stack trace.
                    writer.print(time);
                    writer.print(" | ");
                    throwable.printStackTrace(writer);
                    writer.println();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            }
        }
    }
    // ---------------------------------------------------------------------------------------------
}
