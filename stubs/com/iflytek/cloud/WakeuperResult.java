package com.iflytek.cloud;

/** Stand-in for the wake-word engine's result (outside SDK): JSON {"sst":"wakeup","id":N,"score":S}. */
public class WakeuperResult {
    private final String result;

    public WakeuperResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
