package com.meldeza.android.welink.control;

/** What the message channel receives: binary frames (type 12), text commands (type 9) and log lines. */
public interface MessageChannelListener {
    void onDataReceived(byte[] data);
    void onMessageReceived(String message);
    void onLog(String text);
}
