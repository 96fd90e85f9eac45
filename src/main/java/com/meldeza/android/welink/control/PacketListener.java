package com.meldeza.android.welink.control;

/** Car data frames (type 20) of the car-data channel. */
public interface PacketListener {
    void onData(byte[] data, int len);
}
