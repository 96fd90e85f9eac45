/*
 * Collects static helpers used across the launcher. They start other apps by package, URI or dial
 * intent and record each launch through StatisticsManager. They query ActivityManager for running
 * services and tasks, append time-stamped text, PCM and AMR data to files under the external
 * storage Test directory, convert between short and byte sample arrays, and build a device
 * identifier. Most methods stand alone and share only the static thread pools and path fields. The
 * PCM capture methods need an order: startSavePCM must run before savePCM and startSavePCM2, and
 * writeWXTxtToFile feeds the shared logs queue that the single-thread worker r drains.
 */
package com.ellaza.meldeza.launcher.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AmrInputStream;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.constants.GlobalConfig;
import com.ellaza.meldeza.launcher.models.bean.PhoneContact;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.contact.AitalkPhoneContactSearchResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.vidageek.mirror.dsl.Mirror;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序工具类
 *
 */
public class AppUtils {
    /**
     * Runs the background writes of both writeFile methods and the deletion in deleteFiles off the
     * caller's thread; a cached pool may run tasks at the same time, so two writes to one file are
     * not guaranteed to land in submission order.
     */
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Pending lines for writeWXTxtToFile; the list is synchronized because callers add at the end
     * while the worker thread removes index 0.
     */
    private static List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Single worker thread for r, so queued lines are removed and appended strictly in the order
     * they were added.
     */
    private static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Set to true by the first writeWXTxtToFile call; r loops while it is true, and no code here
     * sets it back to false.
     */
    private static boolean runnable;
    /**
     * Worker loop that calls the no-argument writeToFile over and over; each call writes at most
     * one queued line and returns at once when the queue is empty.
     */
    static Runnable r = new Runnable() {

        @Override
        public void run() {
            while (runnable) {
                writeToFile();
            }
        }
    };

    /**
     * 启动本地的应用程序
     *
     * @param context
     * @param packagename
     */
    public static void startApp4PackageName(final Context context, final String packagename) {
        // Asks PackageManager for the package's launcher intent and starts it; any exception while
        // resolving or starting is swallowed, so the caller gets no sign of failure.
        try {
            Intent intent = new Intent();
            PackageManager packageManager = context.getPackageManager();
            Intent intent2 = packageManager.getLaunchIntentForPackage(packagename);
            context.startActivity(intent2);
        } catch (Exception e) {

        }
    }

