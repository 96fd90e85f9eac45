/*
 * City picker for the navigation search page. It shows provinces in pages of rows, each row
 * holding up to four entries, and lets the user open one province's cities or type a keyword to
 * get a flat list of suggestions. init() clears state, binds the adapters, shows the car's current
 * city and asks CityUtil for every city. CityUtil answers through the two onResult callbacks,
 * which post to a Handler; the handler groups the results and refreshes the lists. mEnumCityType
 * selects which list and which page counters the up/next buttons use. The picked name, code and
 * point go back to SearchPage. setPage and initView must both run before init.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleEditText;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.scale.ScaleListView;
import com.ellaza.scale.ScaleRelativeLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.CityUtil;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.CityInfo;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.adapters.CityAdapter;
import com.ellaza.meldeza.launcher.views.adapters.SuggestCityAdapter;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

import java.util.ArrayList;
import java.util.List;

public class CitySelectView extends BaseView implements CityAdapter.ClickCityCallBack,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		TextWatcher, CityUtil.onSearchCitysListener {
	/**
	 * Province rows built by setList in pro mode; each inner list holds up to four provinces.
	 */
	private List<List<CityInfo>> mProInfos = new ArrayList<List<CityInfo>>();
	/**
	 * Rows of the selected province's cities, rebuilt on each province click.
	 */
	private List<List<CityInfo>> mCityInfos = new ArrayList<List<CityInfo>>();
	/**
	 * Flat, filtered keyword results, paged mSuggestPageNum items at a time with no row grouping.
	 */
	private List<CityInfo> mSuggestCityInfos = new ArrayList<CityInfo>();
	private View mView;
	private Context mContext;

	public static enum enumCityType {
		pro, // 省份类型
		city, // 市类型
		suggest // 查询建议
	}

	/**
	 * Current mode. It decides which list setList fills, which views refreshCity shows, and which
	 * counters nextPage, upPage and setNextUpEnable use; clear() resets it to pro.
	 */
	private enumCityType mEnumCityType = enumCityType.pro;
	private CityUtil mCityUtil;
	private ScaleListView mProLv, mCityLv, mSuggestLv;
	private CityAdapter mProAdapter, mCityAdapter;
	private SuggestCityAdapter mSuggestCityAdapter;
	private SearchPage mPage;
	private ScaleImageView mIvClear, mIvUpPage, mIvNextPage;
	private ScaleEditText mSearchEdit;
	private ScaleTextView mTvLocation;
	private ScaleTextView mTvCurArea;
	private ScaleLinearLayout mSearchLayout;
	private ScaleLinearLayout mLocationLayout;
	private ScaleLinearLayout mCurAreaLayout;
	private ScaleRelativeLayout mCityLayout;
	private ScaleLinearLayout mNextUpLayout;
	private ScaleTextView mTvPage;
	private View mHorLine;
	/**
	 * Rows per page, so a province page shows at most 4 × 4 = 16 provinces; mProTotalPage is only
	 * written by spliteProPage.
	 */
	private int mProPageNum = 4;
	private int mProCurPageNum = 1;
	private int mProTotalPage;
	private int mCityPageNum = 4;
	private int mCityCurPageNum = 1;
	private int mCityTotalPage;
	/**
	 * Suggestions per page; with 12 results this gives 3 pages, the last holding 2.
	 */
	private int mSuggestPageNum = 5;
	private int mSuggestCurPageNum = 1;
	private int mSuggestTotalPage;
	/**
	 * Selection handed to SearchPage; written by initLocation, clickCity and onItemClick.
	 */
	private String mCurrentCityName;
	private int mCurrentCityCode;
	private Point mCurrentCityPoint;

	public CitySelectView(Context context) {
		super(context);
	}

	public CitySelectView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void setEnumCityType(enumCityType type) {
		mEnumCityType = type;
	}

	@Override
	public void initView(Context context) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(
				R.layout.navi_cityselect_layout, null);

		// The inflated layout fills this view.
		this.addView(mView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// Touching the background closes the input method; onTouch returns false so the touch is
		// not consumed.
		mView.setOnTouchListener(this);
		mProLv = (ScaleListView) mView.findViewById(R.id.listview_pro_view);
		mCityLv = (ScaleListView) mView.findViewById(R.id.listview_city_view);
		mSuggestLv = (ScaleListView) mView
				.findViewById(R.id.listview_suggest_city);
		mIvClear = (ScaleImageView) mView.findViewById(R.id.iv_clear_edit);
		mSearchEdit = (ScaleEditText) mView.findViewById(R.id.city_search_edit);
		// The shared Configs flag makes sure the input controller is started once, on the edit
		// text of whichever picker initializes first.
		if (!Configs.isKeyboardStart) {
			Configs.isKeyboardStart = true;
			((MainActivity) mContext).mMainController.mInputController.start(mSearchEdit);
		}
		// Returns true so the edit text's own touch handling does not run; the input controller
		// receives the event instead.
		mSearchEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((MainActivity) mContext).mMainController.mInputController
						.setCurrentEditText(mSearchEdit, event);
				return true;
			}
		});
		mTvLocation = (ScaleTextView) mView.findViewById(R.id.tv_location);
		mTvCurArea = (ScaleTextView) mView.findViewById(R.id.tv_current_area);
		mSearchLayout = (ScaleLinearLayout) mView.findViewById(R.id.ll_search);
		mLocationLayout = (ScaleLinearLayout) mView
				.findViewById(R.id.ll_location);
		mCurAreaLayout = (ScaleLinearLayout) mView
				.findViewById(R.id.ll_current_area);
		mCityLayout = (ScaleRelativeLayout) mView.findViewById(R.id.ll_city);
		mNextUpLayout = (ScaleLinearLayout) mView.findViewById(R.id.ll_next_up);
		mIvNextPage = (ScaleImageView) mView.findViewById(R.id.iv_next_page);
		mIvUpPage = (ScaleImageView) mView.findViewById(R.id.iv_up_page);
		mTvPage = (ScaleTextView) mView.findViewById(R.id.tv_search_result_page);
		mHorLine = mView.findViewById(R.id.hor_divider_line);

		setListener();
		// Offsets of 15dp, converted to pixels by getDp.
		setMargins(mIvUpPage, 0, getDp(15), 0, 0);
		setMargins(mIvNextPage, 0, 0, 0, getDp(15));
	}

	private void setListener() {
		mSuggestLv.setOnItemClickListener(this);
		mSearchEdit.addTextChangedListener(this);
		mIvClear.setOnClickListener(this);
		mIvNextPage.setOnClickListener(this);
		mIvUpPage.setOnClickListener(this);
		mTvCurArea.setOnClickListener(this);
	}

	/**
	 * Converts dp to pixels with the display density; at density 2.0, 15 becomes 30.
	 */
	private int getDp(int inputValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				inputValue, getResources().getDisplayMetrics());
	}

	public void setPage(SearchPage mPage) {
		this.mPage = mPage;
	}

	/**
	 * clear() runs first so each list starts empty. initData must bind the adapters before the
	 * handler gets results, because refreshCity calls them.
	 */
	public void init() {
		clear();
		initData();
		initLocation();
		initCity();
	}

	private void initData() {
		mProAdapter = new CityAdapter(mContext, mProInfos, this);
		mProLv.setAdapter(mProAdapter);
		mCityAdapter = new CityAdapter(mContext, mCityInfos, this);
		mCityLv.setAdapter(mCityAdapter);
		mSuggestCityAdapter = new SuggestCityAdapter(mContext, mSuggestCityInfos);
		mSuggestLv.setAdapter(mSuggestCityAdapter);
	}

	private void initCity() {
		// Registers this view for onResultAllCitys and onResultBykeywordCitys, then starts the
		// full city query.
		mCityUtil = CityUtil.getInstance(mContext);
		mCityUtil.setSearchCitysListener(CitySelectView.this);
		mCityUtil.searchCityList();
	}

	private void initLocation() {
		Point point = NaviManager.getNaviManager().getCarPoint();
		// Only a point with positive x and y is trusted. Otherwise the name and code keep whatever
		// clear() left, and the label falls back to the location-failed text when Utils.isNull
		// says the name is empty.
		if (null != point && point.y > 0 && point.x > 0) {
			String currentCityName = NaviManager.getNaviManager()
					.getRegionByPoint(point);
			int currentProCode = NaviManager.getNaviManager()
					.getCityCodeByPoint(point);
			mCurrentCityName = currentCityName;
			mCurrentCityCode = currentProCode;
		}
		if (!Utils.isNull(mCurrentCityName)) {
			String currentLocation = getContext().getString(
					R.string.navi_currentLocation);
			mTvLocation.setText(currentLocation + mCurrentCityName);
		} else {
			mTvLocation.setText(mContext.getResources().getString(
					R.string.navi_city_location_fail));
		}
	}

	/**
	 * Groups a flat list into rows of up to four by advancing i inside the body: with 10 items the
	 * rows are 0–3, 4–7 and 8–9. It appends to the province or city rows by mode, and adds nothing
	 * in suggest mode, so callers clear the target list first.
	 */
	private void setList(List<CityInfo> list) {
		int size = list.size();
		// 每组最多四个，最后一组可以不满
		for (int i = 0; i < size; i++) {
			List<CityInfo> cityInfos = new ArrayList<CityInfo>();
			cityInfos.add(list.get(i));
			if (++i < size) {
				cityInfos.add(list.get(i));
			}
			if (++i < size) {
				cityInfos.add(list.get(i));
			}
			if (++i < size) {
				cityInfos.add(list.get(i));
			}
			if (mEnumCityType == enumCityType.pro) {
				mProInfos.add(cityInfos);
			} else if (mEnumCityType == enumCityType.city) {
				mCityInfos.add(cityInfos);
			}
		}
	}

	/**
	 * Shows the province or city layout for the current mode; suggest mode is ignored. A null
	 * refreshList keeps the adapter's rows and only updates visibility, the page label and the
	 * buttons.
	 */
	private void refreshCity(List<List<CityInfo>> refreshList) {
		if (mEnumCityType == enumCityType.pro) {
			mProLv.setVisibility(View.VISIBLE);
			mCityLv.setVisibility(View.GONE);
			mNextUpLayout.setVisibility(View.VISIBLE);
			mSearchLayout.setVisibility(View.VISIBLE);
			mLocationLayout.setVisibility(View.VISIBLE);
			mCurAreaLayout.setVisibility(View.GONE);
			// 显示页码
			mTvPage.setText(mProCurPageNum + "/" + mProTotalPage);

			if (refreshList != null) {
				mProAdapter.notifyDataSetChanged(refreshList);
			}
			setNextUpEnable();
		} else if (mEnumCityType == enumCityType.city) {
			mCityLv.setVisibility(View.VISIBLE);
			mProLv.setVisibility(View.GONE);
			mNextUpLayout.setVisibility(View.VISIBLE);
			mCurAreaLayout.setVisibility(View.VISIBLE);

			mSearchLayout.setVisibility(View.GONE);
			mLocationLayout.setVisibility(View.GONE);
			setMargins(mHorLine, 0, 0, 0, 0);
			// In city mode the header shows the province just picked, because clickCity stored its
			// name before switching.
			mTvCurArea.setText(mCurrentCityName);
			// 显示页码
			mTvPage.setText(mCityCurPageNum + "/" + mCityTotalPage);

			if (refreshList != null) {
				mCityAdapter.notifyDataSetChanged(refreshList);
			}
			setNextUpEnable();
		}
	}

	/**
	 * Handles keyword results. Null or empty input hides the lists and pager but leaves the old
	 * suggestions in place. Otherwise it drops high-level entries that are not special-admin, and
	 * every district, then resets to page 1.
	 */
	private void refreshDefaultSuggestCity(List<CityInfo> allCityList) {
		if (allCityList == null || allCityList.size() == 0) {
			mSuggestLv.setVisibility(View.GONE);
			mCityLayout.setVisibility(View.GONE);
			mNextUpLayout.setVisibility(View.GONE);
			return;
		}
		if (mSuggestCityInfos != null) {
			mSuggestCityInfos.clear();
		}
		mSuggestCurPageNum = 1;
		List<CityInfo> newAllCityList = new ArrayList<CityInfo>();
		for (int i = 0; i < allCityList.size(); i++) {
			CityInfo info = allCityList.get(i);
			// 不要查询没有上级城市的、区，只有省会和特别行政区
			if (info.isHighLevel() && !info.isSpecialAdmin()) {
				continue;
			}
			if (info.isDistrint()) {
				// 中国香港岛，中国香港九龙
				continue;
			}
			newAllCityList.add(info);
		}
		mSuggestCityInfos.addAll(newAllCityList);
		// spliteSuggestPage also recomputes mSuggestTotalPage before refreshSuggestCity prints it;
		// if filtering removed everything, refreshSuggestCity hides the lists.
		List<CityInfo> suggestList = spliteSuggestPage(mSuggestCurPageNum);
		refreshSuggestCity(suggestList);
	}

	private void refreshSuggestCity(List<CityInfo> suggestList) {
		if (suggestList == null || suggestList.size() == 0) {
			mSuggestLv.setVisibility(View.GONE);
			mCityLayout.setVisibility(View.GONE);
			mNextUpLayout.setVisibility(View.GONE);
			return;
		}

		// Switching to suggest mode makes the pager act on suggestions until hideSuggestLv or
		// clear sets pro again.
		setEnumCityType(enumCityType.suggest);
		mCityLayout.setVisibility(View.VISIBLE);
		mSuggestLv.setVisibility(View.VISIBLE);
		mNextUpLayout.setVisibility(View.VISIBLE);
		mProLv.setVisibility(View.GONE);
		mLocationLayout.setVisibility(View.GONE);
		// 显示页码
		mTvPage.setText(mSuggestCurPageNum + "/" + mSuggestTotalPage);
		mSuggestCityAdapter.refresh(suggestList);
		// Scrolls back to the first item after a page change.
		mSuggestLv.setSelection(0);
		setNextUpEnable();

	}

	/**
	 * clear() must come after onBackFromCitySelectView, because it resets mCurrentCityName and
	 * mCurrentCityCode, which are handed over first.
	 */
	private void backSearchPage() {
		mPage.closeInputMethod(mContext, mSearchEdit);
		setVisibility(View.GONE);
		mPage.onBackFromCitySelectView(mCurrentCityName, mCurrentCityCode,
				mCurrentCityPoint);
		clear();
	}

	private void setMargins(View v, int l, int t, int r, int b) {
		try {
			// Views without margin layout params are left unchanged, and any exception is ignored.
			if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				p.setMargins(l, t, r, b);
				v.requestLayout();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_next_page:
			nextPage();
			break;

		case R.id.iv_up_page:
			upPage();
			break;

		case R.id.iv_clear_edit:
			// Emptying the text fires onTextChanged with an empty string, which returns the view
			// to the province list.
			mSearchEdit.setText(null);
			mPage.closeInputMethod(mContext, mSearchEdit);
			break;

		case R.id.tv_current_area:
			backSearchPage();
			break;
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void updata(MapStatus status, Object value) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mPage.closeInputMethod(mContext, mSearchEdit);
		return false;
	}

	@Override
	public void clickCity(CityInfo cityInfo) {
		mCurrentCityName = cityInfo.getCname();
		mCurrentCityCode = cityInfo.getCityCode();
		mCurrentCityPoint = cityInfo.getPoint();

		// Both the visible list and the mode must agree, so a click on a list that is not current
		// does nothing.
		if (mProLv.getVisibility() == View.VISIBLE
				&& mEnumCityType == enumCityType.pro) {

			// Special-admin entries have no city level, so the click finishes the selection at
			// once.
			if (cityInfo.isSpecialAdmin()) {
				// 如果是中国香港，中国香港九龙，中国澳门是不能点击到市
				backSearchPage();
			} else {
				List<CityInfo> listCity = cityInfo.getCityInfo();
				if (listCity != null && listCity.size() > 0) {
					if (mCityInfos != null) {
						mCityInfos.clear();
					}
					setEnumCityType(enumCityType.city);
					setList(listCity);
					// Each province opens at city page 1; spliteCityPage sets mCityTotalPage
					// before refreshCity shows it.
					mCityCurPageNum = 1;
					refreshCity(spliteCityPage(mCityCurPageNum));
				}
			}
		} else if (mCityLv.getVisibility() == View.VISIBLE
				&& mEnumCityType == enumCityType.city) {

			backSearchPage();
		}
	}

	private void startSearchCityBykeyword(String word) {
		mCityUtil.searchCityByKeyword(word);
	}

	/**
	 * refreshCity(null) in pro mode shows the province page already loaded, without a new query.
	 */
	private void hideSuggestLv() {
		setEnumCityType(enumCityType.pro);
		refreshCity(null); //刷新省份
		mCityLayout.setVisibility(View.VISIBLE);
		mSuggestLv.setVisibility(View.GONE);
		mProLv.setVisibility(View.VISIBLE);
		mLocationLayout.setVisibility(View.VISIBLE);
		mHorLine.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Non-empty text starts a keyword search whose results come back through
		// onResultBykeywordCitys.
		if (!Utils.isNull(s.toString())) {
			startSearchCityBykeyword(s.toString());
			mIvClear.setVisibility(View.VISIBLE);
		} else {
			mIvClear.setVisibility(View.INVISIBLE);
			hideSuggestLv();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the suggestion list has this listener, but the id check keeps the handler limited
		// to it.
		if (parent.getId() == R.id.listview_suggest_city) {
			Adapter adapter = parent.getAdapter();
			if (adapter != null) {
				Object obj = adapter.getItem(position);
				if (obj instanceof CityInfo) {
					CityInfo cityInfo = (CityInfo) obj;
					mCurrentCityName = cityInfo.getCname();
					mCurrentCityCode = cityInfo.getCityCode();
					mCurrentCityPoint = cityInfo.getPoint();
					backSearchPage();
				}
			}
		}
	}

	private void nextPage() {
		switch (mEnumCityType) {
		case pro:
			// Bounded by the total from the last split, so the page never goes past the last one.
			if (mProCurPageNum < mProTotalPage) {
				mProCurPageNum++;
				List<List<CityInfo>> proInfos = spliteProPage(mProCurPageNum);
				refreshCity(proInfos);
			}
			break;
		case city:
			if (mCityCurPageNum < mCityTotalPage) {
				mCityCurPageNum++;
				refreshCity(spliteCityPage(mCityCurPageNum));
			}
			break;
		case suggest:
			if (mSuggestCurPageNum < mSuggestTotalPage) {
				mSuggestCurPageNum++;
				List<CityInfo> suggestInfo = spliteSuggestPage(mSuggestCurPageNum);
				refreshSuggestCity(suggestInfo);
			}
			break;
		default:
			break;
		}
	}

	private void upPage() {
		switch (mEnumCityType) {
		case pro:
			// Pages are 1-based; page 1 has nothing before it.
			if (mProCurPageNum > 1) {
				mProCurPageNum--;
				refreshCity(spliteProPage(mProCurPageNum));
			}
			break;
		case city:
			if (mCityCurPageNum > 1) {
				mCityCurPageNum--;
				refreshCity(spliteCityPage(mCityCurPageNum));
			}
			break;
		case suggest:
			if (mSuggestCurPageNum > 1) {
				mSuggestCurPageNum--;
				refreshSuggestCity(spliteSuggestPage(mSuggestCurPageNum));
			}
			break;
		default:
			break;
		}
	}

	private void setNextUpEnable() {
		switch (mEnumCityType) {
		case pro:
			setNextUpEnable(mProTotalPage, mProCurPageNum);
			break;
		case city:
			setNextUpEnable(mCityTotalPage, mCityCurPageNum);
			break;
		case suggest:
			setNextUpEnable(mSuggestTotalPage, mSuggestCurPageNum);
			break;
		default:
			break;
		}
	}

	/**
	 * The single-page check comes first, so with total 1 and current 1 both buttons are disabled.
	 * With total 3 and current 2 both are enabled.
	 */
	private void setNextUpEnable(int totalPage, int currentPage) {
		if (totalPage == 1) { // 只有一页，上下页都不响应
			mIvUpPage.setEnabled(false);
			mIvNextPage.setEnabled(false);
		} else if (currentPage == 1) { // 第一页就不能上一页了
			mIvUpPage.setEnabled(false);
			mIvNextPage.setEnabled(true);
		} else if (currentPage == totalPage) {// 最后一页不能下一页了
			mIvNextPage.setEnabled(false);
			mIvUpPage.setEnabled(true);
		} else {
			mIvUpPage.setEnabled(true);
			mIvNextPage.setEnabled(true);
		}
	}

	/**
	 * Returns one page of province rows, page is 1-based. A page holds mProPageNum rows, and each row
	 * holds up to four cities.
	 */
	private List<List<CityInfo>> spliteProPage(int page) {
		List<List<CityInfo>> infos = new ArrayList<List<CityInfo>>();
		if (mProInfos == null || mProInfos.size() == 0) {
			return new ArrayList<List<CityInfo>>();
		}
		int listSize = mProInfos.size();
		// Ceiling division: 10 rows give 3 pages, and page 3 spans start 8 to end 12, clamped to
		// 10, so rows 8–9. An empty list returns early and keeps the old total.
		if (listSize % mProPageNum == 0) {
			mProTotalPage = listSize / mProPageNum;
		} else {
			mProTotalPage = (listSize / mProPageNum) + 1;
		}
		int startPosition = (page - 1) * mProPageNum;
		int endPosition = page * mProPageNum;
		if (endPosition > listSize) {
			endPosition = listSize;
		}
		for (int j = startPosition; j < endPosition; j++) {
			infos.add(mProInfos.get(j));
		}
		return infos;
	}

	/**
	 * Same paging as spliteProPage, over the city rows, updating mCityTotalPage.
	 */
	private List<List<CityInfo>> spliteCityPage(int page) {
		List<List<CityInfo>> infos = new ArrayList<List<CityInfo>>();
		if (mCityInfos == null || mCityInfos.size() == 0) {
			return infos;
		}
		int listSize = mCityInfos.size();
		if (listSize % mCityPageNum == 0) {
			mCityTotalPage = listSize / mCityPageNum;
		} else {
			mCityTotalPage = (listSize / mCityPageNum) + 1;
		}
		int startPosition = (page - 1) * mCityPageNum;
		int endPosition = page * mCityPageNum;
		if (endPosition > listSize) {
			endPosition = listSize;
		}
		for (int j = startPosition; j < endPosition; j++) {
			infos.add(mCityInfos.get(j));
		}
		return infos;
	}

	/**
	 * Pages single entries instead of rows: with 12 entries, page 3 runs from 10 to a clamped 12
	 * and returns entries 10 and 11.
	 */
	private List<CityInfo> spliteSuggestPage(int page) {
		List<CityInfo> infos = new ArrayList<CityInfo>();
		if (mSuggestCityInfos == null || mSuggestCityInfos.size() == 0) {
			return infos;
		}
		int listSize = mSuggestCityInfos.size();
		if (listSize % mSuggestPageNum == 0) {
			mSuggestTotalPage = listSize / mSuggestPageNum;
		} else {
			mSuggestTotalPage = (listSize / mSuggestPageNum) + 1;
		}
		int startPosition = (page - 1) * mSuggestPageNum;
		int endPosition = page * mSuggestPageNum;
		if (endPosition > listSize) {
			endPosition = listSize;
		}
		for (int j = startPosition; j < endPosition; j++) {
			infos.add(mSuggestCityInfos.get(j));
		}
		return infos;
	}

	@Override
	public void onResultAllCitys(List<CityInfo> listInfo) {
		// Posts the full list as what 0 so the list and view updates run in handleMessage.
		Message msg = handler.obtainMessage();
		msg.obj = listInfo;
		msg.what = 0;
		handler.sendMessage(msg);
	}

	@Override
	public void onResultBykeywordCitys(List<CityInfo> listInfo) {
		// Keyword results go as what 1, sent to refreshDefaultSuggestCity.
		Message msg = handler.obtainMessage();
		msg.obj = listInfo;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Returns false when it stepped back inside the picker (city to province, suggestions to
	 * province). Returns true after clearing, when it was already on the province list, which
	 * signals the caller to leave.
	 */
	public boolean onBack() {
		mPage.closeInputMethod(mContext, mSearchEdit);
		if (mCityLv.getVisibility() == View.VISIBLE) {
			if (mEnumCityType == enumCityType.city) {
				setEnumCityType(enumCityType.pro);
				refreshCity(null);
			}
		} else if (mSuggestLv.getVisibility() == View.VISIBLE) {
			hideSuggestLv();
		} else if (mProLv.getVisibility() == View.VISIBLE) {
			clear();
			return true;
		} else {
			clear();
			return true;
		}
		// Clearing the text triggers onTextChanged with an empty string, and so hideSuggestLv,
		// which shows the province page again.
		mSearchEdit.setText(null);
		return false;
	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built this view. Case 0 ignores null or empty results, and the province page shown is the
	 * current mProCurPageNum, which clear() set to 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				List<CityInfo> listCity = (List<CityInfo>) msg.obj;
				if (listCity != null && listCity.size() > 0) {
					setList(listCity);
					List<List<CityInfo>> proInfos = spliteProPage(mProCurPageNum);
					refreshCity(proInfos);
				}
				break;
			case 1:
				List<CityInfo> listInfo = (List<CityInfo>) msg.obj;
				refreshDefaultSuggestCity(listInfo);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 用于退出时清空缓存的省份或市
	 */
	private void clear() {
		mProInfos.clear();
		mCityInfos.clear();
		mSuggestCityInfos.clear();
		mProCurPageNum = 1;
		mCityCurPageNum = 1;
		mSuggestCurPageNum = 1;
		mCurrentCityName = "";
		mCurrentCityCode = 0;
		setEnumCityType(enumCityType.pro);
		// Emptying the text fires onTextChanged, so clear also runs hideSuggestLv and redraws the
		// province layout. refreshCity(null) does not touch the adapters, so this is fine before
		// initData.
		mSearchEdit.setText(null);
		mSearchEdit.clearFocus();
		if (mCityAdapter != null) {
			mCityAdapter.notifyDataSetChanged();
		}
		if (mProAdapter != null) {
			mProAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Both disappear hooks only close the input method for the search field.
	 */
	public void viewWillDisappear(int id) {
		mPage.closeInputMethod(mContext, mSearchEdit);
	}

	public void viewDidDisappear(int id) {
		mPage.closeInputMethod(mContext, mSearchEdit);
	}
}
