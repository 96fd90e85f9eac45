package com.velvalia.hcicloudsdk.common.tts;

/** Stand-in for the cloud speech SDK's synthesis output callback (outside SDK): return 1 to stop. */
public interface ITtsCallback {
    int onOutputDataBuffer(byte[] data, int len, String userData);
}
