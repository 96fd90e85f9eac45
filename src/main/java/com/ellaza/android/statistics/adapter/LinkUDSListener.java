package com.ellaza.android.statistics.adapter;

/**
 * Told the result of the statistics start once the start and the link-id table have both finished.
 */
public interface LinkUDSListener {
    void onStartResult(boolean success, String message);
}
