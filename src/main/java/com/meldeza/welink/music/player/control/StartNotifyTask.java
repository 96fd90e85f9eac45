package com.meldeza.welink.music.player.control;

/**
 * Runs on the controller's handler: passes one decoder event on to the listener.
 */
class StartNotifyTask implements Runnable {
    private final DecoderEventRelay relay;

    StartNotifyTask(DecoderEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        if (relay.controller.stateListener != null) relay.controller.stateListener.onPrepared("audio/mpeg");
    }
}
