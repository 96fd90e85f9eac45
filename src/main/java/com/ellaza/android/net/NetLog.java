/*
 * Writes diagnostic lines to logcat and, through a single background thread, to hourly files. log,
 * logError and logNet all reach writeLog. writeLog prefixes the message with uid, pid, tid, thread
 * id and the calling stack frame, sends it to Log.e when logcat output is on, and queues a
 * LogWriter when file output is on. setDebugMode switches all three flags together through
 * applyLevel. Before it is called, enabled is true but both outputs are off, so writeLog formats
 * messages that go nowhere. LogWriter keeps one static PrintWriter, used only by the log thread.
 */
package com.ellaza.android.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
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
 * 网络日志.
 */
public final class NetLog {

    /**
     * VERBOSE to ERROR label entries through levelName. The OPENED and CLOSED values are modes for
     * applyLevel that set the enabled, file and logcat flags, not entry levels.
     */
    private interface LogLevel {
        final static int VERBOSE = 1;
        final static int DEBUG = 2;
        final static int INFO = 3;
        final static int WARN = 4;
        final static int ERROR = 5;
        final static int OPENED_LEVEL = 901;
        final static int CLOSED_FILE_LEVEL = 902;
        final static int CLOSED_LOGCAT_LEVEL = 903;
        final static int CLOSED_LEVEL = 904;
    }

    static final class LogWriter implements Runnable {

        private static PrintWriter outWriter;

        private int level;

        private String message;

        private String tag;
        
        private Throwable throwable;
        
        private LogWriter(int level, String tag, String message, Throwable throwable) {
            this.level = level;
            this.tag = tag;
            this.message = message;
            this.throwable = throwable;
        }

        @Override
        public final void run() {
            boolean isError = false;
            try {
                // The writer is opened lazily in append mode, under getLogDir(appContext), as net_
                // plus the current yyyyMMddHH plus .log. Because it is closed once the queue
                // drains, the next entry reopens it and moves to a new file when the hour has
                // changed.
                if (outWriter == null) {
                	String logdir = NetLog.getLogDir(appContext);
                    File dir = new File(logdir);
                    if (!dir.exists()) {
                    	dir.mkdirs();
                    }
                    String logPath = dir.getAbsolutePath() + File.separator + "net_"
                            + hourFormat.format(System.currentTimeMillis()) + ".log";
                    File logfile = new File(logPath);
                    if (!logfile.exists()) {
                        logfile.createNewFile();
                    }
                    outWriter = new PrintWriter(new FileOutputStream(logfile, true));
                }
                if (!isError) {
                    outWriter.print("|");
                    outWriter.print(levelName(level));
                    outWriter.print("|");
                    outWriter.print(timeFormat.format(new Date()));
                    outWriter.print("|");
                    // elapsedRealtime minus uptimeMillis is the time the device has spent in deep
                    // sleep since boot. The column prints how much was added since the previous
                    // entry; the first entry prints the whole amount because lastUptimeOffset
                    // starts at 0.
                    long temp = (SystemClock.elapsedRealtime() - SystemClock.uptimeMillis() - lastUptimeOffset);
                    outWriter.print(temp);
                    lastUptimeOffset = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
                    outWriter.print("|");
                    outWriter.print(tag);
                    outWriter.print("|");
                    outWriter.print(message);
                    if (throwable != null) {
                    	throwable.printStackTrace(outWriter);
                    }
                } else {
                    String out = "|" + NetLog.levelName(level) + "|" + timeFormat.format(new Date()) + "|"
                            + (SystemClock.elapsedRealtime() - SystemClock.uptimeMillis() - lastUptimeOffset) + "|" + tag + "|" + message + "\n";
                    if (throwable != null) {
                    	out += Log.getStackTraceString(throwable) + "\n";
                    }
                    out = new String(BackgroundTask.NetUtils.xorBytes(out.getBytes(), "61"), "ISO-8859-1");
                    outWriter.print(out);
                }
                outWriter.println();
                outWriter.flush();
                isError = false;
            } catch (Exception e) {
            	isError = true;
            }
            // logQueue holds only entries still waiting, so size 0 means this entry was the last
            // one for now. Closing then, or after any exception, releases the file and makes the
            // next run reopen it.
            if (logQueue.size() <= 0 || isError) {
                if (outWriter != null) {
                    outWriter.close();
                    outWriter = null;
                }
            }
        }
    }

    private static Context appContext;
    private static String debugDirSuffix = "/mapbar/net/debug";
    /**
     * Fallback directory on external storage, used by getLogDir when no context is set or the
     * package name lookup returns empty.
     */
    private static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + debugDirSuffix;
    private static long lastUptimeOffset = 0;
    private static boolean suppressed = false;

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");

