/*
 * Shows point-of-interest search results as a list with four rows per page, plus a correction
 * panel for homophone words and district or city suggestions that takes rows at the top of page
 * one. The entry point is showResult. It calls showCorrectWordView, which sorts the mixed result
 * list by type and sets how many rows the panel uses. It then calls splitePage, which cuts the
 * result pool into pages keyed from 1, and refreshListView, which binds the current page. The page
 * buttons step through that page map, while row clicks and navigation buttons pass the chosen
 * result, indexed in the full pool, to the navigation manager. initView and setPage must run
 * before results arrive, because later calls use the views it finds and the page's set type.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.FilterObj;
import com.ellaza.poiquery.CityDistributionItem;
import com.ellaza.poiquery.CitySuggestionItem;
import com.ellaza.poiquery.RegionPoiItem;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.adapters.SearchResultAdapter;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchResultView extends BaseView implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private View mView;
	private ListView mResultLv;
	private ScaleTextView mTvPage;
	private ScaleImageView mIvNextPage, mIvUpPage;
	private int mCurrentPageNum = 1;//当前页码
	private int mChilidPageNum = 4; //每页数目
	private List<PoiObj> mPoiObjs = null; //结果列表
	private int mTotalPage;//总页数
	/**
	 * Holds every result in search order; positions passed with isPoolIndex true, and positions
	 * given to btnNavClick, index into this list rather than into the visible page.
	 */
	private List<PoiObj> mPoolList = null;//总池子
	/**
	 * A LinkedHashMap keeps pages in insertion order 1, 2, 3 and so on; splitePage rebuilds it
	 * from mPoolList on every new result.
	 */
	private Map<Integer, List<PoiObj>> childMap = new LinkedHashMap<Integer, List<PoiObj>>(); //分页池子
	private SearchResultAdapter mSearchResultAdapter;
	private CorrectWordView mCorrectWordView;//纠错view
	private boolean isShowCorrectView = false;//是否显示纠错
	/**
	 * Holds 0, 1 or 2, and is subtracted from the row capacity of page one only.
	 */
	private int mThreNum = 0/*纠错行数*/;
	private SearchPage mPage;
	private View mBottomLine;

	public SearchResultView(Context context) {
		super(context);
	}

	public SearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {

	}

	@Override
	public void initView(Context context) {
		this.mContext = context;
		// Inflated without a parent and attached below with match-parent params (-1, -1), so the
		// layout fills this view.
		mView = LayoutInflater.from(context).inflate(R.layout.navi_search_result_layout, null);
		mCorrectWordView = (CorrectWordView) mView.findViewById(R.id.ll_correctword);
		mCorrectWordView.setPage(this);
		mBottomLine = mView.findViewById(R.id.bottom_line);
		mResultLv = (ListView) mView.findViewById(R.id.listview_search_result);
		mTvPage = (ScaleTextView) mView.findViewById(R.id.tv_search_result_page);
		mIvNextPage = (ScaleImageView) mView.findViewById(R.id.iv_next_page);
		mIvUpPage = (ScaleImageView) mView.findViewById(R.id.iv_up_page);
		setListener();
		addView(mView, new LinearLayout.LayoutParams(-1, -1));
	}


	private void setListener() {
		mIvNextPage.setOnClickListener(this);
		mIvUpPage.setOnClickListener(this);
		mResultLv.setOnItemClickListener(this);
	}

	@Override
	public void updata(MapStatus type, Object obj) {

	}
	
	public void setPage(SearchPage page){
		this.mPage = page;
	}
	
	public SearchPage getPage(){
		return mPage;
	}

	/**
	 * 获取ChildMap
	 * @param pageIndex
	 * @return
	 */
	private List<PoiObj> getChildMap(int pageIndex) {
		return childMap.get(pageIndex);
	}
	
	/**
	 * 存储ChildMap
	 */
	private void putChildMap(int pageIndex, List<PoiObj> list) {
		childMap.put(pageIndex, list);
	}
	
	/**
	 * 对数据进行分页
	 */
	private void splitePage() {
		// Page one holds mChilidPageNum - mThreNum rows and later pages hold mChilidPageNum. For
		// example, with 4 per page, mThreNum 2 and 7 results, the pages hold 2, 4 and 1 items,
		// which matches the 3 pages that showResult computes from 7 + 2.
		if (mPoolList == null) {
			return;
		}
		if(childMap != null){
			childMap.clear();
		}
		int totalCount = mPoolList.size();
		//用于记录每一个key为一个子
		int pageIndex = 1;
		for (int i = 0; i < totalCount; i++) {
			// A missing key starts a page with the current item. This also covers page one when
			// mThreNum is 0, because that case falls through to the full-size branch.
			if (getChildMap(pageIndex) == null) {
				List<PoiObj> list = new ArrayList<PoiObj>();
				list.add(mPoolList.get(i));
				putChildMap(pageIndex, list);
			} else if (pageIndex == 1 && mThreNum > 0) {
				if(getChildMap(pageIndex).size() < (mChilidPageNum - mThreNum)) {
					getChildMap(pageIndex).add(mPoolList.get(i));
				} else if((getChildMap(pageIndex).size() == (mChilidPageNum - mThreNum))) {
					pageIndex = pageIndex + 1;
					List<PoiObj> list = new ArrayList<PoiObj>();
					list.add(mPoolList.get(i));
					putChildMap(pageIndex, list);
				}
			} else if (getChildMap(pageIndex).size() < (mChilidPageNum)) {
				getChildMap(pageIndex).add(mPoolList.get(i));
			}
			else if ( (getChildMap(pageIndex).size() == (mChilidPageNum)) ) {
				pageIndex = pageIndex + 1;
				List<PoiObj> list = new ArrayList<PoiObj>();
				list.add(mPoolList.get(i));
				childMap.put(pageIndex, list);
			}
		}
	}
	
	/**
	 * 下一页按钮点击操作
	 */
	private void nextPage() {
		// Leaving page one hides the correction panel, since it only belongs above the first
		// page's rows.
		if (mCurrentPageNum + 1 > mTotalPage) {
			return;
		}
		if (mCorrectWordView.getVisibility() == View.VISIBLE) {
			mCorrectWordView.setVisibility(View.GONE);
		}
		mCurrentPageNum++;
		mPoiObjs = getChildMap(mCurrentPageNum); 
		refreshListView();
	}
	
	/**
	 * 上一页按钮点击事件
	 */
	private void upPage() {
		if (mCurrentPageNum - 1 == 0) {
			return;
		}
		mCurrentPageNum--;
		// The panel comes back only when the last search actually produced correction rows.
		if (isShowCorrectView && mCurrentPageNum == 1) {
			mCorrectWordView.setVisibility(View.VISIBLE);
		}
		mPoiObjs = getChildMap(mCurrentPageNum); 
		refreshListView();
	}
	
	/**
	 * 处理按钮可用不可用问题
	 */
	private void setNextUpEnable() {
		// A single page disables both buttons, and this check comes first so the page-one branch
		// cannot enable next.
		if (mTotalPage == 1) {
			mIvUpPage.setEnabled(false);
			mIvNextPage.setEnabled(false);
		} else {
			if (mCurrentPageNum == 1) {
				mIvUpPage.setEnabled(false);
				mIvNextPage.setEnabled(true);
			} else if (mCurrentPageNum == mTotalPage) {
				mIvNextPage.setEnabled(false);
				mIvUpPage.setEnabled(true);
			} else {
				mIvUpPage.setEnabled(true);
				mIvNextPage.setEnabled(true);
			}
		}
	}

	/**
	 * ListView的Item的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		onItemClick(position, false);
	}
	/**
	 * 
	 * @param position 点击的位置
	 * @param isPoolIndex 如果为true，则使用　mPoolList　中的position
	 */
	public void onItemClick(int position, boolean isPoolIndex) {
		// With isPoolIndex false, position is a row of the adapter's current page. The match loop
		// then turns that row into its index in the full pool, using the first entry that equals
		// it and falling back to 0. The observer receives the whole pool plus that index through a
		// FilterObj tagged with the page's set type.
		if(mPoolList == null){
			return;
		}
		if (mSearchResultAdapter == null) {
			return;
		}
		PoiObj object = null;
		if(isPoolIndex){
			object = mPoolList.get(position);
		}else{
			if (mSearchResultAdapter.getItem(position) instanceof PoiObj) {
				object = (PoiObj) mSearchResultAdapter.getItem(position);
			}
		}
		if(object == null){
			return;
		}
		int colsickPos = 0;
		for(int i = 0 ; i < mPoolList.size(); i++ ){
			if(mPoolList.get(i).equals(object)){
				colsickPos = i;
				break ;
			}
		}
		FilterObj filterObj = new FilterObj();
		filterObj.setAction(mPage.getSetType());
		filterObj.setTag(mPoolList);
		filterObj.setPosition(colsickPos);
		((MainActivity) mContext).showPage(100, 20001, null);
		NaviManager.getNaviManager().notifyObservers(MapStatus.checkPoiList,filterObj);
	}
	
	/**
	 * 进行adapter刷新
	 */
	private void refreshListView() {
		// An empty or missing page leaves the list, the page label and the buttons unchanged.
		if(mPoiObjs == null || !(mPoiObjs.size() > 0)){
			return;
		}
		mTvPage.setText(mCurrentPageNum + "/" + mTotalPage);
		// The adapter is created once on first use and reused afterwards with new data through
		// refresh.
		if(mSearchResultAdapter == null){
			mSearchResultAdapter = new SearchResultAdapter(mContext,mPoiObjs,mPage.getSetType());
			mSearchResultAdapter.setPage(this);
			mResultLv.setAdapter(mSearchResultAdapter);
		}else {
			mSearchResultAdapter.refresh(mPoiObjs,mPage.getSetType());
		}
		setNextUpEnable();
		// The bottom divider shows only on the last page.
		if(mCurrentPageNum == mTotalPage){
			mBottomLine.setVisibility(View.VISIBLE);
		}else {
			mBottomLine.setVisibility(View.GONE);
		}
	}

	public void select(int type,int listPosition){
		mPage.select(type, listPosition);
	}
	
	/**
	 * 显示纠错页面
	 */
	private List<PoiObj> showCorrectWordView(List<Object> list) {
		// Sorts the mixed result list by runtime type. Strings are homophone suggestions;
		// CityDistributionItem and CitySuggestionItem are location hints; PoiObj are the results,
		// which get sort names "1", "2" and so on in list order. The method returns only the POIs.
		List<String> strList = new ArrayList<String>(); //同音字
		List<CityDistributionItem> districtList = new ArrayList<CityDistributionItem>();//地区
		List<CitySuggestionItem> auditList = new ArrayList<CitySuggestionItem>();//精确城市跳转
		List<PoiObj> poiObjs = new ArrayList<PoiObj>();//返回数据
		CitySuggestionItem citySuggestionItem = null;
		RegionPoiItem regionPoiItem = null;
		// A city-jump hint needs a RegionPoiItem first and a CitySuggestionItem second. Lists with
		// fewer than two elements never produce one.
		if (list.size() > 1) {
			Object o1 = list.get(0);
			Object o2 = list.get(1);
			if (o1 instanceof RegionPoiItem) {
				regionPoiItem = (RegionPoiItem) o1;
			}
			if (o2 instanceof CitySuggestionItem) {
				citySuggestionItem = (CitySuggestionItem) o2;
			}
		}
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			if (o instanceof String) {
				strList.add((String) o);
			}
			if (o instanceof CityDistributionItem) {
				districtList.add((CityDistributionItem) o);
			}
			if (o instanceof CitySuggestionItem) {
				auditList.add((CitySuggestionItem) o);
			}
			if (o instanceof PoiObj) {
				PoiObj object = (PoiObj) o;
				count++;
				object.setSortName(count + "");
				poiObjs.add((PoiObj) o);
			}
		}
		mThreNum = 0;
		// The panel stays hidden only when there are no homophones, no districts, no suggestions
		// and no complete city-jump pair.
		if(strList.size() <= 0 && districtList.size() <= 0 && auditList.size() <= 0 &&
				(regionPoiItem == null || citySuggestionItem == null)){
			isShowCorrectView = false;
			mCorrectWordView.setVisibility(View.GONE);
		}else {
			isShowCorrectView = true;
			mCorrectWordView.setVisibility(View.VISIBLE);
			mCorrectWordView.init();
			//先显示同音字
			if(strList.size() > 0){
				mThreNum = 1;
				mCorrectWordView.showCorrectWord(strList);
				//在地理逻辑
				if (districtList.size() > 0) {
					mThreNum = 2;
					mCorrectWordView.showCityDistritView(districtList);
				}
				else if(regionPoiItem != null && citySuggestionItem != null) {
					mThreNum = 2;
					mCorrectWordView.showCityJump(regionPoiItem,
							citySuggestionItem);
				}
				else if (auditList.size() > 0) {
					mThreNum = 2;
					mCorrectWordView.showCitySuggest(auditList);
				}
			}
			//同音字为空，处理地区问题
			else {
				if (districtList.size() > 0) {
					mThreNum = 1;
					mCorrectWordView.showCityDistritView(districtList);
				}
				else if(regionPoiItem != null && citySuggestionItem != null) {
					mThreNum = 1;
					mCorrectWordView.showCityJump(regionPoiItem,
							citySuggestionItem);
				}
				else if (auditList.size() > 0) {
					mThreNum = 1;
					mCorrectWordView.showCitySuggest(auditList);
				}
			}
			mCorrectWordView.setHight(mThreNum);
		}
		return poiObjs;
	}

	/**
	 * 显示结果
	 * @param obj
	 */
	public void showResult(Object obj) {
		//纠错操作
		List<Object> lists = (List<Object>) obj;
		if (lists == null) {
			return;
		}
		List<PoiObj> poiObjs = showCorrectWordView(lists);
		
		// With no POIs the counters show "1/1" and the buttons are disabled, but mPoolList and the
		// page map are left as they were.
		if (poiObjs == null || poiObjs.size() == 0) {
			mTotalPage = 1;
			setNextUpEnable();
			mTvPage.setText("1/1");
			return;
		}
		// Correction rows count toward the total, so the total page count is the ceiling of
		// (results + mThreNum) / 4. For example, 5 results plus 1 row gives 6, which is 2 pages.
		int count = poiObjs.size() + mThreNum;
		if (count % mChilidPageNum == 0) {
			mTotalPage = count / mChilidPageNum;
		}else{
			mTotalPage = count / mChilidPageNum + 1;
		}
		// A fresh list is assigned, so an earlier pool object handed out through FilterObj is not
		// emptied here.
		mPoolList = new ArrayList<PoiObj>();
		mPoolList.clear();
		mPoolList.addAll(poiObjs);
		splitePage();
		mPoiObjs = getChildMap(mCurrentPageNum);
		refreshListView();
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
		default:
			break;
		}
	}
	
	public int getResultNum(){
		return mPoolList == null ? 0 : mPoolList.size();
	}
	/**
	 * 导航动作
	 * @param position
	 */
	public void btnNavClick(int position){
		if((mPoolList == null ? 0 : mPoolList.size()) == 0){
			return;
		}
		if(position < 0){
			return;
		}
		if(position >= (mPoolList == null ? 0 : mPoolList.size())){
			return;
		}
		PoiObj poiObj = mPoolList.get(position);
		if(poiObj == null){
			return;
		}
		// When there is no car position, or either coordinate is not positive, a fixed fallback
		// point is used as the start. A destination closer than 50 by getDistance shows a toast
		// instead of planning a route.
		Point moPoint = mNaviManager.getCarPoint();
		if(moPoint == null || moPoint.y <= 0 || moPoint.x <= 0){
			// 无有效车辆位置时使用默认坐标
			moPoint = new Point(11639750, 3990850);
		}
		if(mNaviManager.getDistance(poiObj.getShowPoint(),	moPoint) < 50) {
			String str = mContext.getResources().getString(
					R.string.navi_startEndFail);
			mPage.showToast(str);
			return;
		}
		((MainActivity) mContext).showPage(100, 20001, null);
		mNaviManager.starRoutPlan(poiObj.getPoiFavorite());
	}
	
	/**
	 * 点击item的导航按钮
	 * @param position
	 */
	public void itemNavClick(int position){
		// Delegates with pool indexing, so position is the result's index in the full pool.
		if(position >= (mPoolList == null ? 0 : mPoolList.size())){
			return;
		}
		onItemClick(position, true);
	}

	public void setCityName(String cityName) {
		mPage.setCityName(cityName);
	}

	public void setKeyWord(String keyWord) {
		mPage.setKeyWord(keyWord);
	}
	
	public boolean onBack(){
		clear();
		return true;
	}
	
	/**
	 * Resets paging and correction state to the values a new search expects. Clearing mPoiObjs
	 * empties the current page list that the map and adapter also refer to, and
	 * notifyDataSetChanged then redraws the list.
	 */
	private void clear(){
		mCurrentPageNum = 1;
		isShowCorrectView = false;
		mThreNum = 0;
		if(mPoiObjs != null){
			mPoiObjs.clear();
		}
		if(mPoolList != null){
			mPoolList.clear();
		}
		if(childMap != null){
			childMap.clear();
		}
		mCorrectWordView.init();
		if(mSearchResultAdapter != null){
			mSearchResultAdapter.notifyDataSetChanged();
		}
	}
	
}
