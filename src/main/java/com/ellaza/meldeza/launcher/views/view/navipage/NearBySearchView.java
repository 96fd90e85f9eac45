/*
 * Shows a panel of up to three points of interest near the car for a keyword sent in through
 * updata. A keyword is mapped by getFilterKeyWord to a search category, a progress message is
 * shown, and message 0 is posted to the handler. The handler builds a SearchParamBean around the
 * car point, picks a search control by category and runs doSearch with this view as listener.
 * onSearchResponseSuccess unpacks the result into onResult, which inflates the layout on demand
 * and fills the slots with distance, price and icon. The cached pois, searchType and searchPoint
 * let naviDataChange refresh distances and search again once the car has moved away.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.GasObj;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchControl;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchFactory;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchListener;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OnLineSearchFactory;

import java.util.List;


/**
 * The view is its own search listener and the click listener for the three slot images, whose tags
 * hold the PoiObj shown in each slot.
 */
public class NearBySearchView extends BaseView implements ISearchListener,
View.OnClickListener {

	private String mKeyword;
	/**
	 * While true, onSearchResponseSuccess and onResult drop every result; it is cleared only when
	 * updata accepts a new keyword.
	 */
	private boolean isStopSearch;
	/**
	 * Full last result list, not cut to three; getDataCount, naviDataByIndex and the
	 * naviDataChange refresh all read it.
	 */
	private List<PoiObj> pois;
	private String searchType;
	private ISearchControl iSearchControl;
	/**
	 * Car position taken when the last search ran; naviDataChange measures the car's movement from
	 * here.
	 */
	private Point searchPoint;
	/**
	 * Set when simulated navigation stops while the panel is shown, so the search that follows
	 * does not send the outCallNearBySearch notification again.
	 */
	private boolean isSimNaviEnd;
	/**
	 * Slot views for positions 1 to 3; they stay null until init runs.
	 */
	private View layout01;
	private View layout02;
	private View layout03;
	private TextView dis01;
	private TextView dis02;
	private TextView dis03;
	private TextView price01;
	private TextView price02;
	private TextView price03;
	private ImageView img01;
	private ImageView img02;
	private ImageView img03;
	private View priceLayout01;
	private View priceLayout02;
	private View priceLayout03;
	private View downPriceLayout01;
	private View downPriceLayout02;
	private View downPriceLayout03;
	private TextView downPrice01;
	private TextView downPrice02;
	private TextView downPrice03;
	/**
	 * Message 0 is the only search request, so removeMessages(0) cancels a search that is still
	 * pending.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stored in searchPoint so that later naviDataChange calls can measure distance from
			// where this search was made.
			searchPoint = getCatPoint();
			SearchParamBean searchParamBean = new SearchParamBean();
			searchParamBean.setContext(getContext());
			searchParamBean.setiSearchListener(NearBySearchView.this);
			searchParamBean.setKeyWord(mKeyword);
			searchParamBean.setCity(mNaviManager
					.getRegionByPoint(searchPoint));

			searchParamBean.setLongitude(searchPoint.x);
			searchParamBean.setLatitude(searchPoint.y);

			// First page of three results within range 30000; three matches the three display
			// slots.
			searchParamBean.setPageSize(3);
			searchParamBean.setPageNum(1);
			searchParamBean.setRang(30000);

			ISearchFactory iSearchFactory = new OnLineSearchFactory();
			// mKeyword is already normalized here; the gas and parking searches return a GasObj
			// and the others a SearchResult, which onSearchResponseSuccess must cast the same way.
			if (searchParamBean.getKeyWord().equals("加油站")) {
				iSearchControl = iSearchFactory.createGasSearch();
			} else if (searchParamBean.getKeyWord().equals("停车场")) {
				iSearchControl = iSearchFactory.createParkSearch();
			} else {
				iSearchControl = iSearchFactory.createNearbyKeywordSearch();
			}
			iSearchControl.doSearch(searchParamBean);

		}
	};

	public NearBySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {

	}

	@Override
	public void updata(MapStatus mapStatus, Object o) {
		// outCallNearBySearch starts or closes the panel; the other cases keep a visible panel
		// current while navigation runs.
		switch (mapStatus) {
		case outCallNearBySearch:
			// A null payload closes the panel and cancels any pending search.
			if (o == null) {
				setVisibility(View.GONE);
				this.removeAllViews();
				isStopSearch = true;
				handler.removeMessages(0);

			} else if (o instanceof Boolean) {
				return;
			} else {
				// The old panel is torn down first; removing the children makes onResult call init
				// again, because getChildCount() becomes 0.
				setVisibility(View.GONE);
				this.removeAllViews();
				isStopSearch = true;
				handler.removeMessages(0);

				isStopSearch = false;
				String keyword = (String) o;
				// Example: "洗手间" becomes "卫生间" and a search starts; an unknown word becomes ""
				// and, if rejected here, shows the failure alert without searching.
				mKeyword = getFilterKeyWord(keyword);
				if (!Utils.isNull(mKeyword)) {
					String info = getContext().getResources().getString(
							R.string.navi_search_please_wait);
					mNaviManager.getmapPage().showMapProgress(info);
					if (isSimNaviEnd) {
						isSimNaviEnd = false;
					}
					handler.sendEmptyMessage(0);
				} else {
					String searchFailedNearby = getContext().getResources()
							.getString(R.string.navi_searchFailedNearby);
					((MainActivity) getContext())
							.showAlert(searchFailedNearby);
				}
			}
			break;
		case naviDataChange:

			// Only while the panel is shown: the cached pois are replayed against the new car
			// position with isChangQuery true, so distances refresh without notifying again or
			// closing the popup. If the car is over 2000 from searchPoint (e.g. 2500), a new
			// search runs and moves searchPoint.
			if (getVisibility() == View.VISIBLE) {
				NaviSessionData naviSessionData = (NaviSessionData) o;
				if (pois != null && pois.size() > 0) {
					onResult(pois, searchType, naviSessionData.carPos, true);
				}
				int distance = NaviManager.getNaviManager().getDistance(
						naviSessionData.carPos, searchPoint);
				if (distance > 2000) {
					handler.sendEmptyMessage(0);
				}
			}

			break;
		case startNavi:
		case startSimNavi:
			isSimNaviEnd = false;
			break;
		case stopSimNavi:
			// The popup is closed and the search runs again from the point getCatPoint gives now.
			if (getVisibility() == View.VISIBLE) {
				dismissPopwindow();
				isSimNaviEnd = true;
				handler.sendEmptyMessage(0);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Only cancels; the panel's visibility and the cached pois are left as they are.
	 */
	public void stopSearch() {
		isStopSearch = true;
		handler.removeMessages(0);
	}

	/**
	 * isChangQuery is true for the naviDataChange refresh and false for a fresh search response;
	 * centerPoint is the car position that distances are measured from.
	 */
	public void onResult(List<PoiObj> pois, String searchType, Point centerPoint,
			boolean isChangQuery) {
		if (isStopSearch) {
			return;
		}
		this.searchType = searchType;
		// An empty result alerts and stops only when the panel is hidden, as on a first search;
		// during a refresh the current panel stays as it is.
		if (pois == null || pois.isEmpty()) {
			if (getVisibility() == View.GONE) {
				String searchFailedNearby = getContext().getResources()
						.getString(R.string.navi_searchFailedNearby);
				((MainActivity) getContext())
				.showAlert(searchFailedNearby);
				stopSearch();
			}
			return;
		}
		this.pois = pois;
		// A fresh result notifies observers once; updata ignores its own Boolean notice.
		if (!isChangQuery && !isSimNaviEnd) {
			mNaviManager.notifyObservers(MapStatus.outCallNearBySearch, true);
		}
		setVisibility(View.VISIBLE);
		// updata removes all children on each new keyword, so the layout is inflated again here
		// before any slot field is used.
		if (getChildCount() == 0) {
			init();
		}
		layout01.setVisibility(View.GONE);
		layout02.setVisibility(View.GONE);
		layout03.setVisibility(View.GONE);

		if (!isChangQuery) {
			dismissPopwindow();
		}

		// Slots are chosen by count so a single result sits in the middle: 1 result uses slot 2; 2
		// results use slots 1 and 3; 3 results use slots 1, 2 and 3.
		for (int i = 0; i < pois.size() && i < 3; i++) {
			PoiObj poiObj = pois.get(i);
			poiObj.setIndex(i);
			// An open popup gets the new distance for the same index, so it stays in step with the
			// panel.
			if (NearGasView.getNearGasView(getContext()).isShowing()) {
				NearGasView.getNearGasView(getContext()).updataDis(i, poiObj);
			}

			// type is the drawable shown in the slot and icon is stored on the PoiObj; both stay
			// -1 when searchType matches no branch.
			int type = -1;
			int icon = -1;


			if (searchType.equals("餐饮美食") || searchType.equals("美食美食")) {
				type = R.drawable.navi_ic_eat_01;
				icon = R.drawable.navi_ic_eat_02;
			}

			else if (searchType.equals("宾馆住宿")) {
				type = R.drawable.navi_ic_hotel_01;
				icon = R.drawable.navi_ic_hotel_02;
			}
			else if (searchType.equals("医疗卫生")) {
				type = R.drawable.navi_ic_hospital_01;
				icon = R.drawable.navi_ic_hospital_02;
			}
			else if (searchType.equals("4S店") || searchType.equals("4s店")) {
				type = R.drawable.navi_ic_4s_01;
				icon = R.drawable.navi_ic_4s_02;
			}
			else if (searchType.equals("银行")) {
				// Matched by name substring in the order listed, so the first match wins; a name
				// matching none gets the generic bank icon.
				if (poiObj.getName().contains("农业银行")) {
					type = R.drawable.navi_ic_bank_1_01;
					icon = R.drawable.navi_ic_bank_1_02;
				} else if (poiObj.getName().contains("中国银行")) {
					type = R.drawable.navi_ic_bank_2_01;
					icon = R.drawable.navi_ic_bank_2_02;
				} else if (poiObj.getName().contains("交通银行")) {
					type = R.drawable.navi_ic_bank_3_01;
					icon = R.drawable.navi_ic_bank_3_02;
				} else if (poiObj.getName().contains("招商银行")) {
					type = R.drawable.navi_ic_bank_4_01;
					icon = R.drawable.navi_ic_bank_4_02;
				} else if (poiObj.getName().contains("中信")) {
					type = R.drawable.navi_ic_bank_5_01;
					icon = R.drawable.navi_ic_bank_5_02;
				} else if (poiObj.getName().contains("民生银行")) {
					type = R.drawable.navi_ic_bank_6_01;
					icon = R.drawable.navi_ic_bank_6_02;
				} else if (poiObj.getName().contains("光大银行")) {
					type = R.drawable.navi_ic_bank_7_01;
					icon = R.drawable.navi_ic_bank_7_02;
				} else if (poiObj.getName().contains("华夏银行")) {
					type = R.drawable.navi_ic_bank_8_01;
					icon = R.drawable.navi_ic_bank_8_02;
				} else if (poiObj.getName().contains("北京银行")) {
					type = R.drawable.navi_ic_bank_9_01;
					icon = R.drawable.navi_ic_bank_9_02;
				} else if (poiObj.getName().contains("工商银行")) {
					type = R.drawable.navi_ic_bank_10_01;
					icon = R.drawable.navi_ic_bank_10_02;
				} else if (poiObj.getName().contains("建设银行")) {
					type = R.drawable.navi_ic_bank_11_01;
					icon = R.drawable.navi_ic_bank_11_02;
				} else {
					type = R.drawable.navi_ic_bank_01;
					icon = R.drawable.navi_ic_bank_02;
				}
			}
			else if (searchType.equals("卫生间")) {
				type = R.drawable.navi_ic_toilet_01;
				icon = R.drawable.navi_ic_toilet_02;
			}
			else if (searchType.equals("加油站")) {
				// Gas brand icons need an exact typeName match; anything else gets the generic gas
				// icon.
				if (poiObj.getTypeName().equals("中国石油")) {
					type = R.drawable.navi_ic_sy_01;
					icon = R.drawable.navi_ic_sy_02;

				} else if (poiObj.getTypeName().equals("中国石化")) {
					type = R.drawable.navi_ic_sh_01;
					icon = R.drawable.navi_ic_sh_02;

				} else if (poiObj.getTypeName().equals("微车")) {
					type = R.drawable.navi_ic_weiche_01;
					icon = R.drawable.navi_ic_weiche_02;

				} else {
					type = R.drawable.navi_ic_jyz_01;
					icon = R.drawable.navi_ic_jyz_02;
				}

			}
			else if (searchType.equals("停车场")) {
				type = R.drawable.navi_ic_parkinglot_01;
				icon = R.drawable.navi_ic_parkinglot_02;
			}

			poiObj.setType(icon);
			// Raw distance is kept on the PoiObj, and the formatted string goes to the slot text.
			int distance = NaviManager.getNaviManager().getDistance(
					poiObj.getShowPoint(), centerPoint);
			String dis = Utils.formatDis(distance);
			poiObj.setDis(distance);

			if (i == 0 && pois.size() > 1) {
				layout01.setVisibility(View.VISIBLE);
				dis01.setText(dis);

				downPriceLayout01.setVisibility(View.GONE);
				// Price order: an explicit price first, then the 92 price. For source "weiche" the
				// shown price is cp92, and a discount badge shows oil92 minus cp92 when positive:
				// "7.50" and "7.20" give price "7.20" and badge "0.30". Both strings must parse as
				// numbers there.
				if (poiObj.getPrice() != null && !poiObj.getPrice().equals("")) {
					price01.setText(poiObj.getPrice());
					priceLayout01.setVisibility(View.VISIBLE);
				} else if (poiObj.getOil92Price() != null
						&& !poiObj.getOil92Price().equals("")) {
					priceLayout01.setVisibility(View.VISIBLE);
					if (poiObj.getSource() != null
							&& poiObj.getSource().equals("weiche")) {
						double cp92Price = Double.parseDouble(poiObj
								.getOil92Price())
								- Double.parseDouble(poiObj.getCp92Price());
						if (cp92Price > 0) {

							downPriceLayout01.setVisibility(View.VISIBLE);
							downPrice01
							.setText(String.format("%.2f", cp92Price));
						}
						price01.setText(poiObj.getCp92Price());
					} else {
						price01.setText(poiObj.getOil92Price());
					}
				} else {
					priceLayout01.setVisibility(View.GONE);
				}
				img01.setImageResource(type);
				// Star icon records the slot (0, 1, 2), which can differ from the list index: a
				// single result has index 0 but star icon 1.
				poiObj.setStarIcon(0);
				img01.setTag(poiObj);
				img01.setOnClickListener(this);
			}
			// Slot 2 repeats the slot 1 logic with its own views.
			if (i == 1 && pois.size() == 3 || i == 0 && pois.size() == 1) {
				layout02.setVisibility(View.VISIBLE);
				dis02.setText(dis);

				downPriceLayout02.setVisibility(View.GONE);
				if (poiObj.getPrice() != null && !poiObj.getPrice().equals("")) {
					price02.setText(poiObj.getPrice());
					priceLayout02.setVisibility(View.VISIBLE);
				} else if (poiObj.getOil92Price() != null
						&& !poiObj.getOil92Price().equals("")) {
					priceLayout02.setVisibility(View.VISIBLE);
					if (poiObj.getSource() != null
							&& poiObj.getSource().equals("weiche")) {
						double cp92Price = Double.parseDouble(poiObj
								.getOil92Price())
								- Double.parseDouble(poiObj.getCp92Price());
						if (cp92Price > 0) {
							downPriceLayout02.setVisibility(View.VISIBLE);
							downPrice02
							.setText(String.format("%.2f", cp92Price));
						}
						price02.setText(poiObj.getCp92Price());
					} else {
						price02.setText(poiObj.getOil92Price());
					}

				} else {
					priceLayout02.setVisibility(View.GONE);
				}
				poiObj.setStarIcon(1);
				img02.setTag(poiObj);
				img02.setOnClickListener(this);
				img02.setImageResource(type);
			}
			// Slot 3 repeats the same logic; with two results it holds the second one.
			if (i == 2 || i == 1 && pois.size() == 2) {
				layout03.setVisibility(View.VISIBLE);
				dis03.setText(dis);

				downPriceLayout03.setVisibility(View.GONE);
				if (poiObj.getPrice() != null && !poiObj.getPrice().equals("")) {
					price03.setText(poiObj.getPrice());
					priceLayout03.setVisibility(View.VISIBLE);
				} else if (poiObj.getOil92Price() != null
						&& !poiObj.getOil92Price().equals("")) {
					priceLayout03.setVisibility(View.VISIBLE);
					if (poiObj.getSource() != null
							&& poiObj.getSource().equals("weiche")) {
						double cp92Price = Double.parseDouble(poiObj
								.getOil92Price())
								- Double.parseDouble(poiObj.getCp92Price());
						if (cp92Price > 0) {
							downPriceLayout03.setVisibility(View.VISIBLE);
							downPrice03
							.setText(String.format("%.2f", cp92Price));
						}
						price03.setText(poiObj.getCp92Price());
					} else {
						price03.setText(poiObj.getOil92Price());
					}

				} else {
					priceLayout03.setVisibility(View.GONE);
				}

				img03.setImageResource(type);
				poiObj.setStarIcon(2);
				img03.setTag(poiObj);
				img03.setOnClickListener(this);
			}
		}

	}

	/**
	 * Binds every slot field from one fresh inflation and adds it filling this view; onResult
	 * calls it whenever the view has no children.
	 */
	private void init() {
		View layout = LayoutInflater.from(getContext()).inflate(
				R.layout.navi_layout_near_gas, null);
		layout01 = layout.findViewById(R.id.rl1);
		layout02 = layout.findViewById(R.id.rl2);
		layout03 = layout.findViewById(R.id.rl3);

		dis01 = (TextView) layout.findViewById(R.id.dis1);
		dis02 = (TextView) layout.findViewById(R.id.dis2);
		dis03 = (TextView) layout.findViewById(R.id.dis3);

		priceLayout01 = layout.findViewById(R.id.priceLayout1);
		priceLayout02 = layout.findViewById(R.id.priceLayout2);
		priceLayout03 = layout.findViewById(R.id.priceLayout3);

		price01 = (TextView) layout.findViewById(R.id.price1);
		price02 = (TextView) layout.findViewById(R.id.price2);
		price03 = (TextView) layout.findViewById(R.id.price3);

		downPriceLayout01 = layout.findViewById(R.id.youhuipriceLayout1);
		downPriceLayout02 = layout.findViewById(R.id.youhuipriceLayout2);
		downPriceLayout03 = layout.findViewById(R.id.youhuipriceLayout3);

		downPrice01 = (TextView) layout.findViewById(R.id.youhuiprice1);
		downPrice02 = (TextView) layout.findViewById(R.id.youhuiprice2);
		downPrice03 = (TextView) layout.findViewById(R.id.youhuiprice3);

		img01 = (ImageView) layout.findViewById(R.id.btn1);
		img02 = (ImageView) layout.findViewById(R.id.btn2);
		img03 = (ImageView) layout.findViewById(R.id.btn3);

		addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	private Point getCatPoint() {
		// During simulated navigation the simulated position is used when one exists; otherwise it
		// falls back to the real car point.
		if (mNaviManager.isSimNavi()) {
			if (mNaviManager.getCarSimPoint() == null) {
				return mNaviManager.getCarPoint();
			} else {

				return mNaviManager.getCarSimPoint();
			}
		} else {
			return mNaviManager.getCarPoint();
		}
	}

	@Override
	public void onSearchResponseSuccess(Object DataObj,
			SearchParamBean searchParamBean, int isSessionOutDate) {

		// Progress is hidden for every response, including those dropped below.
		mNaviManager.getmapPage().hideMapProgress();

		// A null response alerts only if nothing is shown yet, the same rule onResult uses for
		// empty lists.
		if (DataObj == null) {
			if (getVisibility() == View.GONE) {
				String searchFailedNearby = getContext().getResources().getString(R.string.navi_searchFailedNearby);
				((MainActivity) getContext())
				.showAlert(searchFailedNearby);
				stopSearch();
			}
		}
		if (isStopSearch || DataObj == null) {
			return;
		}
		// The cast must match the control the handler picked for the same keyword: GasObj for gas
		// and parking, SearchResult otherwise.
		if (searchParamBean.getKeyWord().equals("加油站")) {
			onResult(
					((GasObj) DataObj).getPois(searchParamBean
							.getKeyWord()),
							searchParamBean.getKeyWord(), getCatPoint(), false);
		} else if (searchParamBean.getKeyWord().equals("停车场")) {
			onResult(
					((GasObj) DataObj).getPois(searchParamBean
							.getKeyWord()),
							searchParamBean.getKeyWord(), getCatPoint(), false);

		} else {
			onResult(
					((SearchResult) DataObj).getPois(),
					searchParamBean.getKeyWord(), getCatPoint(), false);
		}

	}

	public void selectDataByIndex(int index) {
		// index is a slot position, not a list index: with one result, that result is at slot
		// index 1. Values outside 0 to 2 do nothing.
		if (index == 0) {
			onClick(img01);
		} else if (index == 1) {
			onClick(img02);
		} else if (index == 2) {
			onClick(img03);
		}

	}

	public void naviDataByIndex(int index) {
		// Here index is a position in the full pois list, so pois must be set and index below its
		// size.
		PoiObj poiObj = pois.get(index);
		mNaviManager.starRoutPlan(poiObj.getPoiFavorite());
	}

	public int getDataCount() {
		return pois != null ? pois.size() : 0;
	}

	@Override
	public void onClick(View v) {
		// The tag was set to the slot's PoiObj in onResult; the shared NearGasView popup then
		// shows that point.
		PoiObj poiObj = (PoiObj) v.getTag();
		NearGasView.getNearGasView(getContext()).updateView(v, poiObj, this);
	}

	public void dismissPopwindow() {

		// The popup is shared through NearGasView.getNearGasView, so this closes it for every
		// caller.
		if (NearGasView.getNearGasView(getContext()).isShowing()) {

			NearGasView.getNearGasView(getContext()).dismiss();
		}
	}

	// Maps keyword synonyms to the search category; "" when none matches.
	public String getFilterKeyWord(String keyWord) {

		// Matching is exact and case-sensitive, so "WC" matches no case; keyWord must not be null.
		// Every category returned is one that onResult's icon chain tests, and "4S店" is folded to
		// "4s店".
		if (keyWord.equals("加油站") || keyWord.equals("加油加气站")
				|| keyWord.equals("加油加汽站")) {
			return "加油站";
		} else if (keyWord.equals("停车场") || keyWord.equals("停车厂")
				|| keyWord.equals("停车位")) {
			return "停车场";
		} else if (keyWord.equals("卫生间") || keyWord.equals("洗手间")
				|| keyWord.equals("公厕") || keyWord.equals("公共厕所")
				|| keyWord.equals("toilet") || keyWord.equals("wc")
				|| keyWord.equals("厕所")) {
			return "卫生间";
		} else if (keyWord.equals("医疗卫生") || keyWord.equals("医院")
				|| keyWord.equals("诊所") || keyWord.equals("卫生院")
				|| keyWord.equals("卫生所") || keyWord.equals("急救中心")) {
			return "医疗卫生";
		} else if ( keyWord.equals("餐饮") ||  keyWord.equals("美食") || keyWord.equals("餐饮美食")) {
			return "餐饮美食";
		} else if (keyWord.equals("4s店") || keyWord.equals("四s店")
				|| keyWord.equals("4S店") || keyWord.equals("四S店")) {
			return "4s店";
		} else if (keyWord.equals("银行")) {
			return "银行";
		} else if (keyWord.equals("宾馆住宿") || keyWord.equals("宾馆") 
				|| keyWord.equals("住宿") ) {
			return "宾馆住宿";
		}
		return "";
	}

}
