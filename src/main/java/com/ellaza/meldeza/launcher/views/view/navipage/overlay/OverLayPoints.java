package com.ellaza.meldeza.launcher.views.view.navipage.overlay;

import android.graphics.drawable.Drawable;

import com.ellaza.map.Annotation;
import com.ellaza.map.Overlay;
import com.ellaza.meldeza.launcher.presenters.control.MapController;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;

import java.util.ArrayList;
import java.util.List;

/** A group of POI markers on the main map, in the order they were added. */
public class OverLayPoints extends Overlay {
	private final Drawable mMarker;
	private final List<MMarker> mMarkers = new ArrayList<MMarker>();

	public OverLayPoints(Drawable marker) {
		mMarker = marker;
	}

	public void addOverlay(MMarker marker) {
		mMarkers.add(marker);
		MapController map = NaviManager.getNaviManager().getMapController();
		if (map != null) {
			map.addOverlay(marker.getAnnotation());
		}
	}

	public void clean() {
		MapController map = NaviManager.getNaviManager().getMapController();
		for (MMarker m : mMarkers) {
			if (map != null) {
				map.removeOverlay(m.getAnnotation());
			}
		}
		mMarkers.clear();
	}

	/** Position of the marker of this annotation, or -1. */
	public int getAnnotationIndex(Annotation annotation) {
		for (int i = 0; i < mMarkers.size(); i++) {
			if (mMarkers.get(i).getAnnotation() == annotation) {
				return i;
			}
		}
		return -1;
	}
}
