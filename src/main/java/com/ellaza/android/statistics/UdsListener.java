package com.ellaza.android.statistics;

/**
 * Results of the statistics SDK: refused events, the start result, refused data kinds and the stop
 * result.
 */
public interface UdsListener {
    void onEvent(UdsEvent event, String message);

    void onResult(boolean success, String message);

    void onInfo(NoPermissionInfo info);

    void onError(boolean success, String message);
}
