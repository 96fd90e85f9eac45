package com.ellaza.meldeza.launcher.models.bean.navi;

import java.util.List;

/** Gas-station or parking reply of the nearby search on the map, made for one keyword. */
public class GasObj {
	private final String keyword;
	private final List<PoiObj> pois;

	public GasObj(String keyword, List<PoiObj> pois) {
		this.keyword = keyword;
		this.pois = pois;
	}

	/** The POIs of the reply, when it was made for this keyword; else none. */
	public List<PoiObj> getPois(String keyword) {
		if (keyword != null && !keyword.equals(this.keyword)) {
			return new java.util.ArrayList<PoiObj>();
		}
		return pois;
	}
}
