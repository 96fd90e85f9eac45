package com.ellaza.meldeza.launcher.models.bean.navi;

import android.content.Context;

import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchListener;

/**
 * One search request: keyword or type code, point (lon/lat * 1e5), city, paging, range, and the
 * listener that gets the reply together with this same bean.
 */
public class SearchParamBean {
	private Context context;
	private String keyWord;
	private String city;
	private int cityCode;
	private int latitude;
	private int longitude;
	private int pageNum = 1;
	private int pageSize = 15;
	private int keyCode;
	private int fromTag;
	private int searchRom;
	private boolean nearby;
	private boolean online;
	private int rang;
	private String searchType;
	private ISearchListener iSearchListener;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** Type code of a nearby category search (0 = none). */
	public int getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public int getFromTag() {
		return fromTag;
	}

	public void setFromTag(int fromTag) {
		this.fromTag = fromTag;
	}

	public int getSearchRom() {
		return searchRom;
	}

	public void setSearchRom(int searchRom) {
		this.searchRom = searchRom;
	}

	public boolean isNearby() {
		return nearby;
	}

	public void setNearby(boolean nearby) {
		this.nearby = nearby;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	/** Search radius in metres (nearby searches). */
	public int getRang() {
		return rang;
	}

	public void setRang(int rang) {
		this.rang = rang;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public ISearchListener getiSearchListener() {
		return iSearchListener;
	}

	public void setiSearchListener(ISearchListener iSearchListener) {
		this.iSearchListener = iSearchListener;
	}
}
