package com.meldeza.welink.music.player.base;

/**
 * What a decoder reports, from its own thread.
 */
public interface DecoderListener {
    /** {@code duration} in microseconds (0 when unknown). */
    void onStart(String mimeType, int sampleRate, int channel, long duration);

    void onPause();

    void onStartPlay();

    void onStop();

    /**
     * PCM just decoded (16-bit stereo); {@code isFirst} marks the stream's first buffer, an empty
     * buffer its end.
     */
    void onTransport(byte[] data, boolean isFirst, String... extra);

    void onPlayUpdate(int percent, long currentms, long totalms);

    void onError(int errorCode, String msg);

    void onComplete();
}
