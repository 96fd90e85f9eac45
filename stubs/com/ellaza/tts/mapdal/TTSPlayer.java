/* Stand-in for the map engine's prompt player (com.ellaza.tts.mapdal.TTSPlayer): tells a listener when a navigation prompt starts and ends. */
package com.ellaza.tts.mapdal;

public class TTSPlayer {
    public interface TTSPlayStateListener {
        void onPlayStart();

        void onPlayEnd();
    }

    private static TTSPlayStateListener sListener;

    public static void setTTsPlayStateListener(TTSPlayStateListener listener) {
        sListener = listener;
    }

    /** Called by the navi session around each prompt. */
    public static void playState(boolean start) {
        TTSPlayStateListener l = sListener;
        if (l != null) {
            if (start) {
                l.onPlayStart();
            } else {
                l.onPlayEnd();
            }
        }
    }
}
