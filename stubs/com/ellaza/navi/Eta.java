/* Stand-in for the arrival-time estimate (com.ellaza.navi.Eta): reads the navi session's progress. */
package com.ellaza.navi;

public class Eta {
    /** Seconds to the destination, from the remaining length and the current (or the route's) speed. */
    public int getRemainingTime() {
        return NaviSession.getInstance().remainingTime();
    }
}
