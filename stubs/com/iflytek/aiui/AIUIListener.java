package com.iflytek.aiui;

/** Stand-in for the speech-understanding SDK's listener (outside SDK). */
public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
