/*
 * Stand-in for the navigation engine's session (com.ellaza.navi.NaviSession). It plans routes
 * between the two points of a RoutePlan, runs simulated guidance along the taken route, follows
 * real fixes (pushed through GpsTracker) with reroute and arrival, and reports every event on the
 * main looper: 1 routing started, 3 routed (RouteCollection), 4 rerouted (RouteBase), 5 failed
 * (RouterErrorInfo), 7 arrived, 8 guidance (NaviSessionData), 16/17 simulation start/end,
 * 21/22 prompt start/end, 23 a better route in the new traffic (RouteBase), 27 turn arrow (Integer
 * maneuver index), 28 arrow removed, 31 lanes before a turn (NaviLaneCollection), 32 lanes passed,
 * 33 traffic updated (RouteBase). Cameras, the highway board and the junction view are read from
 * the taken route at the car's place.
 */
package com.ellaza.navi;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.tts.mapdal.TTSPlayer;

public class NaviSession {
    public interface EventHandler {
        void onNaviSessionEvent(int event, Object data);
    }

    /** Off the route by more than this (metres) means a reroute. */
    static final int OFF_ROUTE = 50;
    /** Within this many metres of the end means arrived. */
    static final int ARRIVED = 30;
    /** Lanes show this many metres before a turn, a junction view this many before a highway exit. */
    static final int LANES_AHEAD = 500, JUNCTION_AHEAD = 300;
    /** Traffic is updated this often (ms) during guidance; a better route must save this many seconds. */
    static final int TRAFFIC_PERIOD = 60000, BETTER_BY = 60;

    private static NaviSession sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private EventHandler mHandler;
    private int mModules;
    private int mSignalLostDelay = 15000;
    private int mDataPreference;
    private int mSimInterval = 1000;
    private int mSimSpeed = 1;
    private int mGuidanceMode = 1;
    private boolean mSoundEnabled = true;

    private boolean mRouting;
    private int mRoutingSeq;

