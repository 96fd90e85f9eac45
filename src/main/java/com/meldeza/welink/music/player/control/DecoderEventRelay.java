/*
 * Relays StreamDecoder callbacks into the PlayerController that owns it. Each callback updates the
 * controller's package-private playback fields (sampleRate, duration, currentPosition, playing)
 * and posts a notify task to the controller's messageHandler, to run on that handler's thread.
 * Stop and some error callbacks also reset the decoder. After a stop, the controller starts a new
 * decoder at once if play() has left a URL pending.
 */
package com.meldeza.welink.music.player.control;

import com.meldeza.welink.music.player.base.DecoderListener;

/**
 * 解码器事件转发器
 */

class DecoderEventRelay implements DecoderListener {
    /**
     * Every callback reads and writes this controller's fields directly, so the relay and the
     * controller share one set of playback state.
     */
    final PlayerController controller;

    DecoderEventRelay(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onStart(String mineType, int sampleRate, int channel, long duration) {
        controller.log("onStart mime = " + mineType + "; sampleRate = " + sampleRate + "; channels = " + channel + "; duration = " + duration);
        // Stays -1 until the first onStart after a reset, so getSampleRate returns -1 before
        // decoding has begun.
        controller.sampleRate = sampleRate;
        // Incoming duration is in microseconds, so dividing by 1000 gives ms, the unit that
        // onPlayUpdate later writes as totalms.
        controller.duration = duration / 1000;
        controller.messageHandler.post(new StartNotifyTask(this));
    }

    @Override
    public void onPause() {
        controller.logError("onPause");
        controller.playing = false;
        controller.messageHandler.post(new PauseNotifyTask(this));
    }

    @Override
    public void onStartPlay() {
        controller.logError("onStartPlay");
        controller.playing = true;
        controller.messageHandler.post(new StartPlayNotifyTask(this));
    }

    @Override
    public void onStop() {
        controller.logError("onStop");
        controller.playing = false;
        controller.messageHandler.post(new StopNotifyTask(this));
        // A non-forced reset releases the decoder only when play() has stored a new URL, and
        // startDecoder likewise acts only on a pending URL. When nothing is pending, both calls do
        // nothing and the stopped decoder is kept.
        PlayerController.resetDecoder(controller, false);
        controller.startDecoder();
    }

    /**
     * 数据回传
     */
    @Override
    public void onTransport(byte[] data, boolean isLastSong, String... extra) {
        // The transport listener gets the bytes before the play-state listener, and a null
        // listener is skipped. The extra strings are not passed on.
        if (controller.transportListener != null)
            controller.transportListener.onTransport(data, isLastSong);
        if (controller.playStateListener != null) {
            controller.playStateListener.onPlaying(data, isLastSong);
        }
    }

    @Override
    public void onPlayUpdate(int percent, long currentms, long totalms) {
        // Progress is forwarded at most once per 150 ms. For example, updates at 1000, 1100 and
        // 1200 ms pass, skip and pass. The timestamp advances even while not playing, so a paused
        // update still uses up the window.
        if (System.currentTimeMillis() - controller.lastProgressTime > 150) {
            controller.lastProgressTime = System.currentTimeMillis();
            if (controller.playing) {
                controller.currentPosition = currentms;
                // Overwrites the duration first set in onStart with the total the decoder now
                // reports.
                controller.duration = totalms;
                controller.messageHandler.post(new ProgressNotifyTask(this, totalms, currentms));
            }
        }
        // 防止打印过于频繁
        if (System.currentTimeMillis() - controller.lastLogTime > 10000) {
            controller.lastLogTime = System.currentTimeMillis();
            controller.log("onPlayUpdate : percent = " + percent + "; currentms = " + currentms + "; totalms = " + totalms);
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        controller.logError("onError:" + errorCode + ",msg:" + msg);
        // Codes 101 to 105 and 107 force-release the decoder even with no pending URL, and post a
        // reset notice before the error notice. Every other code only posts the error notice.
        switch (errorCode) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                PlayerController.resetDecoder(controller, true);
                controller.messageHandler.post(new DecoderResetNotifyTask(this));
                break;
            case 107:
                PlayerController.resetDecoder(controller, true);
                controller.messageHandler.post(new DecoderResetNotifyTask(this));
                break;
        }
        controller.playing = false;
        controller.messageHandler.post(new ErrorNotifyTask(this));
    }

    /**
     * 播放完成
     */
    @Override
    public void onComplete() {
        controller.logError("onComplete");
        controller.playing = false;
        // The completion notice runs 150 ms after playing is cleared, not immediately.
        controller.messageHandler.postDelayed(new CompleteNotifyTask(this), 150);
    }
}
