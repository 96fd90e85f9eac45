package com.meldeza.android.welink.control;

/** Data frames (type 13) of the data channel. */
public interface DataListener {
    void onDataReceived(byte[] data);
}
