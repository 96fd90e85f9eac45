package com.ellaza.android.statistics;

/** Passes the native store's start result on. */
public interface StateForwarder {
    void forwardState(boolean success);
}
