/* Stand-in for the navigation engine's road cameras (com.ellaza.navi.CameraSystem): those of the taken route ahead of the car. */
package com.ellaza.navi;

public class CameraSystem {
    private static boolean sVoice;
    private static int sFilterMode;

    public static void enableVoice(boolean enable) {
        sVoice = enable;
    }

    public static void setFilterMode(int mode) {
        sFilterMode = mode;
    }

    public static CameraData[] getCameras() {
        return NaviSession.getInstance().cameras();
    }
}
