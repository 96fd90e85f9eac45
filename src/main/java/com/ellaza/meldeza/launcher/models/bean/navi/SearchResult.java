package com.ellaza.meldeza.launcher.models.bean.navi;

import java.util.ArrayList;
import java.util.List;

/** A search reply: the POIs, or a district to go to, or the cities where the keyword has hits. */
public class SearchResult {
	private List<PoiObj> pois = new ArrayList<PoiObj>();
	public DistrictSwap districtSwap;
	public List<City> cityDistributions;
	private boolean fromOut;

	public List<PoiObj> getPois() {
		return pois;
	}

	public void setPois(List<PoiObj> pois) {
		this.pois = pois;
	}

	public boolean isFromOut() {
		return fromOut;
	}

	public void setFromOut(boolean fromOut) {
		this.fromOut = fromOut;
	}
}
