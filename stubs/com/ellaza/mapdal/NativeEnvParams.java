/* Stand-in for the map engine's start parameters (com.ellaza.mapdal.NativeEnvParams). */
package com.ellaza.mapdal;

public class NativeEnvParams {
    public String dataPath;
    public String appName;
    public int dpi;
    public String key;
    public Object extra;
    /** 0 = data on the SD card. */
    public int packetLoc;

    public NativeEnvParams(String dataPath, String appName, int dpi, String key, Object extra) {
        this.dataPath = dataPath;
        this.appName = appName;
        this.dpi = dpi;
        this.key = key;
        this.extra = extra;
    }
}
