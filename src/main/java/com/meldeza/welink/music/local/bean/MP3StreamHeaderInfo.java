package com.meldeza.welink.music.local.bean;

/**
 * Format of an MP3 stream, read from its first frame header.
 */
public class MP3StreamHeaderInfo {
    private final int sampleRate;
    private final int channels;
    private final int bitrate;
    private final long durationMs;

    public MP3StreamHeaderInfo(int sampleRate, int channels, int bitrate, long durationMs) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitrate = bitrate;
        this.durationMs = durationMs;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getBitrate() {
        return bitrate;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
