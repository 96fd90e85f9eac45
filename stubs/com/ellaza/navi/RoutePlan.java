/* Stand-in for the navigation engine's route request (com.ellaza.navi.RoutePlan). */
package com.ellaza.navi;

import com.ellaza.mapdal.PoiFavorite;

import java.util.ArrayList;
import java.util.List;

public class RoutePlan {
    /** Avoid-road bit: highways. */
    public static final int AVOID_HIGHWAY = 0x10;
    /** Avoid-road bit: ferries. */
    public static final int AVOID_FERRY = 0x04;

    private PoiFavorite mStart;
    private PoiFavorite mEnd;
    private final List<PoiFavorite> mWayPoints = new ArrayList<PoiFavorite>();
    private int mRule;
    private boolean mUseTmc;
    private int mAvoidRoadType;

    public void setStartPoint(PoiFavorite start) {
        mStart = start;
    }

    public void setEndPoint(PoiFavorite end) {
        mEnd = end;
    }

    public PoiFavorite getStartPoint() {
        return mStart;
    }

    public PoiFavorite getEndPoint() {
        return mEnd;
    }

    /** 0 recommended, 1 shortest, 2 highway first, 3 less charge, 4 walk. */
    public void setRule(int rule) {
        mRule = rule;
    }

    public int getRule() {
        return mRule;
    }

    public void setUseTmc(boolean useTmc) {
        mUseTmc = useTmc;
    }

    public void setAvoidRoadType(int type) {
        mAvoidRoadType = type;
    }

    public int getAvoidRoadType() {
        return mAvoidRoadType;
    }

    public void removeAllWayPoint() {
        mWayPoints.clear();
    }
}
