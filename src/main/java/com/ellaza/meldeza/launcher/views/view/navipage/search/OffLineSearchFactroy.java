package com.ellaza.meldeza.launcher.views.view.navipage.search;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.meldeza.launcher.models.bean.navi.GasObj;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchControl;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchFactory;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchListener;
import com.ellaza.poiquery.PoiQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches in the offline data of the bean's city (downloaded on the offline-data page). Replies
 * come on the main thread with the request's bean: -3 when the city has no offline data, -4 when
 * nothing matched; none after cancleSearch().
 */
public class OffLineSearchFactroy implements ISearchFactory {
	private static final int KIND_LIST = 0, KIND_GAS = 1, KIND_RESULT = 2;

	@Override
	public ISearchControl createSuggestSearch() {
		return new OfflineSearch(0, false, KIND_LIST);
	}

	@Override
	public ISearchControl creatKeywordSearch() {
		return new OfflineSearch(0, false, KIND_LIST);
	}

	@Override
	public ISearchControl createNearbyTypeSearch() {
		return new OfflineSearch(0, true, KIND_LIST);
	}

	@Override
	public ISearchControl createFourServiceSearch() {
		return new OfflineSearch(OnLineSearchFactory.TYPE_FOUR_SERVICE, true, KIND_LIST);
	}

	@Override
	public ISearchControl createGasSearch() {
		return new OfflineSearch(OnLineSearchFactory.TYPE_GAS, true, KIND_GAS);
	}

	@Override
	public ISearchControl createParkSearch() {
		return new OfflineSearch(OnLineSearchFactory.TYPE_PARK, true, KIND_GAS);
	}

	@Override
	public ISearchControl createNearbyKeywordSearch() {
		return new OfflineSearch(0, true, KIND_RESULT);
	}

	static class OfflineSearch implements ISearchControl<Object> {
		private static final Handler sMain = new Handler(Looper.getMainLooper());
		private final int mType;
		private final boolean mNearby;
		private final int mKind;
		private int mSeq;

		OfflineSearch(int type, boolean nearby, int kind) {
			mType = type;
			mNearby = nearby;
			mKind = kind;
		}

		@Override
		public void doSearch(final SearchParamBean bean) {
			final int seq = ++mSeq;
			int type = mType != 0 ? mType : (mNearby ? bean.getKeyCode() : 0);
			Point center = new Point(bean.getLongitude(), bean.getLatitude());
			int range = mNearby ? (bean.getRang() > 0 ? bean.getRang() : 3000) : 0;
			List<PoiQuery.Result> hits = PoiQuery.search(bean.getCityCode(), bean.getKeyWord(), type, center, range);
			final Object result;
			final int code;
			if (hits == null) {
				result = null;
				code = -3;
			} else if (hits.isEmpty()) {
				result = null;
				code = -4;
			} else {
				int from = Math.max(0, (bean.getPageNum() - 1) * bean.getPageSize());
				List<PoiObj> pois = new ArrayList<PoiObj>();
				for (int i = from; i < hits.size() && i < from + bean.getPageSize(); i++) {
					pois.add(toPoiObj(hits.get(i), i - from));
				}
				code = 0;
				if (mKind == KIND_GAS) {
					result = new GasObj(bean.getKeyWord(), pois);
				} else if (mKind == KIND_RESULT) {
					SearchResult r = new SearchResult();
					r.setPois(pois);
					result = r;
				} else {
					result = new ArrayList<Object>(pois);
				}
			}
			sMain.post(new Runnable() {
				@Override
				public void run() {
					ISearchListener l = bean.getiSearchListener();
					if (seq == mSeq && l != null) {
						l.onSearchResponseSuccess(result, bean, code);
					}
				}
			});
		}

		@Override
		public void select(int group, int child) {
		}

		@Override
		public void backSearch() {
		}

		@Override
		public void cancleSearch() {
			mSeq++;
		}

		private static PoiObj toPoiObj(PoiQuery.Result r, int index) {
			PoiObj p = new PoiObj();
			p.setName(r.name);
			p.setAddress(r.address);
			p.setShowPoint(r.pos);
			p.setDis(r.distance);
			p.setIndex(index);
			p.setPhone(r.phone);
			p.setTypeName(r.brand);
			p.setSource(r.brand);
			p.setOil92Price(r.p92);
			p.setOil95Price(r.p95);
			p.setCp92Price(r.cp92);
			p.setCp95Price(r.cp95);
			return p;
		}
	}
}
