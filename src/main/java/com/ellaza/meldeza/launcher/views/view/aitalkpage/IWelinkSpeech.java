package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import android.content.Context;

/** The speech back end: wake word, recording and recognition. */
public interface IWelinkSpeech {
    void init(Context context);

    void awakeUp();

    void cancalAwakeUp();

    void startRecording();

    void stopRecording();

    void destroy();

    void setSpeechUserListener(ISpeechUserListener listener);

    void setParameters(String key, Object value);
}
