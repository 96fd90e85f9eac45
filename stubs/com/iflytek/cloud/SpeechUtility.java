package com.iflytek.cloud;

import android.content.Context;

/** Stand-in for the speech SDK's start-up utility (outside SDK): keeps the given parameters. */
public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    public String getParameter(String key) {
        for (String kv : params.split(",")) {
            if (kv.startsWith(key + "=")) {
                return kv.substring(key.length() + 1);
            }
        }
        return null;
    }
}
