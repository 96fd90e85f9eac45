package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import java.util.List;

/** What the speech back end reports to the assistant. */
public interface ISpeechUserListener {
    void onResult(SpeechResult speechResult);

    void onPartResult(List<String> list);

    void onError(int code);

    void awakeUp(String id);

    void onSpeechState(int status);
}
