package com.ellaza.meldeza.launcher.views.view.navipage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.MapObserver;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.fvwcrs.android.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapPageNaviTest {
	private final List<MapStatus> seen = new ArrayList<MapStatus>();

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private long fixTime = 1000000;

	private static Rect box(View v) {
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		return r;
	}

	/** Opens the map page from the start and listens to the map events. */
	private MainActivity openMap() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		MyPreferenceManager.getInstance(app).commitBoolean("disclaimer_selected", true);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(2000);
		a.showPage(-1, 20001, null);
		idle(2000);
		assertTrue(NaviManager.getNaviManager().isMapInitFinish());
		NaviManager.getNaviManager().addObserver(new MapObserver() {
			@Override
			public void updata(MapStatus status, Object data) {
				seen.add(status);
			}
		});
		return a;
	}

	private void fix(double lon, double lat) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setSpeed(10);
		l.setAccuracy(5);
		fixTime += 5000;
		l.setTime(fixTime);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		idle(3000);
	}

	@Test
	public void realFixesAreGuidedReroutedAndArrive() {
		MainActivity a = openMap();
		NaviManager nm = NaviManager.getNaviManager();
		fix(116.3975, 39.9085);
		assertTrue(seen.contains(MapStatus.gpsConnected));
		nm.notifyObservers(MapStatus.onLongPressDown, new Point(11643750, 3990850)); // what a long press on the map sends
		idle(1000);
		a.findViewById(R.id.goNaviLayout).performClick();
		idle(1000);
		a.findViewById(R.id.startNaviTv).performClick();
		idle(500);
		assertEquals(20001, a.getCurrentPagePosition());
		assertEquals(View.VISIBLE, a.findViewById(R.id.naviDisplayBoard).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.action_dis)).getText().length() > 0);
		seen.clear();
		fix(116.4075, 39.9085);
		assertTrue(seen.contains(MapStatus.naviDataChange));
		fix(116.4075, 39.9200);
		assertTrue(seen.contains(MapStatus.reRouted));
		fix(116.4375, 39.9085);
		assertTrue(seen.contains(MapStatus.destArrived));
	}

	@Test
	public void routeIsPlannedShownAndSimulatedToArrival() {
		MainActivity a = openMap();
		NaviManager nm = NaviManager.getNaviManager();

		Point car = nm.getCarPoint();
		// East on a highway (3.4 km), then left for 1.1 km.
		PoiFavorite end = new PoiFavorite(new Point(car.x + 4000, car.y + 1000));
		end.name = "目的地";
		nm.starRoutPlan(end);
		idle(500);
		assertTrue(seen.contains(MapStatus.routed));
		assertEquals(3, nm.getRoutes().size());
		String dis = ((TextView) a.findViewById(R.id.route_dis01)).getText().toString();
		assertTrue(dis, dis.endsWith("km"));
		assertTrue(nm.getRoutes().get(0).routeBase.getDescriptionItemTmcSection(0).states[0] > 0); // traffic known

		a.findViewById(R.id.route_detail).performClick();
		idle(500);
		a.findViewById(R.id.startSimNavi).performClick();
		boolean lanesAtTurn = false, highwayBoard = false, camera = false;
		for (int i = 0; i < 600 && !seen.contains(MapStatus.destArrived); i++) {
			idle(1000);
			View lanes = a.findViewById(R.id.laneView), turn = a.findViewById(R.id.action_icon);
			lanesAtTurn |= lanes.isShown() && turn.isShown() && !Rect.intersects(box(lanes), box(turn)); // beside the turn icon
			highwayBoard |= a.findViewById(R.id.highSpeedBoard).isShown() && ((ListView) a.findViewById(R.id.highSpeedBoard)).getCount() > 0;
			camera |= nm.getMapController().getOverlays().contains(nm.getElectronicEyeOverlay());
		}
		assertTrue(lanesAtTurn && highwayBoard && camera);
		assertTrue(seen.contains(MapStatus.newTmcRoute));
		assertTrue(seen.contains(MapStatus.startSimNavi));
		assertTrue(seen.contains(MapStatus.naviDataChange));
		assertTrue(seen.contains(MapStatus.destArrived));
	}
}