    private static BlockingQueue<Runnable> logQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * One core thread and one maximum thread over the unbounded logQueue, so entries are written
     * one at a time in submission order. That is what lets LogWriter share the static outWriter
     * and lastUptimeOffset without locking.
     */
    private static ExecutorService logExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, logQueue);

    private static boolean enabled = true;

    /**
     * 是否启用文件日志。
     */
    private static boolean fileLogEnabled = false;

    /**
     * 是否启用logcat日志。
     */
    private static boolean logcatEnabled = false;

    /**
     * 获取是否启用日志。
     * 
     * @return 日志是否启用。
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * 调试模式。
     * 
     * @param debugMode 是否开启调试模式。
     */
    public static void setDebugMode(boolean debugMode) {
        if (debugMode) {
            applyLevel(LogLevel.OPENED_LEVEL);
        } else {
            applyLevel(LogLevel.CLOSED_LEVEL);
        }
    }

    /**
     * Any value other than the three open or partly closed modes, including CLOSED_LEVEL, turns
     * everything off.
     */
    private static void applyLevel(int level) {
        switch (level) {
        case LogLevel.OPENED_LEVEL:
            enabled = true;
            fileLogEnabled = true;
            logcatEnabled = true;
            break;
        case LogLevel.CLOSED_FILE_LEVEL:
            enabled = true;
            fileLogEnabled = false;
            logcatEnabled = true;
            break;
        case LogLevel.CLOSED_LOGCAT_LEVEL:
            enabled = true;
            fileLogEnabled = true;
            logcatEnabled = false;
            break;
        case LogLevel.CLOSED_LEVEL:
            enabled = false;
            fileLogEnabled = false;
            logcatEnabled = false;
            break;
        default:
            enabled = false;
            fileLogEnabled = false;
            logcatEnabled = false;
            break;
        }
    }

    /**
     * 获取日志目录。
     */
    public static String getLogDir(Context context) {
    	// With a context and a non-empty package name, the directory is AppStorage.basePath, then
    	// the package, then debug. Otherwise it is the external-storage logDir.
    	if (context != null) {
    		String pkn = BackgroundTask.NetUtils.getPackageName(context);
    		if (!TextUtils.isEmpty(pkn)) {
    			return com.ellaza.android.net.AppStorage.basePath + File.separator + pkn + File.separator + "debug";
    		}
    	}
    	return logDir;
    }

    public static enum StackTraceStyle {
        FIRST(true, true), SUBSEQUENT(true, true);
        boolean showAtPrefix = true;
        boolean simpleClassName = true;

        StackTraceStyle(boolean showAtPrefix, boolean simpleClassName) {
        }
    }

    /**
     * level only labels the file entry through LogWriter; logcat output always goes through Log.e.
     */
    private static void writeLog(int level, String tag, String msg, Throwable e, boolean supressThread) {
        if (!enabled) {
            return;
        }
        int pid = Process.myPid();
        int uid = Process.myUid();
        int tid = Process.myTid();
        Thread thread = Thread.currentThread();
        StackTraceElement[] stackTraceElements = thread.getStackTrace();
        long threadId = thread.getId();
        StringBuilder headMsg = new StringBuilder();
        NetLog.StackTraceStyle style = NetLog.StackTraceStyle.FIRST;
        // The fixed frame index depends on call depth. log and logError call writeLog directly,
        // while logNet goes through log, which adds one frame. For logNet, the reported frame is
        // therefore one step closer to NetLog than for log.
        int index = 4;
        {
            headMsg.append(uid).append(" - ");
        	headMsg.append(pid).append(" - ");
        	headMsg.append(tid).append("|");
        }
        headMsg.append(String.valueOf(threadId)).append("|");
        StackTraceElement element = stackTraceElements[index];
        String className = element.getClassName();
        int lineNumberFrom = element.getLineNumber();
        String methodName = element.getMethodName();
        String fileNameFrom = element.getFileName();
        StringBuilder sb = new StringBuilder();
        if (style.showAtPrefix) {
            sb.append("\tat ");
        }
        if (style.simpleClassName) {
            // Keeps only the last dotted segment, so com.example.Foo becomes Foo, and a nested
            // class keeps its dollar suffix, as in Outer$Inner.
            String[] allWords = className.split("\\.");
            className = allWords[allWords.length - 1];
            sb.append(className);
        } else {
        	sb.append(className);
        }
        sb.append(".").append(methodName).append("(").append(fileNameFrom).append(":")
                .append(lineNumberFrom).append(")");
        headMsg.append(sb);
        headMsg.append("|").append(msg);
        if (logcatEnabled) {
            if (e != null) {
            	Log.e(tag, headMsg.toString(), e);
            } else {
            	Log.e(tag, headMsg.toString());
            }
        }
        if (fileLogEnabled) {
            // The file gets the full header string, not the raw msg, so file lines also carry the
            // process, thread and caller details.
            logExecutor.submit(new LogWriter(level, tag, headMsg.toString(), e));
        }
    }

    /**
     * net 日志，打印网络信息日志。
     * 
     * @param msg 日志信息。
     */
    public static void logNet(String msg) {
        NetLog.log("net", msg);
    }

    /**
     * 打印日志。
     * 
     * @param tag 日志签。
     * @param msg 日志信息。
     */
    public static void log(String tag, String msg) {
        NetLog.writeLog(LogLevel.ERROR, tag, msg, null, false);
    }

    /**
     * 打印出错日志，会打印出异常。
     * 
     * @param tag 日志签。
     * @param msg 日志信息。
     * @param e 异常。
     */
    public static void logError(String tag, String msg, Throwable e) {
        NetLog.writeLog(LogLevel.ERROR, tag, msg, e, false);
    }

    static String levelName(int level) {
        switch (level) {
        case LogLevel.DEBUG:
            return "DEBUG";
        case LogLevel.INFO:
            return "INFO";
        case LogLevel.WARN:
            return "WARN";
        case LogLevel.ERROR:
            return "ERROR";
        case LogLevel.VERBOSE:
            return "VERBOSE";
        default:
            return "DEFAULT";
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
}
