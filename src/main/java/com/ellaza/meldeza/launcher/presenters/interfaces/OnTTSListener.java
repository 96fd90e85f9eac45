package com.ellaza.meldeza.launcher.presenters.interfaces;

/** Speech output state: 0 started, 1 ended. */
public interface OnTTSListener {
    void onSoundChanged(int state);
}
