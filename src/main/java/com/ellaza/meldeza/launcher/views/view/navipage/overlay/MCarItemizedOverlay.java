package com.ellaza.meldeza.launcher.views.view.navipage.overlay;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.map.Overlay;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.presenters.control.MapController;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.MapObserver;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.navi.NaviSessionData;

/**
 * The car icon. It follows the guidance updates and, while the map is locked, keeps the map on
 * the car, turned by the view mode: 0 north up, 1 heading up (2D), 2 heading up (3D).
 */
public class MCarItemizedOverlay extends Overlay implements MapObserver {
	private Point mCarPoint;
	private int mCarOri;
	private int mNaviType;
	private boolean mGpsImage;
	private boolean mAutoZoomMap;
	private boolean mNeedRecordZoomLevel;

	public MCarItemizedOverlay(Context context) {
		NaviManager manager = NaviManager.getNaviManager();
		manager.addObserver(this);
		if (manager.getMapController() != null) {
			manager.getMapController().addOverlay(this);
		}
	}

	/** true: the icon of a GPS-located car; false: the icon of the last known position. */
	public void setCarImage(boolean gps) {
		mGpsImage = gps;
	}

	public void setCarPoint(Point point) {
		mCarPoint = point;
	}

	public Point getCarPoint() {
		return mCarPoint;
	}

	public void setNaviType(int type) {
		mNaviType = type;
		applyView();
	}

	public int getNaviType() {
		return mNaviType;
	}

	public void setAutoZoomMap(boolean auto) {
		mAutoZoomMap = auto;
	}

	public void setNeedRecordZoomLevel(boolean need) {
		mNeedRecordZoomLevel = need;
	}

	/** The icon runs on the positions of the guidance (GPS or simulation). */
	public boolean isRunCarGPS() {
		return true;
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case naviDataChange: {
			NaviSessionData d = (NaviSessionData) data;
			mCarPoint = d.carPos;
			mCarOri = d.carOri;
			if (NaviManager.getNaviManager().isLockMap()) {
				follow();
				if (mAutoZoomMap) {
					autoZoom(d.distanceToTurn);
				}
			}
			break;
		}
		case lockMap:
		case resumeNavi:
		case smoothTracking:
			follow();
			break;
		case gpsConnected:
			mGpsImage = true;
			break;
		case gpsDisConnected:
			mGpsImage = false;
			break;
		default:
			break;
		}
	}

	private void follow() {
		MapController map = NaviManager.getNaviManager().getMapController();
		if (map != null && mCarPoint != null) {
			map.setMapCenter(mCarPoint);
			applyView();
		}
	}

	private void applyView() {
		MapController map = NaviManager.getNaviManager().getMapController();
		if (map == null) {
			return;
		}
		map.setHeading(mNaviType == 0 ? 0 : mCarOri);
		map.setElevation(mNaviType == 2 ? 50 : 90);
	}

	/** Closer to a turn, nearer in: 16 under 200 m, 15 under 1 km, else 14. */
	private void autoZoom(int distanceToTurn) {
		MapController map = NaviManager.getNaviManager().getMapController();
		float zoom = distanceToTurn < 200 ? 16 : distanceToTurn < 1000 ? 15 : 14;
		if (map != null && map.getZoomLevel() != zoom) {
			map.setZoomLevel(zoom);
		}
	}
}
