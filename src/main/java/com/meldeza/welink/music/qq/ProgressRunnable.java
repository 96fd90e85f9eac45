package com.meldeza.welink.music.qq;

/**
 * Progress tick: reports the position and the current lyric line, then runs again in 500 ms.
 */
class ProgressRunnable implements Runnable {
    private final QPlayer player;

    ProgressRunnable(QPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.handler == null) {
            return;
        }
        player.notifyProgress();
        player.updateLyric();
        if (player.handler != null) {
            player.handler.postDelayed(this, 500);
        }
    }
}
