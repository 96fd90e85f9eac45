package com.ellaza.android.statistics;

import android.content.Context;

/** Time base of the statistics records: seconds since 1970. */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static int getTimeBase(Context context) {
        return (int) (System.currentTimeMillis() / 1000L);
    }
}
