package com.ellaza.meldeza.launcher.views.view.navipage.search;

import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The special-places (epidemic) layer around the point: a SearchResult (code 0), or -4 when the
 * server has none there, -2 when it cannot be reached. The POIs' phone goes into price (sale line)
 * and star (help line).
 */
public class OnlineEpidemicSearch extends OnlineSearchControl {

	@Override
	protected String path(SearchParamBean bean) {
		return new android.net.Uri.Builder().path("/poi/epidemic")
				.appendQueryParameter("x", String.valueOf(bean.getLongitude()))
				.appendQueryParameter("y", String.valueOf(bean.getLatitude())).build().toString();
	}

	@Override
	protected Object parse(JSONObject json, SearchParamBean bean) throws JSONException {
		if (json.optInt("code", -4) != 0) {
			return -4;
		}
		SearchResult result = new SearchResult();
		result.setPois(pois(json));
		if (result.getPois().isEmpty()) {
			return -4;
		}
		for (PoiObj p : result.getPois()) {
			p.setPrice(p.getPhone());
			p.setStar(p.getPhone());
		}
		return result;
	}
}
