package com.meldeza.android.welink.control;

/** Status events (Object) and data frames (byte[]) of the USB-accessory link. */
public interface AoaCallback {
    void onEvent(int event, Object obj);
    void onEvent(int type, byte[] data);
}
