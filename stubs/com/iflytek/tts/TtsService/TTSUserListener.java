package com.iflytek.tts.TtsService;

/** Stand-in for the speech-synthesis engine's callback interface (outside SDK). */
public interface TTSUserListener {
    enum PlayStatus { START, RESUME, PAUSE, END }

    /** startChar: offset of the character being spoken; endChar: text length; curTime: ms played. */
    void onPlayProgressChange(int startChar, int endChar, int curTime);

    void onPlayingData(int size, byte[] pcm);

    void onPlayStatus(PlayStatus status);
}
