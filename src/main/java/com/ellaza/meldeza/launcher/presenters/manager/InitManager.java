package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;

import com.ellaza.android.statistics.api.MapbarMobStat;

/** Start-up work that waits for the user's consent: the usage-statistics session. */
public class InitManager {
    private static InitManager sInstance;
    private final Context mContext;

    private InitManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized InitManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InitManager(context);
        }
        return sInstance;
    }

    /** Sets up the statistics SDK (phone device type, release channel), starts collecting and the module-time flush. */
    public void initMobstat() {
        MapbarMobStat.prestrain(mContext, 1, "welink");
        MapbarMobStat.readyToStatistic(mContext);
        StatisticsManager.getInstance().startTimer(mContext);
    }
}
