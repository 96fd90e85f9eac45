package com.ellaza.meldeza.launcher.common.util.navi;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OnlineSearchControl;
import com.ellaza.poiquery.PoiQuery;
import com.ellaza.poiquery.ReverseGeocoderDetail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Names a map point: the nearest POI within 1 km and the city. Offline first uses the city's
 * offline data when it is on the phone, else the search server. The answer comes on the main
 * thread: state 200 with a ReverseGeocoderDetail, or -1 with null when nothing could be found.
 */
public class ReverseGeocoderUtil {

	public interface ReverseGeocoderCallBack {
		void onReverseGeocoderCallBack(Object data, int state);
	}

	private static final int NEAR = 1000;
	private static ReverseGeocoderUtil sInstance;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public static synchronized ReverseGeocoderUtil getInstance() {
		if (sInstance == null) {
			sInstance = new ReverseGeocoderUtil();
		}
		return sInstance;
	}

	public void getGeocoding(final ReverseGeocoderCallBack callBack, final Point point, boolean offlineFirst) {
		if (point == null) {
			answer(callBack, null);
			return;
		}
		final String city = WorldManager.getInstance().getRegionNameByPosition(point, 8);
		int cityId = WorldManager.getInstance().getPedIdByPosition(point);
		if (offlineFirst && WorldManager.getInstance().dataExist(cityId)) {
			List<PoiQuery.Result> near = PoiQuery.search(cityId, null, 0, point, NEAR);
			PoiQuery.Result r = near == null || near.isEmpty() ? null : near.get(0);
			answer(callBack, detail(point, r == null ? null : r.name, r == null ? null : r.address, r == null ? null : r.pos, city));
			return;
		}
		HttpHandler handler = new HttpHandler(null);
		handler.setRequest(OnlineSearchControl.SEARCH_HOST + "/poi/reverse?x=" + point.x + "&y=" + point.y,
				HttpHandler.HttpRequestType.GET);
		handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int code, String msg, byte[] data) {
				ReverseGeocoderDetail d = null;
				if (code == 200 && data != null) {
					try {
						JSONObject o = new JSONObject(new String(data, "UTF-8"));
						JSONArray pois = o.optJSONArray("pois");
						JSONObject p = pois != null && pois.length() > 0 ? pois.getJSONObject(0) : null;
						d = detail(point, p == null ? null : p.optString("name"), p == null ? null : p.optString("address"),
								p == null ? null : new Point(p.optInt("x"), p.optInt("y")),
								o.optString("city").length() > 0 ? o.optString("city") : null);
					} catch (Exception e) {
						d = null;
					}
				}
				callBack.onReverseGeocoderCallBack(d, d == null ? -1 : 200);
			}
		});
		handler.execute();
	}

	/** The point itself when no POI is near: named after the city. */
	private static ReverseGeocoderDetail detail(Point at, String name, String address, Point poiPos, String city) {
		if (city == null && name == null) {
			return null;
		}
		ReverseGeocoderDetail d = new ReverseGeocoderDetail();
		d.pos = new Point(at);
		d.naviPos = poiPos != null ? new Point(poiPos) : new Point(at);
		d.poiName = name != null ? name : city;
		d.poiAddress = address != null ? address : city;
		d.poiArea = city;
		return d;
	}

	private void answer(final ReverseGeocoderCallBack callBack, final ReverseGeocoderDetail d) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				callBack.onReverseGeocoderCallBack(d, d == null ? -1 : 200);
			}
		});
	}
}
