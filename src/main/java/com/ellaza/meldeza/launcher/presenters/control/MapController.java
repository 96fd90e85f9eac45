package com.ellaza.meldeza.launcher.presenters.control;

import android.graphics.Point;

import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapView;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;

/**
 * The main map's controller: the renderer's view state plus the app's rules. Zoom and heading
 * changes are reported to the map observers (zoomChang, heading), the traffic layer switch is
 * saved in the settings.
 */
public class MapController extends MapRenderer {

	public MapController(MapView view) {
		super(view);
	}

	public Point getMapCenter() {
		return getWorldCenter();
	}

	public void setMapCenter(Point center) {
		setWorldCenter(center);
	}

	public void animateTo(Point center) {
		setWorldCenter(center);
	}

	public void animateToAndZoom(float zoom, Point center) {
		setWorldCenter(center);
		setZoomLevel(zoom);
	}

	@Override
	public void setZoomLevel(float zoom) {
		float before = getZoomLevel();
		super.setZoomLevel(zoom);
		if (getZoomLevel() != before) {
			notifyObservers(MapStatus.zoomChang, getZoomLevel());
		}
	}

	public void zoomTo(float zoom) {
		setZoomLevel(zoom);
	}

	public void zoomIn() {
		setZoomLevel(getZoomLevel() + 1);
	}

	public void zoomOut() {
		setZoomLevel(getZoomLevel() - 1);
	}

	@Override
	public void setHeading(float heading) {
		float before = getHeading();
		super.setHeading(heading);
		if (getHeading() != before) {
			notifyObservers(MapStatus.heading, Float.valueOf(getHeading()));
		}
	}

	/** Switches the traffic layer over and keeps the choice. */
	public void openAndCloseTmc() {
		boolean enable = !UserMsg.getEnableTmc();
		enableTmc(enable);
		UserMsg.saveEnableTmc(enable);
	}

	private static void notifyObservers(MapStatus status, Object data) {
		NaviManager.getNaviManager().notifyObservers(status, data);
	}
}
