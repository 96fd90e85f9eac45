/* Stand-in for the traffic announcer (com.ellaza.navi.TmcReporter): no traffic data exists here. */
package com.ellaza.navi;

public class TmcReporter {
    private static final TmcReporter INSTANCE = new TmcReporter();
    private boolean mEnabled;

    public static TmcReporter getInstance() {
        return INSTANCE;
    }

    public void enable(boolean enable) {
        mEnabled = enable;
    }
}
