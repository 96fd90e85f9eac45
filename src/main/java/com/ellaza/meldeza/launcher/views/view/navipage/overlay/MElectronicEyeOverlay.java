package com.ellaza.meldeza.launcher.views.view.navipage.overlay;

import com.ellaza.map.Overlay;
import com.ellaza.meldeza.launcher.presenters.control.MapController;
import com.ellaza.navi.CameraData;

/** The road cameras ahead, shown on the map during guidance. */
public class MElectronicEyeOverlay extends Overlay {
	private final MapController mMap;
	private CameraData[] mCameras = new CameraData[0];

	public MElectronicEyeOverlay(MapController map) {
		mMap = map;
	}

	public void show(CameraData[] cameras) {
		mCameras = cameras == null ? new CameraData[0] : cameras;
		if (mCameras.length > 0) {
			mMap.addOverlay(this);
		} else {
			mMap.removeOverlay(this);
		}
	}

	public void clear() {
		mCameras = new CameraData[0];
		mMap.removeOverlay(this);
	}
}