    /**
     * 启动电话
     *
     * @param context
     */
    public static void startCallPhone(Context context) {
        // An empty tel: URI opens the dialer with no number filled in; NEW_TASK is needed because
        // the context may not be an Activity.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 启动本地的应用程序
     *
     * @param context
     * @param packagename
     * @param uri         启动的程序路径
     * @return
     */
    public static boolean startApp4Uri(final Context context, final String packagename, String uri) {
        // Builds a VIEW intent from the uri text; on success the launch is reported through
        // setMapbarMobStat and true is returned, while any exception, such as no activity handling
        // the URI, is printed and gives false.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // For this one package name the intent is pinned to an explicit activity, so the URI
            // goes to that component instead of being resolved by the system.
            if ("com.ellaza.android.carnavi".equals(packagename)) {
                intent.setComponent(new ComponentName("com.ellaza.android.carnavi", "com.ellaza.android.carnavi.activity.OutCallActivity"));
            }
            context.startActivity(intent);
            AppUtils.setMapbarMobStat(context, packagename);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 启动本地的应用程序,带参数
     *
     * @param context
     * @param packagename
     * @param uri         启动的程序路径
     * @return
     */
    public static boolean startAppUriAndExtra(final Context context, final String packagename, String uri, int i) {
        // Same flow as startApp4Uri, plus an int extra under the key index.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Zero means no index: the extra is added only for non-zero values, so i = 0 and a
            // missing extra look the same to the receiver.
            if (i != 0) {
                intent.putExtra("index", i);
            }
            if ("com.ellaza.android.carnavi".equals(packagename)) {
                intent.setComponent(new ComponentName("com.ellaza.android.carnavi", "com.ellaza.android.carnavi.activity.OutCallActivity"));
            }
            context.startActivity(intent);
            AppUtils.setMapbarMobStat(context, packagename);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 应用商店启动
     *
     * @param context
     * @param packagename
     */
    public static void startAppStore(Context context, String packagename) {
        try {
            // Starts whatever handles the meldeza.appstore: scheme and passes the target package
            // as the package_name extra; the launch is recorded only if startActivity did not
            // throw.
            Intent intentAppStore = new Intent(Intent.ACTION_VIEW, Uri.parse("meldeza.appstore:"));
            intentAppStore.putExtra("package_name", packagename);
            context.startActivity(intentAppStore);
            AppUtils.setMapbarMobStat(context, packagename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录打开的应用
     *
     * @param context
     * @param packagename
     */
    public static void setMapbarMobStat(Context context, String packagename) {


        // Looks up the package's user-visible label and reports it to StatisticsManager as an
        // app-open event; a null package or context returns without reporting.
        if (packagename == null || context == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();

        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // in which case nothing is reported.
            ApplicationInfo appinfo = pm.getApplicationInfo(packagename, 0);
            String sname = (String) pm.getApplicationLabel(appinfo);
            StatisticsManager.getInstance().onEvent_Aitalk_OpenApp(context, sname);

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * 判断应用是否已经安装
     *
     * @param context     上下文对象 Context
     * @param packageName 应用程序包名
     * @return true | false
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Presence is judged by whether getPackageInfo throws NameNotFoundException, which maps to
        // false; the GET_ACTIVITIES flag only fills in parts of a result that is never read.
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 激活应用程序
     *
     * @param context
     */
    @SuppressLint("NewApi")
    public static void moveTaskToFront(Context context, String packageName) {
        // Scans up to 20 running tasks and brings forward every task whose top activity belongs to
        // packageName; MOVE_TASK_WITH_HOME puts the home screen behind that task.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo rt : runningTasks) {
            if (rt.topActivity.getPackageName().equals(packageName)) {
                activityManager.moveTaskToFront(rt.id, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        }
    }

    /**
     * 判断服务是否开启
     *
     * @return
     */
    public static boolean isRunningService(String name, Context context) {
        // Compares name with the fully qualified class name of each running service, with no cap
        // on the list size; a simple name such as MyService never matches com.x.MyService.
        ActivityManager myManager = null;
        myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断服务是否开启（最多检查100个运行中的服务）
     *
     * @param context
     * @param className 服务类名
     * @return
     */
    public static boolean isServiceRunning(Context context, String className) {
        // Same test as isRunningService, but only over the first 100 services the system returns,
        // so a service beyond that count reads as not running.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        boolean isRunning = false;
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 防护罩 用于某些log信息
     *
     * @param context1
     * @param context
     */
    public static void writeTxtToFile(String context1, String context) {
        // Debug logging gate: nothing is written unless GlobalConfig.LOG_OUTPUT is on. The first
        // argument becomes the file name under Test/Launcher and the second the text, because they
        // are passed on as destName and context1.
        if (!GlobalConfig.LOG_OUTPUT) {
            return;
        }
        writeToFile(context1, context);
    }

    /**
     * Queues the text and submits r only on the first call; later calls just add to logs, which
     * the running worker drains. context1 is ignored, and every line goes to sender.txt.
     */
    public static void writeWXTxtToFile(String context1, String context) {
        logs.add(context);
        if (!runnable) {
            runnable = true;
            singleThreadPool.execute(r);
        }
    }

    /**
     * Takes the oldest queued line, stamps it and appends it to Test/Launcher/sender.txt; each
     * call handles one line at most.
     */
    private static void writeToFile() {
        if (logs.size() == 0) {
            return;
        }
        String context = logs.remove(0);
        String fileRoot = Environment.getExternalStorageDirectory().toString() + "/Test/Launcher/" + "sender" + ".txt";
        // hh is the 12-hour clock with no AM/PM marker, so 01:00 and 13:00 both print with hour
        // 01.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss.SSS");
        String date = sDateFormat.format(new java.util.Date());
        // A line is the time stamp, a tab, the text, then CRLF.
        String info = date + "\t" + context + "\r\n";

        try {
            File file = new File(fileRoot);
            // Missing parent directories and the file are created first; an existing file is kept
            // and appended to.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // rwd mode writes content through to storage on each write, and seeking to the current
            // length turns the write into an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(info.getBytes());
            raf.close();
        } catch (Exception e) {

        }
    }

    @SuppressLint("SimpleDateFormat")
    private static void writeToFile(String destName, String context1) {
        if (!GlobalConfig.LOG_OUTPUT) {
            return;
        }

        String fileRoot = Environment.getExternalStorageDirectory().toString() + "/Test/Launcher/" + destName + ".txt";

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss.SSS");
        String date = sDateFormat.format(new java.util.Date());
        // No separator is placed between the time stamp and the text, so a caller wanting a gap
        // must start context1 with one.
        String info = date + context1 + "\r\n";

        try {
            File file = new File(fileRoot);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(info.getBytes());
            raf.close();
        } catch (Exception e) {

        }
    }

    @SuppressLint("SimpleDateFormat")
    public static void writeToFile2(String destName, String context1) {

        // Same append as the private two-argument writeToFile but without the LOG_OUTPUT check, so
        // it writes whatever that flag says.
        String fileRoot = Environment.getExternalStorageDirectory().toString() + "/Test/Launcher/" + destName + ".txt";
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss.SSS");
        String date = sDateFormat.format(new java.util.Date());
        String info = date + context1 + "\r\n";

        try {
            File file = new File(fileRoot);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(info.getBytes());
            raf.close();
        } catch (Exception e) {

        }
    }

    /**
     * 在String[]中 随机返回一个元素
     *
     * @param texts
     * @return
     */
    public static String getRandomData(String[] texts) {
        // Math.random() lies in [0,1), so the index runs from 0 to length-1; with 3 texts a draw
        // of 0.9 gives index 2. An empty array throws ArrayIndexOutOfBoundsException.
        return texts[(int) (Math.random() * texts.length)];
    }

    /**
     * Writes raw bytes to Test/Launcher/<name>.txt on the cached pool when LOG_OUTPUT is on. The
     * call returns before the write happens, and the task holds a reference to data rather than a
     * copy, so the caller should not change the array afterwards.
     */
    public static void writeFile(final byte[] data, final String name, final boolean append) {
        if (!GlobalConfig.LOG_OUTPUT) {
            return;
        }
        cachedThreadPool.execute(new Runnable() {
            public void run() {
                RandomAccessFile raf = null;
                try {
                    String path = Environment.getExternalStorageDirectory().toString() + "/Test/Launcher/" + name + ".txt";
                    File file = new File(path);
                    // With append false, an existing file is truncated by deleting and recreating
                    // it; with append true, or for a new file, the seek to the length adds at the
                    // end. Parent directories are not created here, so a missing Test/Launcher
                    // makes createNewFile throw and the data is dropped in the catch.
                    if (file.exists()) {
                        if (!append) {
                            file.delete();
                            file.createNewFile();
                        }
                    } else {
                        file.createNewFile();
                    }
                    // If the file is not writable, the data is skipped without any error.
                    if (file.canWrite()) {
                        raf = new RandomAccessFile(file, "rw");
                        raf.seek(raf.length());
                        raf.write(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 转换获取的通话记录       电话号  、 只有名字或返回的名字和手机机号一样   等特殊情况
     *
     * @param aitalkPhoneContactSearchResult
     * @return
     */
    public static List<PhoneContact> getCallContacts(AitalkPhoneContactSearchResult aitalkPhoneContactSearchResult) {
        // Copies each search hit into a new PhoneContact holding only the name and phone, and
        // keeps only those with a non-empty phone, so a hit with only a name is dropped. A null or
        // empty data list gives an empty list.
        List<PhoneContact> list = new ArrayList<PhoneContact>();
        List<PhoneContact> datas = aitalkPhoneContactSearchResult.getData();
        if (datas != null && datas.size() > 0) {
            list.clear();
            for (int i = 0; i < datas.size(); i++) {
                PhoneContact vr = datas.get(i);
                PhoneContact c = new PhoneContact();
                if (!TextUtils.isEmpty(vr.getName())) {
                    String name = vr.getName();
                    if (!TextUtils.isEmpty(name)) {
                        c.setName(name);
                    }
                }
                if (!TextUtils.isEmpty(vr.getPhone())) {
                    String phone = vr.getPhone();
                    if (!TextUtils.isEmpty(phone)) {
                        c.setPhone(phone);
                    }
                }
                if (!TextUtils.isEmpty(c.getPhone())) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    /**
     * 将List<>转换为JSONArray
     *
     * @param list
     * @return
     */
    public static JSONArray getJSONArrayByList(List<?> list) {
        // Each element's toString() must be JSON object text; an element that fails to parse is
        // printed and skipped, so the array can be shorter than the list. Null or empty input
        // gives an empty array.
        JSONArray jArray = new JSONArray();
        if (null == list || list.isEmpty()) return jArray;
        for (Object obj : list) {
            try {
                jArray.put(new JSONObject(obj.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jArray;
    }

    /**
     * Keeps only ASCII digits by joining every run of 0-9: "(010) 123-45" becomes "01012345". A
     * null input throws from matcher.
     */
    public static String filterPhoneNumber(String numString) {
        Pattern continuousNumberPattern = Pattern.compile("[0-9]+");
        Matcher m = continuousNumberPattern.matcher(numString);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            sb.append(m.group());
        }
        return sb.toString();
    }

    /**
     * 获取assets文件内包含汉字的文本
     *
     * @param context
     * @param assetsName
     * @return json string
     */
    public static String getFile(Context context, String assetsName) {
        // available() is taken as the full asset length, and a single read call fills the buffer.
        // Decoding as UTF-8 keeps Chinese text intact, and any failure to open or read returns
        // null.
        String jsonString = null;
        try {
            InputStream is = context.getResources().getAssets().open(assetsName);
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            jsonString = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonString;
    }


    /**
     * Big-endian split: each short becomes its high byte and then its low byte, so the output is
     * twice as long. 0x1234 gives 0x12, 0x34, and -1 gives 0xFF, 0xFF.
     */
    public static byte[] toByteArray(short[] data) {
        byte[] buffer = new byte[data.length << 1];
        for (int i = 0; i < data.length; i++) {
            int m = i << 1;
            buffer[m] = (byte) (data[i] >> 8);
            buffer[m + 1] = (byte) (data[i] >> 0);
        }
        return buffer;
    }

    /**
     * Inverse of toByteArray, reading each pair high byte first. For an odd-length array the last
     * byte is dropped, because length >> 1 rounds down.
     */
    public static short[] toShortArray(byte[] data) {
        short[] buffer = new short[data.length >> 1];
        for (int i = 0; i < buffer.length; i++) {
            int m = i << 1;
            // The low byte is masked with 0xff to stop sign extension: bytes 0x12, 0x80 give
            // 0x1280, but without the mask the OR would give 0xFF80.
            buffer[i] = (short) ((data[m] << 8) | (0xff & data[m + 1]));
        }
        return buffer;
    }

    /**
     * Path and time-stamp name of the first PCM capture file; startSavePCM sets them, savePCM
     * reads the path and startSavePCM2 reads the name.
     */
    static String strFilePath;
    /**
     * Path and name of the second capture file, set by startSavePCM2 and read by savePCM2.
     */
    static String strFilePath2;
    static String fileName;
    static String fileName2;

    /**
     * When Configs.isSavePcm is on, starts a new capture file under Test/PcmdData named after the
     * current second.
     */
    public static void startSavePCM() {
        if (!Configs.isSavePcm) {
            return;
        }
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
        fileName = sDateFormat.format(new java.util.Date());
        strFilePath = Environment.getExternalStorageDirectory().toString() + "/Test/PcmdData/" + fileName + ".pcm";

        File file = new File(strFilePath);
        try {
            // A file already made in the same second is emptied by deleting and recreating it.
            if (file.exists()) {
                file.delete();
                file.createNewFile();

            } else {
                // mkdir creates only the last directory level, so this branch works only if the
                // Test directory already exists.
                String tempStr = file.getParent().toString();
                File dir = new File(tempStr);
                dir.mkdir();
                file.createNewFile();
            }
        } catch (Exception e) {
            //记录日志
            LogManager.e(e.getMessage().toString());
        }
    }

    /**
     * Appends data to the file chosen by the last startSavePCM and must follow it, because new
     * File throws on a null strFilePath. A missing file is recreated first, and null data stops
     * after that.
     */
    public static void savePCM(byte[] data) {
        if (!Configs.isSavePcm) {
            return;
        }
        RandomAccessFile raf = null;
        File file = new File(strFilePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            if (data == null) {
                return;
            }

            if (file.canWrite()) {
                raf = new RandomAccessFile(file, "rw");
                // The file is reopened and the write placed at its end on every call, so
                // successive buffers pile up in arrival order.
                raf.seek(raf.length());

                raf.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Names the second file after the first with the suffix _1, so a capture pair shares one time
     * stamp; called before startSavePCM, the name becomes null_1 through string concatenation.
     */
    public static void startSavePCM2() {
        if (!Configs.isSavePcm) {
            return;
        }
        fileName2 = fileName + "_1";
        strFilePath2 = Environment.getExternalStorageDirectory().toString() + "/Test/PcmdData/" + fileName2 + ".pcm";

        File file = new File(strFilePath2);
        try {
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            } else {
                String tempStr = file.getParent().toString();
                File dir = new File(tempStr);
                dir.mkdir();
                file.createNewFile();
            }
        } catch (Exception e) {
            LogManager.e(e.getMessage().toString());
        }
    }

    /**
     * Same append as savePCM, into the file set by startSavePCM2.
     */
    public static void savePCM2(byte[] data) {
        if (!Configs.isSavePcm) {
            return;
        }
        RandomAccessFile raf = null;
        File file = new File(strFilePath2);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            if (data == null) {
                return;
            }

            if (file.canWrite()) {
                raf = new RandomAccessFile(file, "rw");
                raf.seek(raf.length());

                raf.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Only builds a path: the PcmData directory is created if missing (one level only), but the
     * .raw file is not, and two calls in the same second return the same path.
     */
    public static String getAudioTempFilePath() {
        String fileRoot = Environment.getExternalStorageDirectory().toString() + "/Test/Launcher/PcmData";
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String date = sDateFormat.format(new java.util.Date());
        File fileDir = new File(fileRoot);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        return fileRoot + "/" + date + ".raw";

    }

    /**
     * 获取UUID
     *
     * @return
     */
    public static String getUUID() {
        // Derives an id from the device id, the SIM serial and ANDROID_ID. The ANDROID_ID hash
        // fills the high 64 bits, and the device-id hash shifted left 32 and ORed with the SIM
        // hash fills the low 64. Removing the dashes leaves 32 hex characters, and any failure,
        // such as a missing permission or no application instance, returns an empty string.
        String uniqueId = "";
        try {
            Context context = MainApplication.getInstance();
            if (context != null) {
                final TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                final String tmDevice, tmSerial, androidId;
                // Prefixing "" turns a null value into the text null, so hashCode never runs on
                // null.
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
                androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

                if (deviceUuid.toString() != null) {
                    uniqueId = deviceUuid.toString().replace("-", "");
                }
            }
        } catch (Exception e) {
        }

        return uniqueId;
    }

    /**
     * Returns a two-element list with the adapter address at index 0 and the adapter name at index
     * 1, each an empty string when unavailable. Both are read by reflection through the Mirror
     * library from the adapter's internal mService object.
     */
    public static ArrayList getBlueToothAddress() {
        ArrayList info = new ArrayList();
        Object mService = null;
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

        String mAddress = "";
        String mName = "";

        try {
            // 通过反射取得蓝牙适配器内部的mService对象
            mService = new Mirror().on(mAdapter)
                    .get().field("mService");
            // With no inner service, both slots are filled empty and returned early, so the list
            // always has exactly two entries.
            if (mService == null) {
                info.add(0, "");
                info.add(1, "");
                return info;
            }
        } catch (Exception e) {
            info.add(0, "");
            info.add(1, "");
            return info;
        }

        // Address and name are read in separate try blocks, so a failure on one still lets the
        // other be returned.
        try {
            mAddress = (String) new Mirror().on(mService).invoke()
                    .method("getAddress").withoutArgs();

            if (TextUtils.isEmpty(mAddress)) {
                info.add(0, "");
            } else {
                info.add(0, mAddress);
            }

        } catch (Exception e) {
            info.add(0, "");
        }

        try {
            mName = (String) new Mirror().on(mService).invoke()
                    .method("getName").withoutArgs();

            if (TextUtils.isEmpty(mName)) {
                info.add(1, "");
            } else {
                info.add(1, mName);
            }

        } catch (Exception e) {
            info.add(1, "");
        }

        return info;
    }

    /**
     * 根据机器获取相应的wakeup word
     *
     * @return
     */
    public static String getWakeUpWord() {
        // Picks one of two fixed wake-up words according to GlobalConfig.isIsEBO().
        String wakeUpWord;
        if (GlobalConfig.isIsEBO()) {
            wakeUpWord = "捷达";
        } else {
            wakeUpWord = "大众";
        }

        return wakeUpWord;
    }

    /**
     * Writes the samples to recordpath1 on the cached pool when LOG_OUTPUT is on. The task keeps a
     * reference to data, so the array must not change until the write is done.
     */
    public static void writeFile(final short[] data, final boolean append) {
        if (!GlobalConfig.LOG_OUTPUT) {
            return;
        }
        cachedThreadPool.execute(new Runnable() {
            public void run() {
                RandomAccessFile raf = null;
                try {

                    byte[] buffer = new byte[data.length << 1];


                    for (int i = 0; i < data.length; i++) {
                        int m = i << 1;
                        // Bytes are little-endian, low byte first, which is the opposite order
                        // from toByteArray: 0x1234 is written as 0x34, 0x12.
                        buffer[m] = (byte) (data[i]);
                        buffer[m + 1] = (byte) (data[i] >> 8);
                    }
                    File file = new File(recordpath1);
                    if (file.exists()) {
                        if (!append) {
                            file.delete();
                            file.createNewFile();
                        }
                    } else {
                        file.createNewFile();
                    }
                    if (file.canWrite()) {
                        raf = new RandomAccessFile(file, "rw");
                        raf.seek(raf.length());
                        raf.write(buffer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Target file of the short[] writeFile and of deleteFiles.
     */
    public static String recordpath1 = Environment.getExternalStorageDirectory().toString() + "/Test/record.pcm";

    public enum RecordType {
        carRecording, phoneRecording
    }

    /**
     * Synchronous byte writer: runs on the caller's thread, ignores LOG_OUTPUT and writes to any
     * given path, with append false starting the file over.
     */
    public static void writePcm2File(byte[] data, String filepath,
                                     boolean append) {
        RandomAccessFile raf = null;
        try {
            File file = new File(filepath);
            if (file.exists()) {
                if (!append) {
                    file.delete();
                    file.createNewFile();
                }
            } else {
                file.createNewFile();
            }
            if (file.canWrite()) {
                raf = new RandomAccessFile(file, "rw");
                raf.seek(raf.length());
                raf.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Removes recordpath1 on the cached pool; a plain file is deleted directly, while for a
     * directory the listed entries are deleted before the directory itself.
     */
    public static void deleteFiles() {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File f = new File(AppUtils.recordpath1);
                if (!f.isDirectory()) {
                    f.delete();
                } else if (f.isDirectory()) { // 判断是否是目录
                    String delFile[] = f.list();
                    for (int i = 0; i < delFile.length; i++) {
                        File f2 = new File(AppUtils.recordpath1
                                + "\\" + delFile[i]);

                        if (!f2.isDirectory()) {
                            f2.delete();
                        } else if (f2.isDirectory())
                            AppUtils.deleteFiles();
                    }
                    f.delete();
                }
            }
        });
    }

    /**
     * Fixed source file read by pcm2Amr.
     */
    private static String pcmpath = Environment.getExternalStorageDirectory().toString() + "/Test/sendRecord.pcm";

    /**
     * Encodes the PCM at pcmpath with AmrInputStream and writes the result to amrpath, overwriting
     * any existing file.
     */
    public static void pcm2Amr(String amrpath) {
        try {
            FileInputStream fis = new FileInputStream(pcmpath);
            AmrInputStream ais = new AmrInputStream(fis);
            OutputStream fos = new FileOutputStream(amrpath);
            byte[] buffer = new byte[4096];
            // The six-byte #!AMR\n header must come before the frames, because the encoder stream
            // supplies only encoded frames.
            fos.write('#');
            fos.write('!');
            fos.write('A');
            fos.write('M');
            fos.write('R');
            fos.write('\n');
            int len = -1;
            // Copies encoded blocks of up to 4096 bytes until read returns 0 or -1.
            while ((len = ais.read(buffer)) > 0) {     //开始转换
                fos.write(buffer, 0, len);
            }
            fos.close();
            ais.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens oldname for reading and newname for writing and hands both streams to SSRC with 16000
     * as the input rate and 8000 as the output rate.
     */
    public static void simpleDownSample(String oldname, String newname) {
        final File src = new File(oldname);
        final File dest = new File(newname);
        try {
            // The source is opened first, so a missing oldname ends in the FileNotFoundException
            // branch before newname is created.
            FileInputStream fin = new FileInputStream(src);
            FileOutputStream fout = new FileOutputStream(dest);

            int inputRate = 16000;
            int outputRate = 8000;
            SSRC ssrc = new SSRC(
                    fin,
                    fout,
                    inputRate,//此处 要保证是原pcm数据的采样率，否则重采样会出现噪音,杂音
                    outputRate,
                    2, 2,
                    1,
                    Integer.MAX_VALUE,
                    0.0,
                    0,
                    true);


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when Configs.isHuForeground is set and Configs.isOpenMIniMap is not; with the mini
     * map open the result is false even in the foreground.
     */
    public static boolean isCarLifeForeground() {
        if (!Configs.isHuForeground) {
            return false;
        } else {

            return !Configs.isOpenMIniMap;
        }

    }

    /**
     * 增加读取录音数据的函数
     */

    public static ArrayList<byte[]> readFormFile(String path) {
        // Reads the file in 10 KB blocks, each a new array, so the list holds separate buffers. A
        // short final read is not trimmed: a 25 KB file gives three arrays, the last holding 5 KB
        // of data and 5 KB of zeros. A missing file gives an empty list.
        ArrayList<byte[]> d = new ArrayList<byte[]>();
        final File file = new File(path);
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] buff = new byte[1024 * 10];
            Arrays.fill(buff, (byte) 0);
            while (fis.read(buff) != -1) {
                d.add(buff);
                buff = new byte[1024 * 10];
                Arrays.fill(buff, (byte) 0);
            }
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 判断当前的app是否位于栈顶
     *
     * @param context
     * @return
     */
    public static boolean isCurrTop(Context context) {

        // 当前应用程序的包名
        String currAppName = AppUtils.getPackageName(context);
        // A missing name on either side returns false, so a failed lookup never counts as being on
        // top.
        LogManager.e("isCurrTop:currAppName:" + currAppName);
        if (TextUtils.isEmpty(currAppName)) {
            return false;
        }

        String topAppName = AppUtils.getTopActivity(context);
        LogManager.e("isCurrTop:topAppName:" + topAppName);
        if (TextUtils.isEmpty(topAppName)) {
            return false;
        }
        // contains is used because getTopActivity returns ComponentName text in the form
        // ComponentInfo{package/class}, which holds the package as a substring.
        if (topAppName.trim().contains(currAppName.trim())) {
            LogManager.e("isCurrTop:true");
            return true;
        }

        return false;
    }

    /**
     * @return 包名
     * @Title: getPackageName
     * @Description: 返回app包名
     * @params  上下文
     */
    public static String getPackageName(Context context) {
        // Round-trips context.getPackageName() through PackageManager and returns null if the
        // lookup throws.
        String packageName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * 得到手机最上面的activity内容
     *
     * @param context 上下文
     */
    public static String getTopActivity(Context context) {
        // Returns the ComponentName text of the top activity in the most recent task, or null when
        // no task is returned. On newer Android releases getRunningTasks reports only the caller's
        // own tasks.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = mActivityManager.getRunningTasks(1);
        if (info != null && !info.isEmpty()) {
            return info.get(0).topActivity.toString();
        } else
            return null;
    }

    /**
     *
     * @Title: getSignTime
     * @Description: 获取日期 yyyy-MM-dd HH:mm:ss格式
     * @return
     * @return: String
     */
    public static String getSignTime() {

        // HH is the 24-hour clock, unlike the hh patterns used for the log and PCM file names, so
        // afternoon hours show as 13 to 23 here.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sDateFormat.format(new java.util.Date());
        return time;
    }


}
