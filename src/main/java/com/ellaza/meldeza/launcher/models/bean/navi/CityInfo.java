package com.ellaza.meldeza.launcher.models.bean.navi;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A region of the city picker: a province (high level, with its cities), a municipality or
 * special region (high level and special: chosen as a whole), a city, or a district.
 */
public class CityInfo {
	private final String cname;
	private final int cityCode;
	private final Point point;
	private final List<CityInfo> cityInfo = new ArrayList<CityInfo>();
	private boolean highLevel;
	private boolean specialAdmin;
	private boolean distrint;

	public CityInfo(String cname, int cityCode, Point point) {
		this.cname = cname;
		this.cityCode = cityCode;
		this.point = point;
	}

	public String getCname() {
		return cname;
	}

	public int getCityCode() {
		return cityCode;
	}

	/** Centre, lon/lat * 1e5. */
	public Point getPoint() {
		return point;
	}

	/** The cities (or districts) inside. */
	public List<CityInfo> getCityInfo() {
		return cityInfo;
	}

	public boolean isHighLevel() {
		return highLevel;
	}

	public void setHighLevel(boolean highLevel) {
		this.highLevel = highLevel;
	}

	public boolean isSpecialAdmin() {
		return specialAdmin;
	}

	public void setSpecialAdmin(boolean specialAdmin) {
		this.specialAdmin = specialAdmin;
	}

	public boolean isDistrint() {
		return distrint;
	}

	public void setDistrint(boolean distrint) {
		this.distrint = distrint;
	}
}
