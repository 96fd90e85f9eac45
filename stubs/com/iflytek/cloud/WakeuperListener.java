package com.iflytek.cloud;

import android.os.Bundle;

/** Stand-in for the wake-word engine's listener (outside SDK). */
public interface WakeuperListener {
    void onResult(WakeuperResult result);

    void onError(SpeechError error);

    void onBeginOfSpeech();

    void onEvent(int eventType, int isLast, int arg2, Bundle obj);

    void onVolumeChanged(int volume);
}
