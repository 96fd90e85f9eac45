package com.ellaza.meldeza.launcher.views.view.navipage.search;

import android.graphics.Point;
import android.net.Uri;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchControl;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A search that asks the POI search server over HTTP. The reply comes on the main thread with the
 * bean of the request; after cancleSearch() or a newer doSearch() the older reply is dropped.
 * Errors: -1 timeout, -2 refused or failed.
 */
public abstract class OnlineSearchControl implements ISearchControl<Object> {
	/** The search server; its address is set through ServerSettings. */
	public static final String SEARCH_HOST = "http://search.navi.invalid";

	protected SearchParamBean mBean;
	private HttpHandler mHttpHandler;

	@Override
	public void doSearch(SearchParamBean bean) {
		mBean = bean;
		request(bean);
	}

	@Override
	public void select(int group, int child) {
	}

	@Override
	public void backSearch() {
	}

	@Override
	public void cancleSearch() {
		if (mHttpHandler != null) {
			mHttpHandler.cancel();
			mHttpHandler = null;
		}
	}

	/** Path and query of the request for the bean (after the host). */
	protected abstract String path(SearchParamBean bean);

	/** The reply object for the listener, made from the server's JSON. */
	protected abstract Object parse(JSONObject json, SearchParamBean bean) throws JSONException;

	protected void request(final SearchParamBean bean) {
		cancleSearch();
		final HttpHandler handler = new HttpHandler(bean.getContext());
		mHttpHandler = handler;
		handler.setRequest(SEARCH_HOST + path(bean), HttpHandler.HttpRequestType.GET);
		handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int code, String msg, byte[] data) {
				if (handler != mHttpHandler) {
					return;
				}
				mHttpHandler = null;
				if (code != 200 || data == null) {
					reply(null, bean, code < 0 && msg != null && msg.contains("timed out") ? -1 : -2);
					return;
				}
				try {
					Object result = parse(new JSONObject(new String(data, "UTF-8")), bean);
					if (result instanceof Integer) {
						reply(null, bean, (Integer) result);
					} else {
						reply(result, bean, 0);
					}
				} catch (Exception e) {
					reply(null, bean, -2);
				}
			}
		});
		handler.execute();
	}

	protected void reply(Object result, SearchParamBean bean, int errorCode) {
		ISearchListener l = bean.getiSearchListener();
		if (l != null) {
			l.onSearchResponseSuccess(result, bean, errorCode);
		}
	}

	/** Query of a search request: keyword, city (else the city at the point), point, paging. */
	protected static Uri.Builder searchQuery(SearchParamBean bean, int type) {
		String city = bean.getCity();
		if (city == null || city.length() == 0) {
			city = WorldManager.getInstance().getRegionNameByPosition(
					new Point(bean.getLongitude(), bean.getLatitude()), 8);
		}
		Uri.Builder b = new Uri.Builder().path("/poi/search")
				.appendQueryParameter("kw", bean.getKeyWord() == null ? "" : bean.getKeyWord())
				.appendQueryParameter("city", city == null ? "" : city)
				.appendQueryParameter("x", String.valueOf(bean.getLongitude()))
				.appendQueryParameter("y", String.valueOf(bean.getLatitude()))
				.appendQueryParameter("page", String.valueOf(bean.getPageNum()))
				.appendQueryParameter("size", String.valueOf(bean.getPageSize()));
		if (type != 0) {
			b.appendQueryParameter("type", String.valueOf(type));
		}
		if (bean.isNearby()) {
			b.appendQueryParameter("nearby", "1").appendQueryParameter("range", String.valueOf(bean.getRang()));
		}
		return b;
	}

	protected static List<PoiObj> pois(JSONObject json) throws JSONException {
		List<PoiObj> list = new ArrayList<PoiObj>();
		JSONArray a = json.optJSONArray("pois");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			PoiObj p = new PoiObj();
			p.setName(o.optString("name"));
			p.setAddress(o.optString("address"));
			p.setCity(o.optString("city"));
			p.setShowPoint(new Point(o.optInt("x"), o.optInt("y")));
			p.setDis(o.optInt("dis"));
			p.setIndex(i);
			p.setPhone(o.optString("phone"));
			p.setTypeName(o.optString("brand"));
			p.setSource(o.optString("brand"));
			p.setOil92Price(o.optString("p92"));
			p.setOil95Price(o.optString("p95"));
			p.setCp92Price(o.optString("cp92"));
			p.setCp95Price(o.optString("cp95"));
			list.add(p);
		}
		return list;
	}
}
