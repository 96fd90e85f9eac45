/*
 * Stand-in for the map engine's GPS tracker (com.ellaza.mapdal.GpsTracker). The app pushes its
 * location fixes here (the engine's own GPS is off); listeners hear 0 = connected on the first
 * fix and 1 = lost when no fix came for the signal-lost delay. Fixes go on to the navi session.
 */
package com.ellaza.mapdal;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.navi.NaviSession;

import java.util.ArrayList;
import java.util.List;

public class GpsTracker {
    public interface GPSEventHandler {
        void onGPSEvent(int eventID, Object data);
    }

    private static final GpsTracker INSTANCE = new GpsTracker();
    private final List<GPSEventHandler> mHandlers = new ArrayList<GPSEventHandler>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private final Runnable mLost = new Runnable() {
        @Override
        public void run() {
            mConnected = false;
            fire(1);
        }
    };

    public static GpsTracker getInstance() {
        return INSTANCE;
    }

    public void registerGpsTrackerListener(GPSEventHandler handler, Object userData) {
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    /** A location fix: position (lon/lat * 1e5), speed in m/s, bearing in degrees. */
    public void pushFix(final Point pos, final float speed, final float bearing) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnected) {
                    mConnected = true;
                    fire(0);
                }
                mMain.removeCallbacks(mLost);
                mMain.postDelayed(mLost, NaviSession.getInstance().getSignalLostDelay());
                NaviSession.getInstance().onGpsFix(pos, speed, bearing);
            }
        });
    }

    private void fire(int event) {
        for (GPSEventHandler h : new ArrayList<GPSEventHandler>(mHandlers)) {
            h.onGPSEvent(event, null);
        }
    }
}
