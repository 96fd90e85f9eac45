package com.meldeza.welink.message.common.enums;

import android.util.Log;

/** Log levels of L: the logcat priority and the name written to the log file. */
public enum LevelEnum {
    VERBOSE(Log.VERBOSE, "VERBOSE"), DEBUG(Log.DEBUG, "DEBUG"), INFO(Log.INFO, "INFO"),
    WARN(Log.WARN, "WARN"), ERROR(Log.ERROR, "ERROR");

    public int priority;
    public String name;

    LevelEnum(int priority, String name) {
        this.priority = priority;
        this.name = name;
    }
}
