package com.velvalia.hcicloudsdk.api.tts;

import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.tts.ITtsCallback;

/**
 * Stand-in for the cloud speech SDK's synthesis API (outside SDK, not rebuilt). Synthesis makes
 * 16 kHz 16-bit mono PCM, one 200 ms tone per character (silence for punctuation), handed out in
 * 3200-byte buffers until the callback asks to stop. Error codes: 1 not initialised, 2 no session,
 * 3 empty text.
 */
public final class HciCloudTts {
    private static String initConfig;

    private HciCloudTts() {
    }

    public static int hciTtsInit(String config) {
        initConfig = config;
        return 0;
    }

    public static int hciTtsSessionStart(String config, Session session) {
        if (initConfig == null) {
            return 1;
        }
        session.setConfig(config);
        return 0;
    }

    public static int hciTtsSynth(Session session, String text, String config, ITtsCallback callback) {
        if (session.getConfig() == null) {
            return 2;
        }
        if (text == null || text.isEmpty()) {
            return 3;
        }
        int perChar = 16000 * 200 / 1000;
        byte[] buf = new byte[perChar * 2];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean silent = !Character.isLetterOrDigit(c);
            double freq = 180 + (c % 48) * 12;
            for (int n = 0; n < perChar; n++) {
                short v = silent ? 0 : (short) (8000 * Math.sin(2 * Math.PI * freq * n / 16000));
                buf[2 * n] = (byte) v;
                buf[2 * n + 1] = (byte) (v >> 8);
            }
            for (int off = 0; off < buf.length; off += 3200) {
                byte[] out = new byte[3200];
                System.arraycopy(buf, off, out, 0, 3200);
                if (callback.onOutputDataBuffer(out, out.length, null) != 0) {
                    return 0;
                }
            }
        }
        return 0;
    }

    public static int hciTtsSessionStop(Session session) {
        if (session.getConfig() == null) {
            return 2;
        }
        session.setConfig(null);
        return 0;
    }

    public static int hciTtsRelease() {
        if (initConfig == null) {
            return 1;
        }
        initConfig = null;
        return 0;
    }
}
