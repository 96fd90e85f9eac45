package com.iflytek.cloud;

/** Stand-in for the speech SDK's error (outside SDK). */
public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    @Override
    public String toString() {
        return getMessage() + " (code " + code + ")";
    }
}
