package com.meldeza.welink.music.player.control;

/**
 * Runs on the controller's handler: reports progress as (total, current) in ms.
 */
class ProgressNotifyTask implements Runnable {
    private final DecoderEventRelay relay;
    private final long totalms;
    private final long currentms;

    ProgressNotifyTask(DecoderEventRelay relay, long totalms, long currentms) {
        this.relay = relay;
        this.totalms = totalms;
        this.currentms = currentms;
    }

    @Override
    public void run() {
        if (relay.controller.progressListener != null) {
            relay.controller.progressListener.onProgress((int) totalms, (int) currentms);
        }
    }
}
