package com.ellaza.meldeza.launcher.views.view.navipage.search;

import com.ellaza.meldeza.launcher.models.bean.navi.GasObj;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchControl;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchFactory;
import com.ellaza.poiquery.CityDistributionItem;
import com.ellaza.poiquery.CitySuggestionItem;
import com.ellaza.poiquery.RegionPoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Searches on the POI search server. */
public class OnLineSearchFactory implements ISearchFactory {
	/** Type codes of the map's gas-station and parking searches. */
	static final int TYPE_GAS = 150, TYPE_PARK = 163, TYPE_FOUR_SERVICE = -400;

	@Override
	public ISearchControl createSuggestSearch() {
		return new OnlineSearchControl() {
			@Override
			protected String path(SearchParamBean bean) {
				return new android.net.Uri.Builder().path("/poi/suggest")
						.appendQueryParameter("kw", bean.getKeyWord() == null ? "" : bean.getKeyWord())
						.appendQueryParameter("city", bean.getCity() == null ? "" : bean.getCity())
						.appendQueryParameter("x", String.valueOf(bean.getLongitude()))
						.appendQueryParameter("y", String.valueOf(bean.getLatitude()))
						.appendQueryParameter("size", String.valueOf(bean.getPageSize())).build().toString();
			}

			@Override
			protected Object parse(JSONObject json, SearchParamBean bean) throws JSONException {
				return new ArrayList<Object>(pois(json));
			}
		};
	}

	@Override
	public ISearchControl creatKeywordSearch() {
		return new KeywordSearch();
	}

	@Override
	public ISearchControl createNearbyTypeSearch() {
		return new KeywordSearch();
	}

	@Override
	public ISearchControl createFourServiceSearch() {
		return new TypeSearch(TYPE_FOUR_SERVICE, false);
	}

	@Override
	public ISearchControl createGasSearch() {
		return new TypeSearch(TYPE_GAS, true);
	}

	@Override
	public ISearchControl createParkSearch() {
		return new TypeSearch(TYPE_PARK, true);
	}

	@Override
	public ISearchControl createNearbyKeywordSearch() {
		return new TypeSearch(0, false);
	}

	/**
	 * Keyword (or nearby category) search. Its reply mixes POIs, correction words, per-city counts
	 * and a city suggestion; select() re-runs it on one of those, backSearch() undoes the last select.
	 */
	static class KeywordSearch extends OnlineSearchControl {
		private List<Object> mLast = new ArrayList<Object>();
		private final LinkedList<String[]> mHistory = new LinkedList<String[]>();

		@Override
		public void doSearch(SearchParamBean bean) {
			mHistory.clear();
			super.doSearch(bean);
		}

		@Override
		protected String path(SearchParamBean bean) {
			return searchQuery(bean, bean.isNearby() ? bean.getKeyCode() : 0).build().toString();
		}

		@Override
		protected Object parse(JSONObject json, SearchParamBean bean) throws JSONException {
			List<Object> list = new ArrayList<Object>();
			if (json.has("region")) {
				JSONObject s = json.getJSONObject("suggest");
				list.add(new RegionPoiItem(json.getString("region")));
				list.add(new CitySuggestionItem(s.getString("name"), s.getString("simpleName")));
			} else if (json.has("district")) {
				list.add(new RegionPoiItem(json.getJSONObject("district").getString("name")));
			}
			list.addAll(pois(json));
			JSONArray cities = json.optJSONArray("cities");
			for (int i = 0; cities != null && i < cities.length(); i++) {
				JSONObject c = cities.getJSONObject(i);
				list.add(new CityDistributionItem(c.getString("name"), c.getInt("num")));
			}
			JSONArray words = json.optJSONArray("corrections");
			for (int i = 0; words != null && i < words.length(); i++) {
				list.add(words.getString(i));
			}
			mLast = list;
			return list;
		}

		@Override
		public void select(int group, int child) {
			if (mBean == null) {
				return;
			}
			String keyword = mBean.getKeyWord(), city = mBean.getCity();
			Object chosen = nth(group, child);
			if (chosen == null) {
				return;
			}
			if (chosen instanceof String) {
				keyword = (String) chosen;
			} else if (chosen instanceof CityDistributionItem) {
				city = ((CityDistributionItem) chosen).name;
			} else if (chosen instanceof CitySuggestionItem) {
				city = ((CitySuggestionItem) chosen).name;
			} else {
				city = ((RegionPoiItem) chosen).name;
			}
			mHistory.push(new String[] { mBean.getKeyWord(), mBean.getCity() });
			mBean.setKeyWord(keyword);
			mBean.setCity(city);
			mBean.setPageNum(1);
			request(mBean);
		}

		@Override
		public void backSearch() {
			if (mBean != null && !mHistory.isEmpty()) {
				String[] prev = mHistory.pop();
				mBean.setKeyWord(prev[0]);
				mBean.setCity(prev[1]);
			}
		}

		/** The child-th item of a group of the last reply: 2 words, 3 city counts, 4 city suggestions, 5 regions. */
		private Object nth(int group, int child) {
			int n = 0;
			for (Object o : mLast) {
				boolean inGroup = (group == 2 && o instanceof String) || (group == 3 && o instanceof CityDistributionItem)
						|| (group == 4 && o instanceof CitySuggestionItem) || (group == 5 && o instanceof RegionPoiItem);
				if (inGroup && n++ == child) {
					return o;
				}
			}
			return null;
		}
	}

	/** Nearby search around the point by type code (or keyword): a GasObj for gas/parking, else a SearchResult. */
	static class TypeSearch extends OnlineSearchControl {
		private final int mType;
		private final boolean mGasObj;

		TypeSearch(int type, boolean gasObj) {
			mType = type;
			mGasObj = gasObj;
		}

		@Override
		protected String path(SearchParamBean bean) {
			bean.setNearby(true);
			if (bean.getRang() <= 0) {
				bean.setRang(3000);
			}
			return searchQuery(bean, mType != 0 ? mType : bean.getKeyCode()).build().toString();
		}

		@Override
		protected Object parse(JSONObject json, SearchParamBean bean) throws JSONException {
			List<PoiObj> pois = pois(json);
			if (mGasObj) {
				return new GasObj(bean.getKeyWord(), pois);
			}
			SearchResult result = new SearchResult();
			result.setPois(pois);
			return result;
		}
	}
}
