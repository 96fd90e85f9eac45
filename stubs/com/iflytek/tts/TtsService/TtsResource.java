package com.iflytek.tts.TtsService;

import android.content.Context;

/**
 * Stand-in for the speech-synthesis engine's resource installer (outside SDK). The stand-in
 * synthesiser needs no resource files, so there is nothing to copy.
 */
public final class TtsResource {
    private TtsResource() {
    }

    public static boolean initFile(Context context) {
        return context != null;
    }
}
