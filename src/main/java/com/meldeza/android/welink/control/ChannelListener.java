package com.meldeza.android.welink.control;

/** Status events (Object) and data frames (byte[]) of the USB-accessory channel. */
public interface ChannelListener {
    void onMessage(int event, Object obj);
    void onMessage(int type, byte[] data);
}
