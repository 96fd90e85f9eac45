/*
 * Drives one StreamDecoder for URL playback. play() stores the URL as pending, and startDecoder()
 * builds a decoder for it, runs it on a new thread and clears the pending URL. If a decoder
 * already exists, checkState() either rebuilds at once or stops the decoder, leaving
 * DecoderEventRelay.onStop to rebuild for the pending URL. The relay writes the fields the getters
 * read and posts notices to messageHandler. Control calls are ignored while no decoder exists.
 */
package com.meldeza.welink.music.player.control;

import android.os.Handler;
import android.os.Message;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.player.StreamDecoder;
import com.meldeza.welink.music.player.base.DecoderListener;
import com.meldeza.welink.music.player.base.MusicPlayer;
import com.meldeza.welink.music.local.bean.MP3StreamHeaderInfo;

/**
 * 播放器音频处理类
 */

public class PlayerController implements MusicPlayer {

    /**
     * Null before the first startDecoder and after reset() or a decoder reset, which is why each
     * control method null-checks it.
     */
    private StreamDecoder decoder;
    MessageHandler messageHandler = new MessageHandler();
    long currentPosition;
    long duration;
    /**
     * Volatile so that writes made on another thread are seen by isPlaying.
     */
    volatile boolean playing = false;
    /**
     * -1 means no onStart has arrived since construction or the last reset().
     */
    int sampleRate = -1;
    /**
     * Timestamps in ms used by the relay to throttle progress posts (150 ms) and progress logging
     * (10 s).
     */
    long lastProgressTime = 0;
    long lastLogTime = 0;
    private Thread decodeThread;
    /**
     * A non-null value means a play request that no decoder has picked up yet. startDecoder
     * consumes it.
     */
    private String pendingUrl = null;
    /**
     * One relay serves every decoder this controller creates.
     */
    DecoderListener decoderListener = new DecoderEventRelay(this);
    MusicHelper.OnInformationListener informationListener = null;
    MusicHelper.OnStateListener stateListener = null;
    MusicHelper.OnProgressListener progressListener = null;
    MusicHelper.TransportListener transportListener = null;
    MusicHelper.OnPlayStateChangeListener playStateListener = null;


    /**
     * 处理当前播放
     */
    private synchronized void checkState() {
        // In guard state 4 the decoder is rebuilt here at once. In any other state only stop() is
        // called, and the rebuild for the pending URL happens when the relay receives onStop.
        log("checkState:" + decoder.getPlayStateGuard().getState());
        switch (decoder.getPlayStateGuard().getState()) {
            case 4:
                // 重置解码器并开始播放
                resetDecoder(false);
                startDecoder();
                break;
            default:
                log("call stop");
                // 停止当前解码
                decoder.stop();
                break;

        }
    }

    /**
     * 播放开始总入口
     */
    public synchronized void play(String url) {
        log("url:" + url);
        // Cleared before the new URL is stored, so isPlaying stays false until the relay reports
        // onStartPlay.
        playing = false;
        currentPosition = 0;
        pendingUrl = url;
        if (decoder == null) {
            log("commonPlayer == null");
            startDecoder();
        } else {
            checkState();
        }
    }

    public void start() {
        // Does nothing if no decoder has been created yet, like the null-checked controls below.
        if (decoder != null)
            decoder.play();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pauseDecoder() {
        if (decoder != null)
            decoder.pause();
    }

    public void resumeDecoder() {
        if (decoder != null)
            decoder.resume();
    }

    public void stopDecoder() {
        if (decoder != null)
            decoder.stop();
    }

    /**
     * Releases the decoder and drops every listener, so listeners must be set again after a reset.
     * pendingUrl and lastLogTime are left unchanged.
     */
    public void reset() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        playing = false;
        sampleRate = -1;
        currentPosition = 0;
        duration = 0;
        lastProgressTime = 0;
        informationListener = null;
        stateListener = null;
        progressListener = null;
        transportListener = null;
        playStateListener = null;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public long getDuration() {
        return duration;
    }

    final void logError(String msg) {
        MusicConfigs.writeLoge("PlayerController", msg);
    }

    /**
     * Static bridge that lets the relay call the private synchronized resetDecoder.
     */
    static void resetDecoder(PlayerController controller, boolean force) {
        controller.resetDecoder(force);
    }

    public MP3StreamHeaderInfo getHeaderInfo() {
        if (decoder != null)
            return decoder.getHeaderInfo();
        return null;
    }

    /**
     * 重置解码器 force为true 强制重置解码器 为false只在有待播放地址时才会重置
     */
    private synchronized void resetDecoder(boolean force) {
        // Force is true from the relay's error path. It is false from onStop and checkState, which
        // release only when a new URL waits.
        if (force || pendingUrl != null) {
            log("resetDecoder");
            // Only the reference is dropped; the running thread is not interrupted here.
            decodeThread = null;
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
        }
    }

    /**
     * 开始解码待播放的地址
     */
    final synchronized void startDecoder() {
        // Without a pending URL this does nothing, so a second call has no effect until play()
        // stores another URL.
        if (pendingUrl != null) {
            log("startDecoder");
            decoder = new StreamDecoder(decoderListener);
            decoder.setDataSource(pendingUrl);
            decodeThread = new Thread(decoder);
            decodeThread.start();
            // Cleared only after the thread starts, so a later non-forced reset does not release
            // this decoder unless play() supplies another URL.
            pendingUrl = null;
        }
    }

    /**
     * The value is passed to the decoder unchanged.
     */
    public void seek(long seconds) {
        if (decoder != null)
            decoder.seekTo(seconds);
    }

    public void setVolume(float multiple) {
        if (decoder != null)
            decoder.setVolume(multiple);
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setOnInformationListener(MusicHelper.OnInformationListener listener) {
        this.informationListener = listener;
    }

    public void setOnStateListener(MusicHelper.OnStateListener listener) {
        this.stateListener = listener;
    }

    public void setOnProgressListener(MusicHelper.OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setOnPlayStateChangeListener(MusicHelper.OnPlayStateChangeListener listener) {
        this.playStateListener = listener;
    }

    public void setTransportListener(MusicHelper.TransportListener listener) {
        this.transportListener = listener;
    }

    final void log(String msg) {
        MusicConfigs.writeLog("PlayerController", msg);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the
     * PlayerController. handleMessage only defers to the base class, so the handler serves posted
     * runnables.
     */
    static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
