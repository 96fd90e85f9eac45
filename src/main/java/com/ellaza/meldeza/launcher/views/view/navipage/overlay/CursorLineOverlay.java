package com.ellaza.meldeza.launcher.views.view.navipage.overlay;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.map.Overlay;
import com.ellaza.meldeza.launcher.presenters.control.MapController;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;

/** The line from the car to the map centre (or to a point) shown while the map is not locked. */
public class CursorLineOverlay extends Overlay {
	private Point mFrom;
	private Point mTo;

	public CursorLineOverlay(Context context) {
	}

	/** Car to the map centre. */
	public void drawLine() {
		MapController map = NaviManager.getNaviManager().getMapController();
		drawLine(map == null ? null : map.getMapCenter());
	}

	/** Car to the point. */
	public void drawLine(Point to) {
		mFrom = NaviManager.getNaviManager().getCarPoint();
		mTo = to;
		MapController map = NaviManager.getNaviManager().getMapController();
		if (map != null && mFrom != null && mTo != null) {
			map.addOverlay(this);
		}
	}

	public void clean() {
		mFrom = null;
		mTo = null;
		MapController map = NaviManager.getNaviManager().getMapController();
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
