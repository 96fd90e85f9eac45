package com.ellaza.meldeza.launcher.common.util.navi;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.mapdal.WorldManager;
import com.ellaza.meldeza.launcher.models.bean.navi.CityInfo;

import java.util.ArrayList;
import java.util.List;

/** The city picker's regions, read from the map engine's region table. */
public class CityUtil {

	public interface onSearchCitysListener {
		void onResultAllCitys(List<CityInfo> list);

		void onResultBykeywordCitys(List<CityInfo> list);
	}

	private static CityUtil sInstance;
	private onSearchCitysListener mListener;

	private CityUtil() {
	}

	public static synchronized CityUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CityUtil();
		}
		return sInstance;
	}

	public void setSearchCitysListener(onSearchCitysListener listener) {
		mListener = listener;
	}

	/** Provinces (with their cities) and municipalities, in table order. */
	public void searchCityList() {
		List<CityInfo> list = new ArrayList<CityInfo>();
		for (WorldManager.Region r : WorldManager.getInstance().getRegions()) {
			if (r.parentId == 0) {
				CityInfo info = toInfo(r);
				if (r.level == 1) {
					for (WorldManager.Region c : WorldManager.getInstance().getRegions()) {
						if (c.parentId == r.id) {
							info.getCityInfo().add(toInfo(c));
						}
					}
				}
				list.add(info);
			}
		}
		if (mListener != null) {
			mListener.onResultAllCitys(list);
		}
	}

	/** Every region whose name holds the keyword. */
	public void searchCityByKeyword(String keyword) {
		List<CityInfo> list = new ArrayList<CityInfo>();
		for (WorldManager.Region r : WorldManager.getInstance().getRegions()) {
			if (keyword != null && keyword.length() > 0 && r.name.contains(keyword)) {
				list.add(toInfo(r));
			}
		}
		if (mListener != null) {
			mListener.onResultBykeywordCitys(list);
		}
	}

	private static CityInfo toInfo(WorldManager.Region r) {
		CityInfo info = new CityInfo(r.name, r.id, new Point(r.center));
		boolean top = r.parentId == 0;
		info.setHighLevel(top);
		// A municipality is a city without a province: it is chosen as a whole.
		info.setSpecialAdmin(top && r.level == 2);
		info.setDistrint(r.level == 3);
		return info;
	}
}
