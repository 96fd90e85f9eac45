package com.ellaza.android.statistics;

import android.content.Context;

/** Where the statistics database (and the native store beside it) lives. */
public final class DbPaths {
    private DbPaths() {
    }

    public static String getDbPath(Context context) {
        return context.getDatabasePath("uds.db").getPath();
    }
}
