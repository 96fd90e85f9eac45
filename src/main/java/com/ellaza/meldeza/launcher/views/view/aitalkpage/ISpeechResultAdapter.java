package com.ellaza.meldeza.launcher.views.view.aitalkpage;

/** Turns an engine's raw result into a SpeechResult. */
public interface ISpeechResultAdapter<T> {
    SpeechResult adapterSpeechData(T data);
}