    private RouteBase mRoute;
    private double mTravelled;
    private int mManeuver = -1;
    private boolean mArrived;
    private float mSpeed;
    private boolean mInSimulation;
    private boolean mSimPaused;
    private boolean mNaviPaused;
    private boolean mLanesShown;
    private int mJunctionClosed = -1;
    private long mTrafficAt;
    private boolean mBetterOffered;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            simulationStep();
        }
    };

    public static synchronized NaviSession getInstance() {
        if (sInstance == null) {
            sInstance = new NaviSession();
        }
        return sInstance;
    }

    public void init(Context context, EventHandler handler, NaviSessionParams params) {
        mHandler = handler;
        mModules = params == null ? 0 : params.modules;
    }

    public void enableModule(int modules, boolean enable) {
        mModules = enable ? (mModules | modules) : (mModules & ~modules);
    }

    public void setSignalLostDelay(int ms) {
        mSignalLostDelay = ms;
    }

    public int getSignalLostDelay() {
        return mSignalLostDelay;
    }

    /** 2 = offline data first, 3 = online first (routing needs no data here). */
    public void setDataPreference(int preference) {
        mDataPreference = preference;
    }

    public void setSimulationInterval(int ms) {
        mSimInterval = Math.max(10, ms);
    }

    /** Speed factor of the simulation (1, 3, 5). */
    public void setSimulationSpeed(int speed) {
        mSimSpeed = Math.max(1, speed);
    }

    public void setGuidanceMode(int mode) {
        mGuidanceMode = mode;
    }

    public void enableSound(boolean enable) {
        mSoundEnabled = enable;
    }

    public boolean isSoundEnabled() {
        return mSoundEnabled;
    }

    // ---- routing ----

    public void startRoute(RoutePlan plan, int mode) {
        final int seq = ++mRoutingSeq;
        mRouting = true;
        final Point start = plan.getStartPoint() == null ? null : plan.getStartPoint().pos;
        final Point end = plan.getEndPoint() == null ? null : plan.getEndPoint().pos;
        final String endName = plan.getEndPoint() == null ? null : plan.getEndPoint().name;
        final int rule = plan.getRule();
        final int avoid = plan.getAvoidRoadType();
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (seq == mRoutingSeq && mRouting) {
                    fire(1, null);
                }
            }
        });
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (seq != mRoutingSeq || !mRouting) {
                    return;
                }
                mRouting = false;
                if (start == null || end == null) {
                    fire(5, new RouterErrorInfo(1));
                } else if (NaviCoreUtil.distance(start, end) < 1) {
                    fire(5, new RouterErrorInfo(2));
                } else {
                    fire(3, new RouteCollection(RouteBase.plan(start, end, rule, avoid, endName)));
                }
            }
        });
    }

    public boolean isRouting() {
        return mRouting;
    }

    /** Drops the pending result: no event follows. */
    public void cancelRouting() {
        mRouting = false;
        mRoutingSeq++;
    }

    // ---- the taken route ----

    public RouteBase getRoute() {
        return mRoute;
    }

    public void takeRoute(RouteBase route) {
        mRoute = route;
        mTravelled = 0;
        mManeuver = -1;
        mArrived = false;
        mSpeed = 0;
        mJunctionClosed = -1;
        mTrafficAt = SystemClock.uptimeMillis();
        mBetterOffered = false;
    }

    /** Drops the route; a running simulation stops without an event. */
    public void removeRoute() {
        mMain.removeCallbacks(mTick);
        mInSimulation = false;
        mSimPaused = false;
        if (mRoute != null) {
            closeLanes();
            fire(28, null);
        }
        mRoute = null;
    }

    // ---- simulation ----

    public void startSimulation() {
        if (mRoute == null) {
            return;
        }
        mMain.removeCallbacks(mTick);
        mTravelled = 0;
        mManeuver = -1;
        mArrived = false;
        mJunctionClosed = -1;
        mTrafficAt = SystemClock.uptimeMillis();
        mInSimulation = true;
        mSimPaused = false;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                fire(16, null);
            }
        });
        mMain.postDelayed(mTick, mSimInterval);
    }

    public void endSimulation() {
        if (!mInSimulation) {
            return;
        }
        mMain.removeCallbacks(mTick);
        mInSimulation = false;
        mSimPaused = false;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                fire(17, null);
            }
        });
    }

    public void pauseSimulation() {
        if (mInSimulation) {
            mSimPaused = true;
            mMain.removeCallbacks(mTick);
        }
    }

    public void resumeSimulation() {
        if (mInSimulation && mSimPaused) {
            mSimPaused = false;
            if (!mArrived) {
                mMain.postDelayed(mTick, mSimInterval);
            }
        }
    }

    public boolean isInSimulation() {
        return mInSimulation;
    }

    public boolean isSimulationPaused() {
        return mSimPaused;
    }

    private void simulationStep() {
        if (!mInSimulation || mSimPaused || mRoute == null) {
            return;
        }
        mSpeed = (float) (mRoute.speed * mSimSpeed);
        mTravelled = Math.min(mRoute.getLength(), mTravelled + mSpeed * mSimInterval / 1000.0);
        guide(mRoute.pointAt(mTravelled));
        if (!mArrived) {
            mMain.postDelayed(mTick, mSimInterval);
        }
    }

    // ---- real navigation ----

    public void pauseNavi() {
        mNaviPaused = true;
    }

    public void resumeNavi() {
        mNaviPaused = false;
    }

    public boolean isNaviPaused() {
        return mNaviPaused;
    }

    /** A location fix (from GpsTracker): snapped onto the taken route, or a reroute when off it. */
    public void onGpsFix(Point pos, float speed, float bearing) {
        mSpeed = speed;
        if (mRoute == null || mInSimulation || mNaviPaused || mArrived || pos == null) {
            return;
        }
        double[] pr = mRoute.project(pos);
        if (pr[1] > OFF_ROUTE) {
            RouteBase[] routes = RouteBase.plan(pos, mRoute.end, mRoute.rule, mRoute.avoidRoadType, mRoute.endName);
            takeRoute(routes[0]);
            fire(4, routes[0]);
            return;
        }
        mTravelled = Math.max(mTravelled, pr[0]);
        guide(mRoute.pointAt(mTravelled));
    }

    /** Seconds to the end of the taken route. */
    int remainingTime() {
        if (mRoute == null) {
            return 0;
        }
        double v = mSpeed > 1 ? mSpeed : mRoute.speed;
        return (int) Math.round((mRoute.getLength() - mTravelled) / v);
    }

    /** Cameras within 800 m ahead on the taken route. */
    CameraData[] cameras() {
        return mRoute == null || mArrived ? new CameraData[0] : mRoute.camerasAhead(mTravelled, 800);
    }

    HighwayGuideItem[] highwayItems() {
        return mRoute == null || mArrived ? new HighwayGuideItem[0] : mRoute.highwayAhead(mTravelled);
    }

    /** Whether the next maneuver is a highway exit close ahead whose junction view was not closed. */
    boolean junctionAhead() {
        return mRoute != null && !mArrived && mManeuver != mJunctionClosed && mRoute.junctionAt(mManeuver)
                && mRoute.cumulative[mManeuver] - mTravelled <= JUNCTION_AHEAD;
    }

    void closeJunction() {
        mJunctionClosed = mManeuver;
    }

    private void closeLanes() {
        if (mLanesShown) {
            mLanesShown = false;
            fire(32, null);
        }
    }

    /** A traffic update: the taken route's traffic changed; a route from the car that is faster now is offered once. */
    private void updateTraffic(Point car) {
        mTrafficAt = SystemClock.uptimeMillis();
        RouteBase.sTrafficUpdate++;
        fire(33, mRoute);
        if (mBetterOffered || mRoute.rule == 4) {
            return;
        }
        int leg = mRoute.legAt(mTravelled);
        double best = mRoute.trafficTime(mTravelled) - BETTER_BY;
        RouteBase better = null;
        for (RouteBase r : RouteBase.plan(car, mRoute.end, mRoute.rule, mRoute.avoidRoadType, mRoute.endName)) {
            boolean same = r.shape.length == mRoute.shape.length - leg && r.shape[1].equals(mRoute.shape[leg + 1]);
            if (!same && r.trafficTime(0) < best) {
                best = r.trafficTime(0);
                better = r;
            }
        }
        if (better != null) {
            mBetterOffered = true;
            fire(23, better);
        }
    }

    private void guide(Point car) {
        RouteBase r = mRoute;
        int leg = r.legAt(mTravelled);
        int next = leg + 1;
        NaviSessionData d = new NaviSessionData();
        d.carPos = car;
        d.carOri = RouteBase.bearing(r.shape[leg], r.shape[leg + 1]);
        d.speed = mSpeed;
        d.roadName = r.roadNames[leg];
        d.nextRoadName = r.items[next].name;
        d.hasTurn = true;
        d.distanceToTurn = (int) Math.max(0, r.cumulative[next] - mTravelled);
        d.curManeuverLength = r.cumulative[next] - r.cumulative[leg];
        d.routeLength = r.getLength();
        d.travelledDistance = (int) mTravelled;
        d.turnIcon = r.items[next].iconId;
        d.signInfo = 0;
        boolean newManeuver = next != mManeuver;
        mManeuver = next;
        fire(8, d);
        if (newManeuver) {
            closeLanes();
            fire(27, Integer.valueOf(next));
            if (mSoundEnabled) {
                TTSPlayer.playState(true);
                fire(21, null);
                TTSPlayer.playState(false);
                fire(22, null);
            }
        }
        if (!mLanesShown && next < r.items.length - 1 && d.distanceToTurn <= LANES_AHEAD) {
            mLanesShown = true;
            fire(31, r.lanesAt(next));
        }
        if (r.getLength() - mTravelled <= ARRIVED) {
            mArrived = true;
            closeLanes();
            fire(28, null);
            fire(7, null);
        } else if (SystemClock.uptimeMillis() - mTrafficAt >= TRAFFIC_PERIOD) {
            updateTraffic(car);
        }
    }

    private void fire(final int event, final Object data) {
        final EventHandler h = mHandler;
        if (h == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            h.onNaviSessionEvent(event, data);
        } else {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    h.onNaviSessionEvent(event, data);
                }
            });
        }
    }
}
