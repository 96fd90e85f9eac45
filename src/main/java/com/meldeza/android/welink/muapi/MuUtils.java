package com.meldeza.android.welink.muapi;

import com.meldeza.android.welink.control.Utils;

/** The link helpers under the name the USB-accessory code uses; they are control.Utils. */
public class MuUtils extends Utils {

    /** Big-endian, as the frames' length field. */
    public static int bytesToInt(byte[] bytes, int offset) {
        return toInt(bytes, offset);
    }
}
