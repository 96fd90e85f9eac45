/* Stand-in for the map engine's prompt player settings (com.ellaza.mapdal.TTSManager); it plays nothing itself. */
package com.ellaza.mapdal;

import android.media.AudioManager;

public class TTSManager {
    private static boolean sCarConnected;
    private static boolean sRequestAudioFocus = true;
    private static AudioManager.OnAudioFocusChangeListener sListener;
    private static float sLeft = 1f, sRight = 1f;

    public static void connectCar() {
        sCarConnected = true;
    }

    public static void enableRequestAudioFocus(boolean enable) {
        sRequestAudioFocus = enable;
    }

    public static void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
        sListener = listener;
    }

    public static void setPlayerVolume(float left, float right) {
        sLeft = left;
        sRight = right;
    }
}
