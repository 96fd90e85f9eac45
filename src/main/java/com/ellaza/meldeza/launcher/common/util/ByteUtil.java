package com.ellaza.meldeza.launcher.common.util;

/** Byte helpers of the car link's binary messages. */
public final class ByteUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtil() {
    }

    public static String printHexBinary(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }

    /**
     * A PCM play-state message of the car: two big-endian int32, the sound source and its state
     * (40010 started, 40020 ended). Null when the message is shorter.
     */
    public static int[] getCommandSource(byte[] data) {
        if (data == null || data.length < 8) {
            return null;
        }
        return new int[] { toInt(data, 0), toInt(data, 4) };
    }

    private static int toInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }
}
