package com.ellaza.meldeza.launcher.presenters.interfaces;

/**
 * What the local music player tells its page.
 */
public interface LocalMusicPageListener {
    void onReadyPlayMusic(int index);

    void onStartPlay();

    void onUpdatePlayState();

    /** 1 paused, other values playing. */
    void onPlayState(int playState);

    void onProgress(int total, int current);

    void onError();
}
