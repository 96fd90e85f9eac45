package com.ellaza.meldeza.launcher.models.dao;

import android.content.Context;
import android.content.SharedPreferences;

/** The launcher's settings store (one SharedPreferences file); each value is saved at once. */
public class MyPreferenceManager {

    public static final String PREFS_NAME = "launcher_prefs";
    private static final String KEY_BRIGHTNESS_SHOW = "brightness_auto_adjust";
    /** True = interaction hints are not spoken (hint-voice mute mode). */
    private static final String KEY_HINT_VOICE_MODE = "hint_voice_mode";

    private static MyPreferenceManager sInstance;

    private final SharedPreferences mPrefs;

    private MyPreferenceManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized MyPreferenceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyPreferenceManager(context);
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void commitBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void commitInt(String key, int value) {
        mPrefs.edit().putInt(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void commitString(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void commitLong(String key, long value) {
        mPrefs.edit().putLong(key, value).commit();
    }

    public void removeKey(String key) {
        mPrefs.edit().remove(key).commit();
    }

    /** Brightness follows the car while linked. */
    public boolean getBrightnessShow() {
        return mPrefs.getBoolean(KEY_BRIGHTNESS_SHOW, false);
    }

    public void setBrightnessShow(boolean show) {
        commitBoolean(KEY_BRIGHTNESS_SHOW, show);
    }

    public boolean getHintVoiceMode() {
        return mPrefs.getBoolean(KEY_HINT_VOICE_MODE, false);
    }

    public void setHintVoiceMode(boolean mute) {
        commitBoolean(KEY_HINT_VOICE_MODE, mute);
    }
}
