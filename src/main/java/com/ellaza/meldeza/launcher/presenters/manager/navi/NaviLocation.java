package com.ellaza.meldeza.launcher.presenters.manager.navi;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ellaza.mapdal.GpsTracker;

/**
 * The phone's location fixes (GPS and network) for the navigation: each fix goes to NaviManager
 * and to the engine, whose own GPS is off.
 */
public class NaviLocation implements LocationListener {

	public NaviLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				lm.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
			} catch (SecurityException | IllegalArgumentException e) {
				// No permission or no such provider: that source gives no fixes.
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		NaviManager.getNaviManager().onLocationChanged(location);
		Point p = new Point((int) (location.getLongitude() * 100000), (int) (location.getLatitude() * 100000));
		GpsTracker.getInstance().pushFix(p, location.getSpeed(), location.getBearing());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
