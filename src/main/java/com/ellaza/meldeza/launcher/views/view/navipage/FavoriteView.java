/*
 * Shows the user's saved favorite places, read from the JSON string returned by UserMsg.getFav, as
 * a list paged four at a time with previous/next buttons and a "current/total" label, or an empty
 * view when there are none. init and deleteItem both re-parse the stored string, rebuild mChildMap
 * (page number to entries) and point the adapter at the page in mCurrentChildPage, while nextPage
 * and upPage only move that page number and refresh. Item clicks and the empty-view click run
 * inside OutCallNaviManager.requestPermission, build a FilterObj and either open a page through
 * MainActivity or notify navigation observers. When a route exists and real or simulated
 * navigation is running, a confirmation dialog comes first. initView must run before init, and
 * setPage decides which branch clicks take.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.scale.ScaleListView;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.adapters.FavoriteAdapter;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的收藏
 * 
 */
public class FavoriteView extends BaseView implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Context mContext;
	private View mView;
	private ScaleListView mListView;
	private FavoriteAdapter mAdapter;
	private List<PoiFavorite> mCurChildPois;
	/**
	 * Maps a 1-based page number to its list of at most mPageNum favorites; the LinkedHashMap
	 * keeps pages in insertion order.
	 */
	private Map<Integer, List<PoiFavorite>> mChildMap;
	/**
	 * Items per page; splitePage derives mTotalPage from it.
	 */
	private int mPageNum = 4;
	private ScaleImageView mIvNextPage;
	private ScaleImageView mIvUpPage;
	private ScaleTextView mTvPage;
	/**
	 * 1-based; only clear resets it, so a repeated init keeps showing the same page number.
	 */
	private int mCurrentChildPage = 1;
	private ScaleLinearLayout mSearchResultLayout;
	private ScaleLinearLayout mEmptyLayout;
	private ScaleTextView mTvEmpty;
	private int mTotalPage;
	private int mTotalCount;
	/**
	 * The same favorites as PoiObj in the same reversed order, so a favorite's poiId minus 1 is
	 * its index here; item clicks pass this whole list with that index.
	 */
	private List<PoiObj> mPoolPois = null;
	/**
	 * 是否从搜索框结果界面进入
	 */
	private boolean  isFromOutPage;

	private SearchPage mSearchPage;
	private MyTripPage mTripPage;
	
	/**
	 * Call before the view is used: isFromOutPage and which of the two pages is non-null select
	 * the branches in onItemClick, addFavoritePoi and goNavi.
	 */
	public void setPage(SearchPage searchPage, MyTripPage tripPage,boolean isFromOutPage) {
		this.mSearchPage = searchPage;
		this.mTripPage = tripPage;
		this.isFromOutPage = isFromOutPage;
	}

	public FavoriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mChildMap = new LinkedHashMap<Integer, List<PoiFavorite>>();
		mCurChildPois = null;
	}
	
	public FavoriteView(Context context) {
		super(context);
		mChildMap = new LinkedHashMap<Integer, List<PoiFavorite>>();
		mCurChildPois = null;
	}

	@Override
	public void initView(Context context) {
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.navi_favorite_layout, null);
		mListView = (ScaleListView) mView.findViewById(R.id.listview_fav);
		mIvNextPage = (ScaleImageView) mView
				.findViewById(R.id.iv_next_page);
		mIvUpPage = (ScaleImageView) mView.findViewById(R.id.iv_up_page);
		mTvPage = (ScaleTextView) mView
				.findViewById(R.id.tv_search_result_page);
		mTvEmpty = (ScaleTextView) mView.findViewById(R.id.empty_txt_view);
		mTvEmpty.setText(mContext
				.getString(R.string.navi_favorite_empty_message));
		mEmptyLayout = (ScaleLinearLayout) mView.findViewById(R.id.ll_empty_view);
		mSearchResultLayout = (ScaleLinearLayout) mView
				.findViewById(R.id.ll_search_result);
		setListener();
		addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void setListener() {
		mEmptyLayout.setOnClickListener(this);
		mIvNextPage.setOnClickListener(this);
		mIvUpPage.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	public void init() {

		String favs = UserMsg.getFav();
		// A missing or empty stored string means no favorites, so only the empty view is shown and
		// the paging state is left as it was.
		if (TextUtils.isEmpty(favs)) {
			showEmptyView();
			return;
		}

		List<PoiFavorite> favoritePois = createPoiFavriteList(favs);

		// The null test is defensive; createPoiFavriteList always returns a list, which is empty
		// when the array is empty or fails to parse.
		if (favoritePois == null || favoritePois.size() <= 0) {
			showEmptyView();
		} else {
			splitePage(favoritePois);
			// Null here means mCurrentChildPage is past the new page count, and the method returns
			// without touching the views.
			mCurChildPois = getChildMap(mCurrentChildPage);
			if (null == mCurChildPois) {
				return;
			}
			// The adapter is created once and bound to the list; later calls only hand it the new
			// page.
			if (mAdapter == null) {
				mAdapter = new FavoriteAdapter(mContext, mCurChildPois);
				mListView.setAdapter(mAdapter);
				mAdapter.setPage(this);
			} else {
				mAdapter.refresh(mCurChildPois);
			}
			
			setNextUpEnable();
			mSearchResultLayout.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
			showPageText();
		}

	}

	/**
	 * Walks the JSON array from last to first, so stored entries A, B, C become C, B, A with poiId
	 * 1, 2, 3, replacing any poiId read from the JSON. mPoolPois is rebuilt only when the array is
	 * non-empty. On a JSONException the entries added before the failure are still returned.
	 */
	private List<PoiFavorite> createPoiFavriteList(String favs) {
		List<PoiFavorite> list = new ArrayList<PoiFavorite>();
		try {
			JSONArray fav = new JSONArray(favs);
			PoiFavorite poiFavorite;
			if (fav.length() > 0) {
				long poiId = 0;
				mPoolPois = new ArrayList<PoiObj>();
				// 倒序读取，poiId 为从 1 开始的序号
				for (int i = fav.length() - 1; i >= 0; i--) {
					poiFavorite = UserMsg.jsonToPoiFavorite(fav.getJSONObject(i).toString());
					poiFavorite.poiId = ++poiId;
					list.add(poiFavorite);
					mPoolPois.add(new PoiObj(poiFavorite));
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 添加到子页的Map中
	 * 
	 * @param pageNum
	 * @param pois
	 */
	private void putChildMap(int pageNum, List<PoiFavorite> pois) {
		mChildMap.put(pageNum, pois);
	}

	/**
	 * 按页数取得所子Map
	 * 
	 * @param pageNum
	 */
	private List<PoiFavorite> getChildMap(int pageNum) {
		return mChildMap.get(pageNum);
	}

	/**
	 * 下一页
	 */
	private void nextPage() {
		// Stops at the last page; with mTotalPage 3 and page 3 showing, nothing changes.
		if (mCurrentChildPage + 1 > mTotalPage) {
			return;
		}
		mCurrentChildPage++;
		showPageText();
		nextUpRefresh();
	}

	/**
	 * 上一页
	 */
	private void upPage() {
		// Stops at page 1.
		if (mCurrentChildPage - 1 == 0) {
			return;
		}
		mCurrentChildPage--;
		showPageText();
		nextUpRefresh();
	}

	/**
	 * 显示当前页和总页数
	 */
	private void showPageText() {
		mTvPage.setText(mCurrentChildPage + "/" + mTotalPage);
	}

	/**
	 * 上一页,下一页数据列表刷新
	 */
	private void nextUpRefresh() {
		// 下一页前重新从集合中取得子页面数据
		mCurChildPois = getChildMap(mCurrentChildPage);
		if (null == mCurChildPois) {
			return;
		}
		if (mAdapter != null) {
			mAdapter.refresh(mCurChildPois);
			// Scrolls back to the top of the newly shown page.
			mListView.setSelection(0);
		}
		setNextUpEnable();

	}

	/**
	 * Enables the arrows from the page position; for 3 pages, page 1 enables only next, page 2
	 * both, page 3 only up, and a single page disables both.
	 */
	private void setNextUpEnable() {
		if (mTotalPage == 1) {
			mIvUpPage.setEnabled(false);
			mIvNextPage.setEnabled(false);
		} else if (mCurrentChildPage == 1) {
			mIvUpPage.setEnabled(false);
			mIvNextPage.setEnabled(true);
		} else if (mCurrentChildPage == mTotalPage) {
			mIvNextPage.setEnabled(false);
			mIvUpPage.setEnabled(true);
		} else {
			mIvUpPage.setEnabled(true);
			mIvNextPage.setEnabled(true);
		}
	}

	/**
	 * 拆分出子页面
	 * 
	 * @param list
	 */
	private void splitePage(List<PoiFavorite> list) {
		// Rebuilds every page from scratch, so stale pages from an earlier, longer list do not
		// survive.
		if (list == null) {
			return;
		}

		if (null != mChildMap) {
			mChildMap.clear();
		}
		mTotalCount = list.size();
		int pageNum = 1;
		// Ceiling division: 10 favorites give 10 / 4 + 1 = 3 pages, filled 4, 4 and 2.
		if (mTotalCount % mPageNum == 0) {
			mTotalPage = mTotalCount / mPageNum;
		} else {
			mTotalPage = mTotalCount / mPageNum + 1;
		}
		for (int i = 0; i < mTotalCount; i++) {
			// Starts a page with its first entry, appends until it holds mPageNum, then opens the
			// next page number.
			if (getChildMap(pageNum) == null) {// 子页面第一条数据添加
				List<PoiFavorite> pois = new ArrayList<PoiFavorite>();
				pois.add(list.get(i));
				putChildMap(pageNum, pois);
			} else if (getChildMap(pageNum).size() < mPageNum) {
				getChildMap(pageNum).add(list.get(i));
			} else if (getChildMap(pageNum).size() == mPageNum) {
				pageNum += 1;
				List<PoiFavorite> pois = new ArrayList<PoiFavorite>();
				pois.add(list.get(i));
				putChildMap(pageNum, pois);
			}

		}

	}

	/**
	 * 删除POI点
	 * 
	 * @param position
	 */
	public void deleteItem(int position) {

		// Removes nothing itself; it re-reads the stored favorites, which must already reflect the
		// deletion, and repages them.
		String favs = UserMsg.getFav();
		if (TextUtils.isEmpty(favs)) {
			showEmptyView();
			return;
		}

		List<PoiFavorite> favoritePois = createPoiFavriteList(favs);

		if (favoritePois == null || favoritePois.size() <= 0) {
			showEmptyView();
		} else {
			// 再次更新子页面及页面元素位置
			splitePage(favoritePois);
			mCurChildPois = getChildMap(mCurrentChildPage);
			// With 5 favorites the second page holds one entry; after it is removed from storage
			// only 1 page remains, page 2 is gone and upPage moves to page 1.
			if (null == mCurChildPois) {// 当前页已不存在，回到上一页显示
				upPage();
			} else if (mCurChildPois.size() == 0) {// 当前页下条目全部被删除，还是回到上一页显示
				upPage();
			} else {
				showPageText();
				mAdapter.refresh(mCurChildPois);
				setNextUpEnable();
			}
		}
	}

	public void showEmptyView() {
		mSearchResultLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 添加收藏点
	 */
	public void addFavoritePoi() {
		//收藏POI时统计
		StatisticsManager.getInstance().onEvent_ModuleTime(mContext,
				"ModuleTime_Navi", true, System.currentTimeMillis());
		
		// The branch depends on which page MainActivity currently shows; any other page type leads
		// only to the statistics event above.
		BasePage currentView = 
				((MainActivity)mContext).getCurrentPageObj().getPage();
		
		final FilterObj filterObj = new FilterObj();
		filterObj.setAction(3);
		// From the search page it opens the map page and notifies observers with setFav.
		if (currentView instanceof SearchPage) {// 回到地图页面收藏点
			((MainActivity)mContext).showPage(100, 20001, filterObj);
			NaviManager.getNaviManager().notifyObservers(MapStatus.setFav, null);
		} else if(currentView instanceof MyTripPage && isFromOutPage){//从搜索框结果界面点击收藏进来的
			// 具备导航条件，进入导航页面
			if (mNaviManager.isRouteExist()) {
				if (mNaviManager.isRealNaving()) {
					reRouteDailog2(filterObj, false);
				} else if (mNaviManager.isSimNavi()) {
					reRouteDailog2(filterObj, true);
				} else {
					((MainActivity)mContext).showPage(102, 
							20001, filterObj);
				}
			} else {
				((MainActivity)mContext).showPage(102, 
						20001, filterObj);
			}
		}
	}
	
	/**
	 * Registers the dialog callbacks, writes the message for real or simulated navigation into the
	 * static Configs.NAV_ROUTE_EXIST_CONTENT, then queues the dialog; onOk and okToNav open the
	 * same page, and cancel does nothing.
	 */
	private void reRouteDailog2(final FilterObj filterObj, boolean isSimNavi) {
		PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(
				new OnDialogListener() {

					@Override
					public void onOk() {
						((MainActivity) mContext)
								.showPage(102, 20001,
										filterObj);

					}

					@Override
					public void onCancel() {

					}
				}, null ,new MainActivity.NavOkClickListener() {
					
					@Override
					public void okToNav() {
						((MainActivity)mContext).showPage(102,
								20001, filterObj);
						
					}
				});
		if (isSimNavi) {
			Configs.NAV_ROUTE_EXIST_CONTENT = getContext().getResources()
					.getString(R.string.navi_changSimNaving_tips);
		} else {
			Configs.NAV_ROUTE_EXIST_CONTENT = getContext().getResources()
					.getString(R.string.navi_changNaving_tips);
		}
		PopDialogManager.getInstance(getContext())
				.addDialogID(42);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
       // Both lists must be populated; after clear or an empty load the click is ignored.
       if (mPoolPois == null || mPoolPois.size() == 0) {
		return;
       }
       if(mCurChildPois == null || mCurChildPois.size() == 0){
    	   return;
       }
       OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {
		
		@Override
		public void filter() {

			// Item点击进入规划分页面，改变地图中心点进入地图页面搜索框
			long destPoiId = mCurChildPois.get(position).poiId;
			if (destPoiId > 0) {
				destPoiId = destPoiId - 1;
			}
			final FilterObj filterObj = new FilterObj();
			filterObj.setAction(7);
			filterObj.setPosition((int) destPoiId);
			filterObj.setTag(mPoolPois);
			StatisticsManager.getInstance().onEvent_ModuleTime(mContext,
					"ModuleTime_Navi", true,
					System.currentTimeMillis());

			// Opened from the search results, it goes through the same route-exists check as
			// addFavoritePoi; otherwise it opens the map page and asks observers to show the list
			// at that index.
			if(isFromOutPage){//从搜索框结果界面点击收藏进来的
				// 具备导航条件，进入导航页面
				if (mNaviManager.isRouteExist()) {
					if (mNaviManager.isRealNaving()) {
						reRouteDailog(filterObj, false);
					} else if (mNaviManager.isSimNavi()) {
						reRouteDailog(filterObj, true);
					} else {
						if (mTripPage != null) {
							((MainActivity) mContext)
								.showPage(20001, filterObj);
						}
					}
				} else {
					if (mTripPage != null) {
						((MainActivity) mContext).showPage(
								20001, filterObj);
					}
				}
			}else{
				if (mSearchPage != null) {
					((MainActivity) mContext)
							.showPage(20001);
				}
				mNaviManager.notifyObservers(
						MapStatus.checkPoiList, filterObj);
			}
		}
	});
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
		case R.id.ll_empty_view:
			// The empty view doubles as an "add favorite" button once permission is granted.
			OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {
				
				@Override
				public void filter() {
					addFavoritePoi();
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void updata(MapStatus state, Object prama) {

	}

	/**
	 * 有规划路线存在，需要重新规划路线
	 */
	private void reRouteDailog(final FilterObj filterObj, boolean isSimNavi) {
		PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(
				new OnDialogListener() {

					@Override
					public void onOk() {
						((MainActivity) mContext).showPage(20001,
								filterObj);

					}

					@Override
					public void onCancel() {

					}

				}, null,new MainActivity.NavOkClickListener() {
					@Override
					public void okToNav() {
						((MainActivity) mContext).showPage(20001,
								filterObj);
					}
				});
		if (isSimNavi) {
			Configs.NAV_ROUTE_EXIST_CONTENT = mContext.getResources()
					.getString(R.string.navi_changSimNaving_tips2);
		} else {
			Configs.NAV_ROUTE_EXIST_CONTENT = mContext.getResources()
					.getString(R.string.navi_changNaving_tip2);
		}
		PopDialogManager.getInstance(getContext())
				.addDialogID(26);
	}

	/**
	 * 启动路径规划
	 * 
	 * @param fav
	 *            目标点
	 * 
	 * */
	public void goNavi(PoiFavorite fav) {
		if (fav == null) {
			return;
		}
		// A destination under 50, in the units of getDistance, from the car point is rejected; the
		// toast appears only when exactly one of the two pages was set.
		if (NaviManager
				.getNaviManager()
				.getDistance(fav.pos,NaviManager.getNaviManager().getCarPoint()) < 50) {
			if (mSearchPage != null && mTripPage == null )  {
				String startEndFail = getContext().getResources().getString(R.string.navi_startEndFail);
				mSearchPage.showToast(startEndFail);
			} else if(mSearchPage == null  && mTripPage != null){
				String startEndFail = getContext().getResources().getString(R.string.navi_startEndFail);
				mTripPage.showToast(startEndFail);
			} 
			return;
		}
		final FilterObj filterObj = new FilterObj();
		filterObj.setTag(fav);

		// From the search results it confirms before replacing a running navigation; otherwise it
		// opens the map page and starts route planning directly.
		if(isFromOutPage){//-------------------------------从搜索框结果点击进来的POI点
			// 具备导航条件，进入导航页面
			if (mNaviManager.isRouteExist()) {
				if (mNaviManager.isRealNaving()) {
					reRouteDailog(filterObj, false);
				} else if (mNaviManager.isSimNavi()) {
					reRouteDailog(filterObj, true);
				} else {
					((MainActivity) mContext).showPage(
							20001, filterObj);
				}
			} else {
				((MainActivity) mContext)
						.showPage(20001, filterObj);
			}
		}else{
			((MainActivity) mContext).showPage(20001);
			mNaviManager.starRoutPlan(fav);
		}
	}

	/**
	 * Always reports the back press as handled after resetting the paging state.
	 */
	public boolean onBack() {
		clear();
		return true;
	}
	
	private void clear(){
		mCurrentChildPage = 1;
		// mCurChildPois is the same list object stored in mChildMap for the current page, so
		// clearing it also empties that page before the map itself is cleared.
		if (mCurChildPois != null) {
			mCurChildPois.clear();
		}
		if (mChildMap != null) {
			mChildMap.clear();
		}
		if (mPoolPois != null) {
			mPoolPois.clear();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}
