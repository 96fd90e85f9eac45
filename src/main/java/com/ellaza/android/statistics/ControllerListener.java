package com.ellaza.android.statistics;

/** Told by the storage controller whether the native store started. */
public interface ControllerListener {
    void forwardState(boolean success);
}
