package com.iflytek.tts.TtsService;

/**
 * Stand-in for the speech-synthesis engine's player interface (outside SDK): only the members the
 * launcher calls. Status codes: 0 idle, 2 playing, 4 paused.
 */
public interface IWelinkTTSPlayer {
    void init(int mode);

    void setTTSUserListener(TTSUserListener listener);

    void setOnlyOutPcm(boolean onlyOutPcm);

    void needPcmData(boolean need);

    void play(String text);

    void stop();

    void pause();

    void resume();

    void destroy();

    int getPlayerStatus();
}
