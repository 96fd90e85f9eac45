package com.ellaza.android.statistics;

/** The statistics server address the app sets. */
public final class ServerConfig {
    public static String serverIp;

    private ServerConfig() {
    }

    public static void setServerIp(String ip) {
        serverIp = ip;
    }
}
