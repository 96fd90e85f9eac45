package com.meldeza.welink.music.qq;

import android.media.AudioTrack;

/**
 * Half a second into a new track, the page's progress is reset and the progress ticks start.
 */
class PlaybackMarkerListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    private final QPlayer player;

    PlaybackMarkerListener(QPlayer player) {
        this.player = player;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        if (player.handler != null) {
            player.handler.obtainMessage(19).sendToTarget();
        }
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
    }
}
