package com.velvalia.hcicloudsdk.common.tts;

/** Stand-in for the cloud speech SDK's synthesis handler (outside SDK), the callbacks TtsSynth makes. */
public interface ITtsHandler {
    void onStart(TtsSynth synth);

    void onResult(TtsSynth synth, byte[] data, int len);

    void onError(TtsSynth synth, String step, int code);

    void onException(TtsSynth synth, Exception e);

    void onFinish(TtsSynth synth, int state);
}
