package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ellaza.map.Annotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapView;
import com.ellaza.map.Overlay;
import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.presenters.control.MapController;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;

/**
 * The main map. It reports loaded once it has a size, and turns touches into map events: any touch
 * unlocks the map (touchMap), a drag pans it (centerChang), a long press gives the world point
 * (onLongPressDown), a tap on a marker gives it (onAnnotationClicked), another tap gives the point
 * as a POI (onPoiClicked). The small map beside it only keeps its own renderer state.
 */
public class MyMapView extends MapView {

	public interface MapLoadListener {
		void OnMapLoadListener(MapStatus status);
	}

	/** A tap this close to a marker (pixels) hits it. */
	private static final int MARKER_HIT = 40;

	private final MapController mController;
	private final MapRenderer mSmallRenderer;
	private final GestureDetector mGestures;
	private MapLoadListener mLoadListener;
	private boolean mLoaded;
	private boolean mInterceptTouch;
	private boolean mSmallVisible;
	private Rect mSmallViewport;

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = new MapController(this);
		mSmallRenderer = new MapRenderer(null);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				Point c = mController.screenToWorld(getWidth() / 2f + dx, getHeight() / 2f + dy);
				mController.setMapCenter(c);
				notifyObservers(MapStatus.centerChang, c);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				notifyObservers(MapStatus.onLongPressDown, mController.screenToWorld(e.getX(), e.getY()));
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Point p = mController.screenToWorld(e.getX(), e.getY());
				Annotation hit = markerAt(p);
				if (hit != null) {
					notifyObservers(MapStatus.onAnnotationClicked, hit);
				} else {
					notifyObservers(MapStatus.onPoiClicked, new PoiFavorite(p));
				}
				return true;
			}
		});
	}

	public void setMapStatuChangeListener(MapLoadListener listener) {
		mLoadListener = listener;
		reportLoaded();
	}

	public MapController getController() {
		return mController;
	}

	public MapRenderer getSmallMapRenderer() {
		return mSmallRenderer;
	}

	public void setSmallViewVisiable(boolean visible) {
		mSmallVisible = visible;
	}

	public void setSmallViewport(Rect viewport) {
		mSmallViewport = viewport;
	}

	/** While set, touches do not reach the map. */
	public void setInterceptTouch(boolean intercept) {
		mInterceptTouch = intercept;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mLoaded) {
			notifyObservers(MapStatus.onSurfaceChanged, new Point(w, h));
		}
		reportLoaded();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mInterceptTouch || !mLoaded) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			NaviManager.getNaviManager().setLockMap(false);
			notifyObservers(MapStatus.touchMap, null);
		}
		return mGestures.onTouchEvent(event);
	}

	private void reportLoaded() {
		if (!mLoaded && mLoadListener != null && getWidth() > 0 && getHeight() > 0) {
			mLoaded = true;
			mLoadListener.OnMapLoadListener(MapStatus.loaded);
		}
	}

	private Annotation markerAt(Point p) {
		int hitMeters = (int) (MARKER_HIT * mController.metersPerPixel());
		Annotation best = null;
		int bestDis = Integer.MAX_VALUE;
		for (Overlay o : mController.getOverlays()) {
			if (o instanceof Annotation && ((Annotation) o).getPosition() != null) {
				int d = NaviCoreUtil.distance(p, ((Annotation) o).getPosition());
				if (d <= hitMeters && d < bestDis) {
					bestDis = d;
					best = (Annotation) o;
				}
			}
		}
		return best;
	}

	private static void notifyObservers(MapStatus status, Object data) {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().notifyObservers(status, data);
		}
	}
}
