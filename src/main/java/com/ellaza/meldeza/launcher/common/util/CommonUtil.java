package com.ellaza.meldeza.launcher.common.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.constants.GlobalConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Small helpers of the launcher: screen, network, phone, time texts, bitmaps and files. */
public final class CommonUtil {

    /** Network types of {@link #getNetWorkType(Context)}. */
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;

    private static final long DOUBLE_CLICK_MS = 500;
    private static long sLastClick;
    /** The server's today (yyyy-MM-dd) that {@link #formatDate(String, String)} counts from. */
    private static String sToday;

    private CommonUtil() {
    }

    private static Context app() {
        return MainApplication.getInstance();
    }

    // ------------------------------------------------------------ resources and screen

    public static String getString(int resId) {
        return app().getString(resId);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void closeSoftBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    /** While shown, the view takes every touch, so nothing below it can be clicked. */
    public static void setFrameLayoutNoClick(boolean noClick, View view) {
        if (view != null) {
            view.setClickable(noClick);
        }
    }

    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - sLastClick < DOUBLE_CLICK_MS;
        sLastClick = now;
        return fast;
    }

    // ------------------------------------------------------------ brightness and screen state

    /** The window's brightness 0..255; -1 follows the system again. */
    public static void changeAppBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(brightness, 1) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    public static int getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static boolean isAutoBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /** The lock screen is up. */
    public static boolean getKeyguardManagerFlag() {
        KeyguardManager km = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /** The screen is on. */
    public static boolean getPowerManagerFlag() {
        PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    // ------------------------------------------------------------ network, location, phone

    public static boolean isNetworkAvailable(Context context) {
        return getNetWorkType(context) != NET_NONE;
    }

    /** 1 Wi-Fi, 2 mobile data, 0 none. */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
    }

    public static boolean isLocationOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** A phone call is ringing or going on (false when the state cannot be read). */
    public static boolean isTelPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static void makeCall(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSettingsPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Brings the launcher's task to the front again (page = the page that asks). */
    public static void onAppToForeground(Context context, int page) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        LogManager.d("CommonUtil", "onAppToForeground from page " + page);
        context.startActivity(intent);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Broadcasts {"moduleName", "version":0, "command":{"method", "extData":{"state"}}} as COMMAND_DATA. */
    public static void sendCommandBroadCast(Context context, String action, String moduleName, String method,
            boolean state) {
        String command = "";
        try {
            JSONObject ext = new JSONObject();
            ext.put("state", state);
            JSONObject cmd = new JSONObject();
            cmd.put("method", method);
            cmd.put("extData", ext);
            JSONObject json = new JSONObject();
            json.put("moduleName", moduleName);
            json.put("version", 0);
            json.put("command", cmd);
            command = json.toString();
        } catch (Exception e) {
            LogManager.e("CommonUtil", "sendCommandBroadCast " + e);
        }
        Intent intent = new Intent(action);
        intent.putExtra("com.meldeza.extra.COMMAND_DATA", command);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    // ------------------------------------------------------------ versions, files

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The version code of an APK file, -1 when it is no APK. */
    @SuppressWarnings("deprecation")
    public static int getApkVersion(Context context, String path) {
        PackageInfo info = path == null ? null : context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? -1 : info.versionCode;
    }

    /** Free bytes on external storage. */
    public static long getAvailableSpack() {
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return fs.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static boolean verifyFileMD5(File file, String md5) {
        if (file == null || md5 == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return ByteUtil.printHexBinary(digest.digest()).equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            return false;
        }
    }

    /** An asset read as UTF-8 text (null when absent). */
    public static String getAIUIParams(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Appends a time-stamped line to /sdcard/Test/Launcher/log.txt while debug logs are on. */
    public static void writeTxtToFile(String text) {
        if (!GlobalConfig.LOG_OUTPUT) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "Test/Launcher");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter w = new FileWriter(new File(dir, "log.txt"), true)) {
            w.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + text + "\n");
        } catch (IOException e) {
            LogManager.e("CommonUtil", "writeTxtToFile " + e);
        }
    }

    // ------------------------------------------------------------ texts

    /** A spoken answer without the markup the speech service puts in ([n] tags, line breaks). */
    public static String getAnswerString(String answer) {
        if (answer == null) {
            return "";
        }
        return answer.replaceAll("\\[[^\\]]*\\]", "").replaceAll("\\s*[\\r\\n]+\\s*", "，").trim();
    }

    public static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Milliseconds as "mm:ss". */
    public static String formatTime(long millis) {
        long sec = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    /** Seconds as "m:ss". */
    public static String secondToTime(long seconds) {
        long s = Math.max(0, seconds);
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** Seconds as "HH:mm:ss" (or "mm:ss" under an hour). */
    public static String secToTime(int seconds) {
        int s = Math.max(0, seconds);
        if (s >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static boolean isNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 18 || hour < 6;
    }

    /** Minutes from the server time ("yyyy-MM-dd HH:mm:ss") to the next full hour; 0 when unreadable. */
    public static int correctTime(String serverDate) {
        Date date = parse(serverDate, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return 60 - c.get(Calendar.MINUTE);
    }

    /** Sets the day that {@link #formatDate(String, String)} calls today, from the server's date. */
    public static void setToday(String serverDate) {
        sToday = serverDate == null || serverDate.length() < 10 ? null : serverDate.substring(0, 10);
    }

    /**
     * The label of a forecast column: 昨天, 今天, 明天 or the weekday of {@code date} (yyyy-MM-dd),
     * counted from the server's today, else from the first forecast's day.
     */
    public static String formatDate(String firstForecastTime, String date) {
        String today = sToday;
        if (today == null && firstForecastTime != null && firstForecastTime.length() >= 10) {
            today = firstForecastTime.substring(0, 10);
        }
        Date d = parse(date, "yyyy-MM-dd");
        Date t = parse(today, "yyyy-MM-dd");
        if (d == null) {
            return date == null ? "" : date;
        }
        if (t != null) {
            long days = Math.round((d.getTime() - t.getTime()) / 86400000.0);
            if (days == -1) {
                return "昨天";
            } else if (days == 0) {
                return "今天";
            } else if (days == 1) {
                return "明天";
            }
        }
        String[] week = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return week[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** How long ago an update was: "N分钟前" under an hour, then hours and days. */
    public static String getUpdateTime(long millis) {
        long minutes = Math.max(0, (System.currentTimeMillis() - millis) / 60000);
        if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return minutes / (24 * 60) + "天前";
    }

    private static Date parse(String s, String pattern) {
        if (s == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public static float getMax(List<Float> values) {
        float max = -Float.MAX_VALUE;
        for (Float v : values) {
            max = Math.max(max, v);
        }
        return max;
    }

    public static float getMin(List<Float> values) {
        float min = Float.MAX_VALUE;
        for (Float v : values) {
            min = Math.min(min, v);
        }
        return min;
    }

    // ------------------------------------------------------------ bitmaps

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(app().getResources(),
                Bitmap.createScaledBitmap(bitmap, Math.max(1, w), Math.max(1, h), true));
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap bytes2Bitmap(byte[] data) {
        return data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
