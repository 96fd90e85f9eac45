package com.meldeza.android.welink.control;

/** Frames the car sends on the image channel. */
public interface ImageChannelListener {
    void onDataReceived(int type, byte[] data);
}
