/*
 * Runs a navigation search screen that swaps among five child views (search input, nearby,
 * results, city select, favorites), keeping one visible at a time through showContentView. The
 * current city comes from the map center, then the car position, then a default resource. Keyword,
 * city, coordinates and paging are packed into a SearchParamBean and handed to search controls
 * built by an online and an offline factory. Replies arrive in onSearchResponseSuccess, which
 * drops stale suggestion replies by a running counter and lets a failed keyword search switch
 * between online and offline at most once before showing results or a toast. Back presses cancel
 * pending online searches and step back through the child views.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.poiquery.CitySuggestionItem;
import com.ellaza.poiquery.RegionPoiItem;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.util.navi.CityUtil;
import com.ellaza.meldeza.launcher.common.util.navi.NetInfoUtil;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.CityInfo;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchControl;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchFactory;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchListener;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OffLineSearchFactroy;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OnLineSearchFactory;
import com.ellaza.meldeza.launcher.views.widget.ToastView;

import java.util.List;

public class SearchPage extends BasePage implements ISearchListener{
    
	/**
	 * Child views found in initView; each gets this page through setPage so it can call back into
	 * the search and navigation methods below.
	 */
	private CitySelectView mCitySelectView;
	private SearchResultView mSearchResultView;
	private SearchView mSearchView;
	private FavoriteView mFavoriteView;
	private NearByView mNearByView;
	private ToastView mToastView;
	/**
	 * Progress overlay; while it is visible, onBack only hides it and does nothing else.
	 */
	private ProgressDailogView mDialog;
	
	private Context mContext;
	private View mView;
	private ActivityInterface mAif;
	/**
	 * Filled from filterObj.getAction() in setFilterObj; the value 8 there suppresses the history
	 * setup of the search view.
	 */
	private int mSetType;
	
	private TitleBarView mTitleBarView;
	
	/**
	 * Current city; after initLocation or setDefaultCity the name is non-empty and the code is at
	 * least 1.
	 */
	private String mCityName;
	private int mCityCode;
	private String mKeyword;
	/**
	 * Filled from filterObj.getType() and used only to pick the first content view in
	 * setFilterObj.
	 */
	private int mFromType;
	/**
	 * Sent as the key code of keyword searches; -400 on an offline nearby search routes to the
	 * four-service control.
	 */
	private int mTypeCode;
	
	/**
	 * Set by setCityName and setKeyWord, consumed once by onBackFromResultView.
	 */
	private boolean isFromCorrectword;	//是否是纠错词来查询的
	/**
	 * Chooses the car point over the map center and the nearby controls; an online reply copies it
	 * back from its request.
	 */
	private boolean mNearBy;
	/**
	 * All five controls are created once in initSearchControl and reused for every request.
	 */
	private ISearchControl<?> mOnlineKeywordSearchControl;
    private ISearchControl<?> mOffKeywordSearchControl;
    private ISearchControl<?> mSearchSuggestControl;
    private ISearchControl<?> mOffNearyTypeSearchControl;
    private ISearchControl<?> mOffFourServicesSearchControl;
	
	/**
	 * Incremented per suggestion request and stamped into it; a reply whose stamp is not the
	 * latest is ignored.
	 */
	private int mSuggestSearchRom=0;
	private int mKeyordSearchRom=0;
	private boolean mFromPage= false;	//true :nearby页过来的
	/**
	 * Set by the delayed handler message before an online select; backSeach only acts while it is
	 * set, and a shown result clears it.
	 */
	private boolean select = false;		//检索时更改过城市
	
	private static final int mSuggestSearchFromTag = 1;	//key建议搜索来源
	/**
	 * Also used as the Handler message code in select, so removeMessages there drops only pending
	 * selects.
	 */
	private static final int mKeywordSearchFromTag = 2;	//关键字搜索来源
	/**
	 * Busy flag: while set, startSearchBySuggestWord returns at once; cleared by a reply,
	 * cancleSearch and the view lifecycle callbacks.
	 */
	private boolean searchByKeySuggestTag = false;
	private boolean offlineDefault = false; //默认离线（搜索后提示或者有网了想进入在线的时候）
	/**
	 * When set, a failed search shows a toast instead of switching mode again, which caps
	 * switching at one retry.
	 */
	private boolean changeOnOffLine = false;//是否已从离线切换到在线、或者从在线切换到离线
	/**
	 * Marks a pending keyword search so cancleSearch also cancels the online keyword control.
	 */
	private boolean searchByKeyWordTag = false;
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the page. Only the delayed select message is handled; its two args carry the group and child
	 * ids.
	 */
	private Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		if (msg.what == mKeywordSearchFromTag) {
    			select = true;
    			mOnlineKeywordSearchControl.select(msg.arg1,msg.arg2);
			}
    	};
    };
    
	private int mType = 1;	//当前
	/**
	 * Set on online error codes -1 or -2 and read by the offline branch of the reply handler to
	 * pick its toast, then reset there.
	 */
	private boolean onLineError = false;//在线连接超时或者拒绝，默认直接搜索离线
	
	/**
	 * Order matters: initLocation writes the city label into mSearchView, so initView must run
	 * first, and the controls must exist before any search starts.
	 */
	public SearchPage(Context context, View v, ActivityInterface aif) {
		super(context, v, aif);
		mContext = context;
		mView = v;
		mAif = aif;
		initView();
		initSearchControl();
		initLocation();
	}
	
	/**
	 * Favorites get setPage with null and false, unlike the other views, which get only this page.
	 */
	private void initView() {
		initTitleBar();
		
		mSearchView = (SearchView) mView.findViewById(R.id.search_view);
		mSearchView.setPage(this);
		
		mSearchResultView = (SearchResultView) mView.findViewById(R.id.search_result_view);
		mSearchResultView.setPage(this);
		
		mNearByView = (NearByView) mView.findViewById(R.id.search_nearby_view);
		mNearByView.setPage(this);
		
		mCitySelectView = (CitySelectView) mView.findViewById(R.id.search_cityselect_view);
		mCitySelectView.setPage(this);
		
		mFavoriteView = (FavoriteView) mView.findViewById(R.id.search_favorite_view);
		mFavoriteView.setPage(this,null,false);
		
		mToastView = (ToastView) mView.findViewById(R.id.myToastView);
		mDialog = (ProgressDailogView) mView.findViewById(R.id.mapPage_progress_bar);
	}
	
	/**
	 * The right button acts only while favorites are visible and adds a favorite POI inside the
	 * OutCallNaviManager.requestPermission callback; the left button routes to onBack.
	 */
	public void initTitleBar() {
		mTitleBarView = (TitleBarView) mView.findViewById(R.id.ll_title_bar);
		mTitleBarView.setLeftAndRightImageButton(R.drawable.setting_back, -1);
		String mapText=mContext.getResources().getString(R.string.navi_search);
		mTitleBarView.setLeftMiddleRightTitle(mapText, "", "");
		mTitleBarView.setTitleBarClickListener(new TitleBarView.TitleBarClickListener() {
			public void rightClick() {
				if (mFavoriteView.getVisibility()==View.VISIBLE) {
					OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {
						@Override
						public void filter() {
							mFavoriteView.addFavoritePoi();
						}
					});
				}
			}
			
			public void leftClick() {
				onBack();
			}
		});
	}
	
	/**
	 * The type is passed as the right image; showContentView passes -1 for every view but
	 * favorites, which passes an add icon.
	 */
	public void setLeftTitle(String title,int type){
		mTitleBarView.setLeftMiddleRightTitle(title, "", "");
		mTitleBarView.setLeftAndRightImageButton(R.drawable.setting_back, type);
	}
	
	public void showProgressDialog(String tip){
    	mDialog.setVisibility(View.VISIBLE);
    	mDialog.setDes(tip);
    }
    
    public void hideProgressDialog(){
    	mDialog.setVisibility(View.GONE);
    }
    
    private boolean isShowDialog(){
    	return mDialog.getVisibility()==View.VISIBLE;
    }
	
	public ActivityInterface getAif() {
		return mAif;
	}
	
	public int getSetType() {
		return mSetType;
	}
	
	public void setSetType(int setType) {
		mSetType = setType;
	}
	
	public String getCityName() {
		return mCityName;
	}
	
	public String getKeyWord() {
		return mKeyword;
	}
	
	public FavoriteView getFavoriteView() {
		return mFavoriteView;
	}
	
	public SearchView getSearchView() {
		return mSearchView;
	}
	
	/**
	 * A name that Utils.isNull flags is ignored, leaving the old city and the flag untouched.
	 */
	public void setCityName(String cityName) {
		if (!Utils.isNull(cityName)) {
			mCityName = cityName;
			isFromCorrectword = true;
		}
	}
	
	/**
	 * Unlike setCityName, stores the keyword even when it is empty.
	 */
	public void setKeyWord(String keyword) {
		mKeyword= keyword;
		isFromCorrectword = true;
	}
	
	/**
	 * Takes the map center only when both coordinates are positive, then lets setDefaultCity fill
	 * any gap. The label keeps at most five characters: a seven-character name shows its first
	 * five. Runs again 100 ms after each viewDidAppear.
	 */
	private void initLocation() {
		Point point = NaviManager.getNaviManager().getMapController().getMapCenter();
		if (point != null && point.y > 0 && point.x > 0) {
			String city = NaviManager.getNaviManager().getRegionByPoint(point);
			int cityCode = NaviManager.getNaviManager().getCityCodeByPoint(point);
			mCityName = city;
			mCityCode = cityCode;
		}
		setDefaultCity();
		
		String cityText = mCityName;
		if (mCityName.length()>5) {
			cityText = mCityName.substring(0,5);
		}
		mSearchView.setCityText(cityText);
	}
	
	/**
	 * Fallback chain: car position first, then the default name resource with code 1. The second
	 * check is needed because the car point can be null or non-positive, or its lookup can return
	 * an empty name or a code below 1.
	 */
	private void setDefaultCity(){
		if (Utils.isNull(mCityName) || mCityCode<1) {
			Point point = NaviManager.getNaviManager().getCarPoint();
			if (point != null && point.y > 0 && point.x > 0) {
				String city = NaviManager.getNaviManager().getRegionByPoint(point);
				int cityCode = NaviManager.getNaviManager().getCityCodeByPoint(point);
				mCityName = city;
				mCityCode = cityCode;
			}
		}
		
		if (Utils.isNull(mCityName) || mCityCode<1) {
			mCityName = mContext.getResources().getString(R.string.navi_city_default_name);
			mCityCode = 1;
		}
	}
	
	/**
	 * Looks the city up by name through a CityUtil listener; the first match with positive
	 * coordinates becomes the map center 100 ms later on mHandler, with the map unlocked first.
	 * Returns early when no city name is set.
	 */
	private void initCity() {
		if (Utils.isNull(mCityName)) {
			return;
		}
		CityUtil cityUtil = CityUtil.getInstance(mContext);
		cityUtil.setSearchCitysListener(new CityUtil.onSearchCitysListener() {
            @Override
            public void onResultBykeywordCitys(List<CityInfo> cityList) {
            	if (cityList != null && cityList.size()!=0) {
					final Point point = cityList.get(0).getPoint();
					if (point != null && point.x>0 && point.y>0) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								NaviManager.getNaviManager().setLockMap(false);
								NaviManager.getNaviManager().getMapController().setMapCenter(point);
							}
						}, 100);
					}
				}
            }
            
            @Override
            public void onResultAllCitys(List<CityInfo> cityList) {
            }
        });
        cityUtil.searchCityByKeyword(mCityName);
	}

	/**
	 * There is no online nearby control; online nearby searches go through the online keyword
	 * control with the nearby flag set on the request.
	 */
	private void initSearchControl() {
		ISearchFactory onLineSearchFactory = new OnLineSearchFactory();
	    mSearchSuggestControl = onLineSearchFactory.createSuggestSearch();
	    mOnlineKeywordSearchControl = onLineSearchFactory.creatKeywordSearch();

	    ISearchFactory offLineSearchFactory = new OffLineSearchFactroy();
	    mOffKeywordSearchControl = offLineSearchFactory.creatKeywordSearch();
	    mOffNearyTypeSearchControl = offLineSearchFactory.createNearbyTypeSearch();
	    mOffFourServicesSearchControl = offLineSearchFactory.createFourServiceSearch();
	}
	
	//在城市列表选中和非城市列表中的都用此方法
	public void select(int groupId, int childId) {
		showProgressDialog(mContext.getResources().getString(R.string.navi_search_please_wait));
		mHandler.removeMessages(mKeywordSearchFromTag);
		Message message = mHandler.obtainMessage();
		message.arg1 = groupId;
		message.arg2 = childId;
		message.what = mKeywordSearchFromTag;
		mHandler.sendMessageDelayed(message, 1500);	//延迟切换在线检索
	}
	
	/**
	 * Only stores the values; the next startSearchByKeyword reads them.
	 */
	public void setSearchParam(String word,int type,boolean nearBy) {
		mKeyword = word;
		mTypeCode = type;
		mNearBy = nearBy;
	}
	
	//关键字建议搜索
	public void startSearchBySuggestWord() {
		if (Utils.isNull(mKeyword)) {
			return;
		}
		if (searchByKeySuggestTag) {
			return;
		}
		searchByKeySuggestTag = true;
		isFromCorrectword = false;	//地图输入搜索时，避免查询城市
		// After two requests the counter is 2, so a late reply stamped 1 fails the equality check
		// in onSearchResponseSuccess.
		mSuggestSearchRom += 1;
		SearchParamBean paramBean = new SearchParamBean();
		paramBean.setKeyWord(mKeyword);
		paramBean.setCity(mCityName);
		paramBean.setPageSize(15);
		paramBean.setFromTag(mSuggestSearchFromTag);
		paramBean.setSearchRom(mSuggestSearchRom);
		paramBean.setiSearchListener(this);
		mSearchSuggestControl.doSearch(paramBean);
	}
	
	//点击搜索按钮、附近搜索、关键字搜索在线检索用此方法
	public void startSearchByKeyword(boolean isOnline) {
		startSearchByKeyword(isOnline,false);
	}
	
	public void startSearchByKeyword(boolean isOnline,boolean onLineOrOfflineChange) {
		if (Utils.isNull(mKeyword)) {
			return;
		}
		searchByKeyWordTag = true;
		closeInputMethod(mContext, mSearchView.getEditText());
		// Fallback coordinates used when the chosen point is null or has a non-positive
		// coordinate; cityName then stays empty and cityCode 0.
		int x=11639750,y=3990850;
		Point point;
		if (mNearBy) {
			point = NaviManager.getNaviManager().getCarPoint();
		}else {
			point = NaviManager.getNaviManager().getMapController().getMapCenter();
		}
		String cityName = "";
		int cityCode = 0;
		if (point != null && point.y > 0 && point.x > 0) {
			x = point.x;
			y = point.y;
			cityName = NaviManager.getNaviManager().getRegionByPoint(point);
			cityCode = NaviManager.getNaviManager().getCityCodeByPoint(point);
		}
		// Reset on every call, so only a first attempt made under the offline preference can mark
		// offline as the default.
		offlineDefault = false;
		// With the preference on and this not a switch retry, the caller's isOnline is replaced:
		// local map data for cityCode means offline, none means online.
		if (UserMsg.getSearchRouteOffline() && !onLineOrOfflineChange) { //离线优先
			boolean mapExist = WorldManager.getInstance().dataExist(cityCode);
			Log.e("FFF", "citycode = "+cityCode+"  dataExist="+mapExist);
			offlineDefault = mapExist;
			isOnline = !mapExist;
		}
		// Lets the reply handler know whether this request is already the switched attempt.
		changeOnOffLine = onLineOrOfflineChange;

		mKeyordSearchRom += 1;
		
		SearchParamBean paramBean = new SearchParamBean();
		paramBean.setContext(mContext);
		paramBean.setKeyWord(mKeyword);
		// Latitude comes from y and longitude from x.
		paramBean.setLatitude(y);
		paramBean.setLongitude(x);
		paramBean.setPageNum(1);
		paramBean.setPageSize(15);
		paramBean.setKeyCode(mTypeCode);
		paramBean.setFromTag(mKeywordSearchFromTag);
		paramBean.setSearchRom(mKeyordSearchRom);
		paramBean.setNearby(mNearBy);
		paramBean.setOnline(isOnline);
		paramBean.setiSearchListener(this);
		
		// Nearby searches prefer the city found at the point and fall back to the page city when
		// the name is empty or the code is 0; only they get a range of 3000.
		if (mNearBy) {
			if (Utils.isNull(cityName) || cityCode==0) {
				paramBean.setCity(mCityName);
				paramBean.setCityCode(mCityCode);
			}else {
				paramBean.setCity(cityName);
				paramBean.setCityCode(cityCode);
			}
			paramBean.setRang(3000);
		}else {
			paramBean.setCity(mCityName);
			paramBean.setCityCode(mCityCode);
		}
		
		// Only the online path shows the progress dialog here; a reply hides it in either mode.
		if (isOnline) {
			showProgressDialog(mContext.getResources().getString(R.string.navi_search_please_wait));
			mOnlineKeywordSearchControl.doSearch(paramBean);
		}else {
			if (mNearBy) {
				// Type code -400 sends the request to the four-service control with the keyword
				// replaced by a fixed string.
				if (mTypeCode==-400) {
					paramBean.setKeyWord("全部品牌");
					mOffFourServicesSearchControl.doSearch(paramBean);				
				}else {
					mOffNearyTypeSearchControl.doSearch(paramBean);
				}				
			}else {
				mOffKeywordSearchControl.doSearch(paramBean);
			}		
		}
	}
	
	@Override
	public void setFilterObj(int sourcePage, FilterObj filterObj) {
		super.setFilterObj(sourcePage, filterObj);
		if (sourcePage == 20001) {
			if (filterObj != null) {
				mSetType = filterObj.getAction();
				mFromType = filterObj.getType();
				if (mFromType == 100) {
					showContentView(CONTENT_FAVORITE);
				}else if(mFromType == 1
						|| mFromType == 2){
					showSearchMainView();
				}else {
					showContentView(CONTENT_SEARCH);
					if (mSetType != 8) {
						mSearchView.setFromPage();
						mSearchView.showHistorySearchView();
					}
				}
			}
			if (mFavoriteView.getVisibility() == View.VISIBLE) {
				mFavoriteView.init();
			}
		}
	}

	/**
	 * Always returns to the search view with an empty keyword box. Stops if the city is empty or
	 * matches both the current name and code; otherwise recenters the map and runs setDefaultCity,
	 * which replaces a code below 1 as in initLocation, while the label still uses the passed name
	 * cut to five characters.
	 */
	public void onBackFromCitySelectView(String city, int cityCode,Point point){
		showContentView(CONTENT_SEARCH);
		mSearchView.showHistorySearchView();
		mSearchView.setEditTextKeyWord("",true);
		if (Utils.isNull(city)) return;
		if (city.equals(mCityName) && mCityCode==cityCode) {
			return;
		}
		mCityName  = city;
		mCityCode  = cityCode;
		NaviManager.getNaviManager().setLockMap(false);
		NaviManager.getNaviManager().getMapController().setMapCenter(point);
		setDefaultCity();
		String cityText = city;
		if (city.length()>5) {
			cityText = city.substring(0,5);
		}
		mSearchView.setCityText(cityText);
		// Reads the trimmed box text; startSearchBySuggestWord returns early when it is empty.
		mKeyword = mSearchView.getEditText().getText().toString().trim();
		startSearchBySuggestWord();
	}
	
	/**
	 * Restores the city and keyword set through setCityName or setKeyWord once, then recenters the
	 * map through initCity; the history list is refreshed in every case.
	 */
	public void onBackFromResultView() {
		if (isFromCorrectword) {
			isFromCorrectword = false;
			if (!Utils.isNull(mCityName)) {
				mSearchView.setCityText(mCityName);
			}
			if (!Utils.isNull(mKeyword)) {
				mSearchView.setEditTextKeyWord(mKeyword,false);
			}
			initCity();
		}
		mSearchView.updateHistoryView();
	}
	
	public void showSearchMainView() {
		showContentView(CONTENT_SEARCH);
		mSearchView.showSearchMainView(true);
	}
	
	/**
	 * Ids passed to showContentView and stored in mType.
	 */
	private static final int CONTENT_SEARCH = 1;
	private static final int CONTENT_SEARCH_RESULT = 3;
	private static final int CONTENT_NEARBY = 2;
	private static final int CONTENT_CITY_SELECT = 4;
	private static final int CONTENT_FAVORITE = 5;
	
	/**
	 * Hides the other four views, shows the chosen one, sets its title and calls its init.
	 * mFromPage becomes true for nearby and false for search and is left alone otherwise, so
	 * results opened from nearby return there on back. An unknown type changes nothing but mType.
	 */
	public void showContentView(int type) {
		if (type == CONTENT_SEARCH) {
			mNearByView.setVisibility(View.GONE);
			mSearchResultView.setVisibility(View.GONE);
			mCitySelectView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.GONE);
			mSearchView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getResources().getString(R.string.navi_search),-1);
			mFromPage = false;
			mSearchView.init();
		}else if (type == CONTENT_NEARBY) {
			mSearchView.setVisibility(View.GONE);
			mSearchResultView.setVisibility(View.GONE);
			mCitySelectView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.GONE);
			mNearByView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getResources().getString(R.string.navi_searchNearby),-1);
			mFromPage = true;
			mNearByView.init();
		}else if (type == CONTENT_SEARCH_RESULT) {
			mSearchView.setVisibility(View.GONE);
			mNearByView.setVisibility(View.GONE);
			mCitySelectView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.GONE);
			mSearchResultView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getResources().getString(R.string.navi_searchResult),-1);
			mSearchResultView.init();
		}else if (type == CONTENT_CITY_SELECT) {
			mSearchView.setVisibility(View.GONE);
			mNearByView.setVisibility(View.GONE);
			mSearchResultView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.GONE);
			mCitySelectView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getResources().getString(R.string.navi_searchChoiceCity),-1);
			mCitySelectView.init();
		}else if (type == CONTENT_FAVORITE) {
			mSearchView.setVisibility(View.GONE);
			mNearByView.setVisibility(View.GONE);
			mSearchResultView.setVisibility(View.GONE);
			mCitySelectView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getResources().getString(R.string.navi_searchFavorites),R.drawable.nav_ic_addapp_normal);
			mFavoriteView.init();
		}
		mType = type;
	}
	
	@Override
	public void onSearchResponseSuccess(Object result,	SearchParamBean paramBean, int errorCode) {
		// Runs for every reply, including stale suggestions, so any reply closes the dialog.
		hideProgressDialog();
		if (paramBean == null) {
			searchByKeyWordTag = false;
			searchByKeySuggestTag = false;
			return;
		}
		int fromTag = paramBean.getFromTag();
		int searchRom = paramBean.getSearchRom();
		boolean isOnLine = paramBean.isOnline();
		boolean isNearby = paramBean.isNearby();
		
		// A suggestion reply is shown only if it is non-null, carries the latest counter, the box
		// text is non-empty and the list has items; otherwise the list stays as it was.
		if (fromTag==mSuggestSearchFromTag) {
			searchByKeySuggestTag = false;
			String word = mSearchView.getEditText().getText().toString().trim();
			if (result != null && searchRom == mSuggestSearchRom && !Utils.isNull(word)) {
				List<Object> resultList = (List<Object>) result;
				if (resultList.size()>0) {
					mSearchView.refreshListView((List) resultList);
				}
			}
			return;
		}
		if (fromTag==mKeywordSearchFromTag) {
			searchByKeyWordTag = false;
			Log.e("FFF", "online ------------>"+isOnLine);
			if (isOnLine) {
				mNearBy = isNearby;
				onLineError = false;
				// A null online result falls back to one offline retry, or, if this already was
				// the retry, to a toast; codes -1 and -2 also mark onLineError.
				if (result == null) {	
					if (errorCode==-1 || errorCode==-2) {
						onLineError = true;
					}
					if (changeOnOffLine) {
						showToast(R.string.navi_try_change_word);
					}else {
						startSearchByKeyword(false,true);
					}
					return;
				}
				List<Object> resultList = (List<Object>) result;
				// A two-item reply of a region and a city suggestion with the same name shows a
				// region toast and stops without listing.
				if (checkCityKeyword(resultList)) {
					showToast(R.string.navi_current_region);
					backSeach();
					return;
				}
				// Error codes with a non-null result take the same retry path but toast a network
				// message when no retry is left.
				if (errorCode==-1 || errorCode==-2) {
					onLineError = true;
					if (changeOnOffLine) {
						showToast(R.string.navi_please_check_net);
					}else {
						startSearchByKeyword(false,true);
					}
					return;
				}
				// An empty list, or a single named region item as tested by hasOnlineResult,
				// counts as no usable result.
				if (resultList.size()==0 || hasOnlineResult(resultList)) {
					if (changeOnOffLine) {
						showToast(R.string.navi_try_change_word);
					}else {
						startSearchByKeyword(false,true);
					}
					return;
				}
			}else {
				// Codes -3 and -4: if offline was the default choice, online is tried once;
				// otherwise a toast is picked from network state and onLineError. backSeach runs
				// in every case, even after a retry is started.
				if (errorCode == -3) {
					if (offlineDefault) { 
						startSearchByKeyword(true,true);
					}else if(!NetInfoUtil.getInstance().isNetLinked()){
						showToast(R.string.navi_net_miss_downoffline);
					}else if (onLineError) {
						onLineError = false;
				        showToast(R.string.navi_net_miss_downoffline);
					}else {
						showToast(R.string.navi_try_change_word);
					}
					backSeach();
					return;
				}else if (errorCode == -4) {
					if (offlineDefault) { 
						startSearchByKeyword(true,true);
					}else if(NetInfoUtil.getInstance().isNetLinked() && !onLineError) {
						showToast(R.string.navi_try_change_word);
					}else {
						onLineError = false;
						showToast(R.string.navi_check_net_change_word);
					}
					backSeach();
					return;
				}
				
				if (result == null) {
					if (offlineDefault) { 
						startSearchByKeyword(true,true);
					}else {
						showToast(R.string.navi_try_change_word);
					}
					backSeach();
					return;
				}
				// Shown when an offline result is used although offline was not the first choice.
				if (!offlineDefault) {
					showToast(R.string.navi_net_miss_offline);
				}
			}
			// Reached with an empty list only from the offline path, since online empty lists
			// return above.
			if (((List<Object>) result).size()==0) {
				showToast(R.string.navi_try_change_word);
				backSeach();
				return;
			}
			// Only non-nearby searches add the keyword to the stored history.
			if (!isNearby) {
				saveSuggestByWord();
			}
			closeInputMethod(mContext, mSearchView.getEditText());
			showContentView(CONTENT_SEARCH_RESULT);
			mSearchResultView.showResult(result);
			select = false;
		}
	}
	
	/**
	 * True only for a list of exactly one RegionPoiItem with a non-empty name: [region "X"] gives
	 * true, any list of two items gives false.
	 */
	private boolean hasOnlineResult(List<Object> resultList){
		if (resultList.size()==1) {
			Object object = resultList.get(0);
			if (object instanceof RegionPoiItem) {
				RegionPoiItem item = (RegionPoiItem) object;
				String cityname = item.name;
				if (!Utils.isNull(cityname)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True only for exactly two items, a RegionPoiItem then a CitySuggestionItem, whose names are
	 * equal and non-empty.
	 */
	private boolean checkCityKeyword(List<Object> resultList){
		if (resultList.size()==2) {
			Object poi = resultList.get(0);
			Object suggestion = resultList.get(1);
			if (poi instanceof RegionPoiItem 
					&& suggestion instanceof CitySuggestionItem) {
				RegionPoiItem item = (RegionPoiItem) poi;
				CitySuggestionItem sugItem = (CitySuggestionItem) suggestion;
				String poiName = item.name;
				String sugName = sugItem.name;
				if (!Utils.isNull(sugName) && sugName.equals(poiName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Acts only after the delayed select marked the search; it clears the mark and calls
	 * backSearch on the online control 50 ms later.
	 */
	private void backSeach(){
		if (select) {
			select = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mOnlineKeywordSearchControl.backSearch();
				}
			}, 50);
		}
	}
	
	/**
	 * Updates an existing history entry for the keyword or adds a new one; an empty keyword is
	 * skipped.
	 */
	private void saveSuggestByWord(){
		if (!Utils.isNull(mKeyword)) {
			if (UserMsg.hasSuggestByWord(mKeyword)) {
				UserMsg.updateSuggestWord(mKeyword);
			}else {
				UserMsg.addSuggestWord(mKeyword);
			}
		}
	}
	
	/**
	 * Cancels only controls whose busy flag is set and clears each flag first.
	 */
	private void cancleSearch(){
		if (searchByKeyWordTag) {
			searchByKeyWordTag = false;
			mOnlineKeywordSearchControl.cancleSearch();
		}
		if (searchByKeySuggestTag) {
			searchByKeySuggestTag = false;
            mSearchSuggestControl.cancleSearch();
		}
	}
	
	/**
	 * Order: cancel searches, then a visible progress dialog is the only thing closed. Otherwise
	 * the visible child's onBack decides; true means step back, and from the search view that
	 * leaves the page through MainActivity.showPrevious.
	 */
	public void onBack() {
		cancleSearch();
		if (isShowDialog()) {
			hideProgressDialog();
			return;
		}
		if (mSearchView.getVisibility() == View.VISIBLE) {
			if (mSearchView.onBack()) {
				MainActivity.getInstance().showPrevious(null);
			}
		}else if(mNearByView.getVisibility() == View.VISIBLE){
			if (mNearByView.onBack()) {
				showContentView(CONTENT_SEARCH);
			}
		}else if(mSearchResultView.getVisibility() == View.VISIBLE){
			if (mSearchResultView.onBack()) {
				if (mFromPage) {
					showContentView(CONTENT_NEARBY);
				}else {
					showContentView(CONTENT_SEARCH);
					onBackFromResultView();
				}
			}
		}else if(mCitySelectView.getVisibility() == View.VISIBLE){
			if (mCitySelectView.onBack()) {
				showContentView(CONTENT_SEARCH);
			}
		}else if (mFavoriteView.getVisibility() == View.VISIBLE) {
			if (mFavoriteView.onBack()) {
				showContentView(CONTENT_SEARCH);
				mSearchView.showSearchMainView(false);
				return;
			}
		}
	}
	
	public void showToast(String text) {
		if (!Utils.isNull(text)) {
			mToastView.showToast(text);
		}
	}
	
	/**
	 * Loads the resource text and, like the string overload, skips empty text.
	 */
	public void showToast(int resourceId) {
		String text = mContext.getResources().getString(resourceId);
		if (!Utils.isNull(text)) {
			mToastView.showToast(text);
		}
	}
	
	/**
	 * Returns 0 unless the result view is visible.
	 */
	public int fromOutGetResultNum(){
		if (mSearchResultView.getVisibility() == View.VISIBLE) {
			return mSearchResultView.getResultNum();
		}
		return 0;
	}
	
	public void fromOutBtnNavClick(int position){
		mSearchResultView.btnNavClick(position);
	}
	
	public void fromOutItemNavClick(int position){
		mSearchResultView.itemNavClick(position);
	}
	
	//关闭键盘事件
	public void closeInputMethod(Context context,View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}
	
	//打开键盘事件
	public void openInputMethod(Context context,EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the back key; every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	@Override
	public void viewWillDisappear(int mode) {
		super.viewWillDisappear(mode);
		mSearchView.viewWillDisappear(mode);
		mCitySelectView.viewWillDisappear(mode);
		searchByKeyWordTag = false;
		searchByKeySuggestTag = false;
	}
	
	@Override
	public void viewDidDisappear(int mode) {
		super.viewDidDisappear(mode);
		mSearchView.viewDidDisappear(mode);
		mCitySelectView.viewDidDisappear(mode);
		hideProgressDialog();
		searchByKeyWordTag = false;
		searchByKeySuggestTag = false;
	}

	@Override
	public void viewDidAppear(int mode) {
		super.viewDidAppear(mode);
		searchByKeyWordTag = false;
		searchByKeySuggestTag = false;
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initLocation();
			}
		}, 100);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSearchView != null) {
			mSearchView.removeObserver();
		}
	}
	
	@Override
	public int getMyViewPosition() {
		return 100;
	}
	
}
