/*
 * Stand-in for the map renderer (com.ellaza.map.MapRenderer). It draws nothing; it keeps the view
 * state (centre, zoom 0..16, heading, elevation, style, overlays, traffic layer) and the projection
 * between screen pixels and world points (lon/lat * 1e5), and asks its view to redraw on change.
 */
package com.ellaza.map;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class MapRenderer {
    public static final float MIN_ZOOM = 0f;
    public static final float MAX_ZOOM = 16f;

    private final MapView mView;
    private Point mCenter = new Point(11639750, 3990850);
    private float mZoom = 10f;
    private float mHeading;
    private float mElevation = 90f;
    private float mOffCenterX, mOffCenterY;
    private String mStyleClass = "DEFAULT";
    private String mStyleSheet;
    private float mDpiFactor = 1f;
    private boolean mTmcEnabled;
    private int mTmcRefreshInterval;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    public MapRenderer(MapView view) {
        mView = view;
    }

    public static void restoreStates() {
    }

    public static void resetBindings() {
    }

    public void loadStyleSheet(String name) {
        mStyleSheet = name;
        changed();
    }

    public void setStyleClass(String styleClass) {
        mStyleClass = styleClass;
        changed();
    }

    public String getStyleClass() {
        return mStyleClass;
    }

    public void setDpiFactor(float factor) {
        mDpiFactor = factor;
    }

    public Point getWorldCenter() {
        return new Point(mCenter);
    }

    public void setWorldCenter(Point center) {
        if (center != null) {
            mCenter = new Point(center);
            changed();
        }
    }

    public float getZoomLevel() {
        return mZoom;
    }

    public void setZoomLevel(float zoom) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        changed();
    }

    public float getHeading() {
        return mHeading;
    }

    public void setHeading(float heading) {
        mHeading = ((heading % 360) + 360) % 360;
        changed();
    }

    public float getElevation() {
        return mElevation;
    }

    public void setElevation(float elevation) {
        mElevation = elevation;
        changed();
    }

    public void setOffCenterRatio(float x, float y) {
        mOffCenterX = x;
        mOffCenterY = y;
        changed();
    }

    public void addOverlay(Overlay overlay) {
        if (overlay != null && !mOverlays.contains(overlay)) {
            mOverlays.add(overlay);
            changed();
        }
    }

    public void removeOverlay(Overlay overlay) {
        if (mOverlays.remove(overlay)) {
            changed();
        }
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(mOverlays);
    }

    public void enableTmc(boolean enable) {
        mTmcEnabled = enable;
        changed();
    }

    public boolean isTmcEnabled() {
        return mTmcEnabled;
    }

    public void setTmcRefreshInterval(int ms) {
        mTmcRefreshInterval = ms;
    }

    /** Metres per screen pixel at the current zoom. */
    public double metersPerPixel() {
        return 10000.0 / Math.pow(2, mZoom);
    }

    /** The world point under a screen pixel of the view. */
    public Point screenToWorld(float x, float y) {
        int w = mView == null ? 0 : mView.getWidth(), h = mView == null ? 0 : mView.getHeight();
        double mpp = metersPerPixel();
        double dxUnits = (x - w / 2.0) * mpp / unitMetersX(), dyUnits = (y - h / 2.0) * mpp / 1.11319;
        return new Point((int) Math.round(mCenter.x + dxUnits), (int) Math.round(mCenter.y - dyUnits));
    }

    /** Centres the world box and zooms so that it fits into the screen box. */
    public void fitWorldAreaToRect(Rect world, Rect screen) {
        if (world == null || screen == null || screen.width() <= 0 || screen.height() <= 0) {
            return;
        }
        mCenter = new Point(world.centerX(), world.centerY());
        double wm = Math.abs(world.width()) * unitMetersX(), hm = Math.abs(world.height()) * 1.11319;
        double mpp = Math.max(wm / screen.width(), hm / screen.height());
        float zoom = mpp <= 0 ? MAX_ZOOM : (float) Math.floor(Math.log(10000.0 / mpp) / Math.log(2));
        setZoomLevel(zoom);
    }

    private double unitMetersX() {
        return 1.11319 * Math.cos(Math.toRadians(mCenter.y / 1e5));
    }

    private void changed() {
        if (mView != null) {
            mView.markDirty();
        }
    }
}
