package com.ellaza.meldeza.launcher.presenters.interfaces;

/** PCM from the head unit's microphone. */
public interface OnRecordListener {
    void onReceiveRecordChange(byte[] pcm);
}
