/*
 * Wraps the input engines behind one lazily created instance: init() prepares the native
 * environment and license, then creates the pinyin engine and handwriting recognizer that
 * execLookupPY and SearchHandwriting use. Pinyin candidates and predictions come from static
 * decoder calls that reopen the asset dictionaries on each request, while SearchWord picks one of
 * four fixed sample strings.
 */
package com.meldeza.android.welink.control.input.think;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.ellaza.handwriting.HandWritingRecognizer;
import com.ellaza.mapdal.Auth;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NativeEnvParams;
import com.ellaza.mapdal.PinyinIme;
import com.meldeza.android.welink.control.input.HandWritingRecognizerController;
import com.meldeza.android.welink.control.input.util.LogManager;

import java.util.ArrayList;

public class ThinkController {

    private static ThinkController controller;

    private Context context;

    private PinyinIme pinyinIme;
    private HandWritingRecognizer mHandWritingRecognizer;
    private HandWritingRecognizer.RecognizeStrokeCollection mStrokes_change;

    private String[] mResult = new String[]{
            "2011淘宝网是亚太地区较大的网络零售、商圈，由阿里巴巴集团在2003年5月创立",
            "2012，淘宝网单日交易额峰值达到43.8亿元",
            "2013年3月15日，315晚会曝光，淘宝商家存在刷单等欺骗消费者现象。",
            "2014年3月29日，阿里巴巴集团CEO张勇为淘宝的未来明确了战略：社区化、内容化和本地生活化是三大方向。",
    };

    static {
        // Without the native library (e.g. on a JVM) the engine stand-ins are used.
        try {
            // The error is caught and printed to stderr, so a failed load does not stop the class
            // from initializing.
            System.loadLibrary("mapbar_pinyin");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("mapbar_pinyin: " + e.getMessage());
        }
    }

    private ThinkController(Context context) {
        this.context = context;
    }

    /**
     * Returns the single shared instance; only the first caller's context is stored, and later
     * arguments are ignored.
     */
    public static ThinkController getInstance(Context context) {
        if (controller == null) {
            controller = new ThinkController(context);
        }
        return controller;
    }

    /**
     * 初始化
     */
    public void init() {
        // Native setup runs on every call; the two engines are created only while still null, so
        // repeat calls keep the existing ones.
        initNivaEngine(context);
        initSearch();
        if (pinyinIme == null) {
            pinyinIme = new PinyinIme("res/pinyin_v2.dat");
        }
        if (mHandWritingRecognizer == null) {
            mHandWritingRecognizer = HandWritingRecognizerController.getHandWritingRecognizer(context);
        }
    }

    /**
     * 词联想（随机返回一条示例文本）
     */
    public String SearchWord(String keyword) {
        // v lies in [0, 10), so the cast gives 0 to 9 and % 4 yields an index from 0 to 3 inside
        // mResult; for example, v = 7.3 gives 7 and index 3.
        double v = Math.random() * 10;
        int i = ((int) v) % 4;
        return mResult[i];
    }

    /**
     * 手写联想
     */
    public String SearchHandwriting(ArrayList<Point> points) {
        // A fresh collection is built on each call and filled with each point's x, y in list
        // order; the recognizer is null until init() runs.
        mStrokes_change = new HandWritingRecognizer.RecognizeStrokeCollection();
        for (Point p : points) {
            mStrokes_change.add(p.x, p.y);
        }
        return mHandWritingRecognizer.recognize(mStrokes_change);
    }

    /**
     * 拼音联想
     */
    public String[] execLookupPY(String str) {
        if (LogManager.isLoggable()) {
            // lookupPyStr runs only for this log line; pinyinIme is null before init(), which
            // would throw here when logging is on.
            LogManager.e("execLookupPY() ---> pinyinIme.lookupPyStr(str) = [" + pinyinIme.lookupPyStr(str) + "]");
        }
        return searchb(str);
    }

    public String[] searchb(String str) {
        // Reopens the asset dictionaries on every call and calls resetSearch before searchAll;
        // only static calls and the stored context are used.
        com.ellaza.pinyin.PinyinIme.openDecoderFromAssets(context,
                "gpinyindict/dict_pinyin32.dat.png",
                "gpinyindict/user_pinyin.dat.png");

        com.ellaza.pinyin.PinyinIme.enableShmAsSzm(true);
        com.ellaza.pinyin.PinyinIme.resetSearch();


        return com.ellaza.pinyin.PinyinIme.searchAll(str);
    }

    public String[] startThinkPoi(String str) {
        if (LogManager.isLoggable()) {
            LogManager.e("startThinkPoi() ---> str = [" + str + "]");
        }
        com.ellaza.pinyin.PinyinIme.openDecoderFromAssets(context,
                "gpinyindict/dict_pinyin32.dat.png",
                "gpinyindict/user_pinyin.dat.png");
        return com.ellaza.pinyin.PinyinIme.getAllPredicts(str);
    }

    /**
     * 初始化SDK内核
     */
    public void initNivaEngine(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int density = dm.densityDpi;
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        String strDataPath = sdcardPath + "/mcarnavi/";
        NativeEnvParams params = new NativeEnvParams(
                strDataPath, // 存储数据目录的路径
                "mapbar_carnavi",
                density, // 屏幕密度
                "",
                null
        );
        params.packetLoc = 0;
        // 初始化本地环境
        NativeEnv.init(context, params);

        // 授权
        Auth auth = Auth.getInstance();
        // 启用授权类型（位掩码）
        auth.enable(7);

        // Any exception from license setup is printed and swallowed, so init() goes on to create
        // the engines.
        try {
            String appKey = "YOUR_APP_KEY";
            String packageName = "";
            auth.init(appKey, packageName);
            auth.reloadLicense("license.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNearBySearchRange() {
    }

    private void initSearch() {
    }
}
