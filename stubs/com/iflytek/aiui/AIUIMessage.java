package com.iflytek.aiui;

/**
 * Stand-in for the speech-understanding SDK's message (outside SDK). Types the launcher sends:
 * 2 write audio, 3 stop writing, 6 stop, 7 wake up, 8 sleep, 21 clean history, 22 start recorder,
 * 23 stop recorder.
 */
public class AIUIMessage {
    public final int msgType;
    public final int arg1;
    public final int arg2;
    public final String params;
    public final byte[] data;

    public AIUIMessage(int msgType, int arg1, int arg2, String params, byte[] data) {
        this.msgType = msgType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.params = params;
        this.data = data;
    }
}
