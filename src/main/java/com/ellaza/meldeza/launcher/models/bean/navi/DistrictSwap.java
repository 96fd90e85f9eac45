package com.ellaza.meldeza.launcher.models.bean.navi;

/** A search reply that names a district instead of POIs: its name and centre "lon,lat" (degrees). */
public class DistrictSwap {
	public String name;
	public String centerPoint;
}
