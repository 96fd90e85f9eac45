package com.meldeza.welink.music.player.control;

/**
 * Runs on the controller's handler: passes one decoder event on to the listener.
 */
class DecoderResetNotifyTask implements Runnable {
    private final DecoderEventRelay relay;

    DecoderResetNotifyTask(DecoderEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        if (relay.controller.informationListener != null) relay.controller.informationListener.onNotify(8);
    }
}
