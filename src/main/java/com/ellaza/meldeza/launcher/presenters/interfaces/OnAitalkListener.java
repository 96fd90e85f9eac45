package com.ellaza.meldeza.launcher.presenters.interfaces;

/** Assistant events: 0 recording started, 4 ended, 6 contact search, 7 error, 17 result ... */
public interface OnAitalkListener {
    void onRecordChanged(int message, Object obj);
}
