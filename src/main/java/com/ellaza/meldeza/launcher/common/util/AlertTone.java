package com.ellaza.meldeza.launcher.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/** The short alert tone played instead of reading a message aloud (do-not-disturb, muted chats). */
public class AlertTone {
    private static final int DURATION_MS = 200;
    private ToneGenerator mToneGenerator;

    public AlertTone(Context context) {
    }

    public void notificationV2() {
        try {
            if (mToneGenerator == null) {
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, DURATION_MS);
        } catch (RuntimeException e) {
            LogManager.e("AlertTone", "no alert tone: " + e);
        }
    }

    public void release() {
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }
}
