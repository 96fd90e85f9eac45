package com.ellaza.meldeza.launcher.views.view.navipage.overlay;

import com.ellaza.map.Annotation;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.models.bean.navi.GLAnnotIconInfo;

/** A POI marker on the map: the POI, its icon, and whether tapping it shows the detail tip. */
public class MMarker {
	public boolean mIsDetailTip = true;
	private final PoiFavorite mPoi;
	private final Annotation mAnnotation;

	public MMarker(PoiFavorite poi, GLAnnotIconInfo info) {
		mPoi = poi;
		mAnnotation = new Annotation(poi.displayPos != null ? poi.displayPos : poi.pos, info.iconId, info.iconPvoit);
		mAnnotation.setTitle(poi.name);
	}

	public PoiFavorite getPoi() {
		return mPoi;
	}

	public Annotation getAnnotation() {
		return mAnnotation;
	}
}
