/*
 * Supplies one shared handwriting recognizer through static state. The first call to
 * getHandWritingRecognizer runs initEngine, which initialises the engine through the
 * SimpleRecognizer singleton. It then sets the language, makes sure a folder on external storage
 * exists, loads user words from a userdata path inside it and caps candidates at 100. If that
 * throws, a Toast reports the error and the getter builds a recognizer directly with the same
 * settings. The constructor does nothing.
 */
package com.meldeza.android.welink.control.input;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.handwriting.HandWritingRecognizer;
import com.ellaza.handwriting.SimpleRecognizer;
import com.meldeza.android.welink.control.input.util.LogManager;

import java.io.File;

public class HandWritingRecognizerController {
    private static HandWritingRecognizer mHandWritingRecognizer = null;

    /**
     * Set after the first initEngine attempt whatever its outcome, so engine initialisation is
     * tried once per process.
     */
    private static boolean isInit = false;


    public HandWritingRecognizerController(Context mContext, EditText mEditText) {
    }


    /**
     * Returns true only when every step finished; an exception at any step is logged and shown as
     * a Toast, and false is returned.
     */
    private static boolean initEngine(Context mContext) {
        boolean flage = false;
        try {
            SimpleRecognizer.getInstance().init(mContext);
            mHandWritingRecognizer = SimpleRecognizer.getInstance().getRecognoizer();
            if (LogManager.isLoggable()) {
                // Logs whether the recognizer came back null.
                LogManager.e("initEngine() ---> context = [" + (mHandWritingRecognizer == null) + "]");
            }
            // If the singleton returned no recognizer, this call throws and the catch block
            // reports the failure.
            mHandWritingRecognizer.setLanguage(0x8000010F);
            String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mapbar";
            File dir = new File(sdpath);
            if (!dir.exists()) {
                // mkdir creates only this last folder level.
                dir.mkdir();
            }
            sdpath = sdpath + File.separator + "userdata";
            mHandWritingRecognizer.loadUserWord(sdpath);
            File f = new File(sdpath);
            // Whether the user word file exists is only printed; loading has already been
            // attempted either way.
            boolean res = f.exists();
            System.out.println("1用户自定义文件：" + res);

            mHandWritingRecognizer.setMaxCandidateNumber(100);
            flage = true;
        } catch (Exception e) {
            if (LogManager.isLoggable()) {
                LogManager.e("initEngine() ---> e = [" + e.toString() + "]");
            }
            Toast.makeText(mContext, "输入法初始化错误，错误码0", Toast.LENGTH_LONG).show();
        }
        return flage;
    }

    public static HandWritingRecognizer getHandWritingRecognizer(Context mContext) {
        if (!isInit) {
            // The boolean result is ignored; the null check below decides whether a fallback is
            // needed.
            initEngine(mContext);
            isInit = true;
        }
        // Fallback when initEngine failed or left the field null: a recognizer is built directly
        // and given the same language, user word path and candidate limit.
        if (mHandWritingRecognizer == null) {
            mHandWritingRecognizer = new HandWritingRecognizer();
            mHandWritingRecognizer.setLanguage(0x8000010F);
            String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mapbar";
            File dir = new File(sdpath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            sdpath = sdpath + File.separator + "userdata";
            mHandWritingRecognizer.loadUserWord(sdpath);
            mHandWritingRecognizer.setMaxCandidateNumber(100);

        }
        return mHandWritingRecognizer;
    }

    public static boolean initCurrectCity(Point mpoint) {
        // Returns true for any non-null point; the point's coordinates are not examined.
        return mpoint != null;
    }


}
