package com.meldeza.android.welink.control;

/** PCM frames (type 18) of the PCM channel. */
public interface PcmDataListener {
    void onPcmData(byte[] data);
}
