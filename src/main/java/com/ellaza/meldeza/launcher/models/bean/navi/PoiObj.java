package com.ellaza.meldeza.launcher.models.bean.navi;

import android.graphics.Point;

import com.ellaza.mapdal.PoiFavorite;

/**
 * One POI of a search result, a history entry or a favourite. Points are lon/lat * 1e5; prices
 * are texts that parse as numbers.
 */
public class PoiObj {
	public String name;
	public String address;
	private String city;
	private Point showPoint;
	private PoiFavorite poiFavorite;
	private String sortName;
	private int dis;
	private int index;
	private int type;
	private int starIcon;
	private String typeName;
	private String source;
	private String phone;
	private String price;
	private String oil92Price;
	private String cp92Price;
	private String oil95Price;
	private String cp95Price;
	private String orientation;
	private String star;
	private String categories;
	private String detail;

	public PoiObj() {
	}

	public PoiObj(PoiFavorite favorite) {
		poiFavorite = favorite;
		name = favorite.name;
		address = favorite.address;
		city = favorite.regionName;
		Point p = favorite.displayPos != null ? favorite.displayPos : favorite.pos;
		showPoint = p == null ? null : new Point(p);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Point getShowPoint() {
		return showPoint;
	}

	public void setShowPoint(Point showPoint) {
		this.showPoint = showPoint;
	}

	/** The POI as the engine's favourite record (the one it was made from, if any). */
	public PoiFavorite getPoiFavorite() {
		if (poiFavorite == null) {
			PoiFavorite fav = new PoiFavorite(showPoint);
			fav.name = name;
			fav.address = address;
			fav.regionName = city;
			return fav;
		}
		return poiFavorite;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public int getDis() {
		return dis;
	}

	public void setDis(int dis) {
		this.dis = dis;
	}

	/** Distance in metres, as a number. */
	public double getDistance() {
		return dis;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** Drawable id of the POI's icon. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStarIcon() {
		return starIcon;
	}

	public void setStarIcon(int starIcon) {
		this.starIcon = starIcon;
	}

	/** Brand or category name; never null. */
	public String getTypeName() {
		return typeName == null ? "" : typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOil92Price() {
		return oil92Price;
	}

	public void setOil92Price(String oil92Price) {
		this.oil92Price = oil92Price;
	}

	public String getCp92Price() {
		return cp92Price;
	}

	public void setCp92Price(String cp92Price) {
		this.cp92Price = cp92Price;
	}

	public String getOil95Price() {
		return oil95Price;
	}

	public void setOil95Price(String oil95Price) {
		this.oil95Price = oil95Price;
	}

	public String getCp95Price() {
		return cp95Price;
	}

	public void setCp95Price(String cp95Price) {
		this.cp95Price = cp95Price;
	}

	/** "lon,lat" in degrees. */
	public String getNaviLocation() {
		if (showPoint == null) {
			return "";
		}
		return showPoint.x / 100000.0 + "," + showPoint.y / 100000.0;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
