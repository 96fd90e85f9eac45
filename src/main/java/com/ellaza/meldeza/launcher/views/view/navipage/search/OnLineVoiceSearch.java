package com.ellaza.meldeza.launcher.views.view.navipage.search;

import com.ellaza.meldeza.launcher.models.bean.navi.City;
import com.ellaza.meldeza.launcher.models.bean.navi.DistrictSwap;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The voice assistant's POI search. Its reply is a SearchResult: the POIs, or the district the
 * words named, or the cities where the words have hits. The search type picks a category.
 */
public class OnLineVoiceSearch extends OnlineSearchControl {

	@Override
	protected String path(SearchParamBean bean) {
		int type = 0;
		if ("for_gasstationtopic".equals(bean.getSearchType())) {
			type = OnLineSearchFactory.TYPE_GAS;
		} else if ("for_parktopic".equals(bean.getSearchType())) {
			type = OnLineSearchFactory.TYPE_PARK;
		} else if ("for_catertopic".equals(bean.getSearchType())) {
			type = 169;
		}
		return searchQuery(bean, type).build().toString();
	}

	@Override
	protected Object parse(JSONObject json, SearchParamBean bean) throws JSONException {
		SearchResult result = new SearchResult();
		result.setPois(pois(json));
		JSONObject district = json.optJSONObject("district");
		if (district != null) {
			result.districtSwap = new DistrictSwap();
			result.districtSwap.name = district.getString("name");
			result.districtSwap.centerPoint = district.getString("center");
		}
		JSONArray cities = json.optJSONArray("cities");
		if (cities != null) {
			result.cityDistributions = new ArrayList<City>();
			for (int i = 0; i < cities.length(); i++) {
				City c = new City();
				c.name = cities.getJSONObject(i).getString("name");
				c.num = cities.getJSONObject(i).getInt("num");
				result.cityDistributions.add(c);
			}
		}
		return result;
	}
}
