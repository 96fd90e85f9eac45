package com.meldeza.android.welink.control;

/**
 * Switches shared by the link's channels: debug traces, the socket protocol of the channel
 * servers (1 TLS, 2 plain TCP) and the phone's video size that the activation message reports.
 */
public class GlobalConfig {
    public static boolean DEBUG = false;
    public static int SOCKET_PROTOCOL_TYPE = 2;
    public static int phoneWidth = 0;
    public static int phoneHeight = 0;
}
