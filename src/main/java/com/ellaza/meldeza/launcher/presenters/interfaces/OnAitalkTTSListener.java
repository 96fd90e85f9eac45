package com.ellaza.meldeza.launcher.presenters.interfaces;

/** Speech output of the assistant: 0 started, 1 ended. */
public interface OnAitalkTTSListener {
    void onSoundChanged(int state);
}
