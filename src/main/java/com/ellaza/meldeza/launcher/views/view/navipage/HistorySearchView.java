/*
 * Shows two tabs of stored search history: past search words (tab 0) and past destinations (tab
 * 1). Each refresh reads a JSON array string from UserMsg and walks it from last element to first.
 * It appends the clearStr sentinel and splits the result into 1-based pages of four, held in a
 * map, and hands the current page to a list adapter. Tab buttons, previous/next buttons and item
 * clicks all work off the shared mTabPosition and the per-tab page counters. initView must run
 * before anything else, and setPage before any refresh or click, because mContext and mPage are
 * used unchecked.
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
import com.ellaza.android.model.FilterObj;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.scale.ScaleListView;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.views.adapters.DestHistorySearchAdapter;
import com.ellaza.meldeza.launcher.views.adapters.WordHistorySearchAdapter;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorySearchView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ScaleListView mDestLv;
	private ScaleListView mSuggestLv;
	private ScaleTextView mTvHistoryTab;
	private ScaleTextView mTvDestTab;
	private View cursorSearch, cursorHisDest;

	private ScaleTextView mTvPage;
	private ScaleImageView mIvNextPage;
	private ScaleImageView mIvUpPage;

	private ScaleLinearLayout mSearchHisLayout;
	private ScaleLinearLayout mEmptyLayout;
	private ScaleTextView mTvEmpty;

	private DestHistorySearchAdapter mDestAdapter;
	private WordHistorySearchAdapter mWordAdapter;

	private SearchView mPage;
	private Context mContext;

	/**
	 * 0 is the search-word tab and 1 is the destination tab; updateHistoryView(int) sets -1 so
	 * that switchTab never returns early.
	 */
	private int mTabPosition; // 当前位置

	/**
	 * Entries per destination page; the page count and button states are derived from it.
	 */
	private int mDestPageNum = 4;
	private int mDestTotalCount;
	private int mDestTotalPage;
	/**
	 * 1-based; it survives plain refreshes and is reset to 1 only by updateHistoryView(int).
	 */
	private int mDestCurrentChildPage = 1;
	/**
	 * Every parsed destination in display order; its index equals poiId - 1 and it is passed whole
	 * to observers on an item click.
	 */
	private List<PoiObj> mDestPoolPois = new ArrayList<PoiObj>();
	/**
	 * Page number (from 1) to the entries on that page, rebuilt by spliteDestPage.
	 */
	private Map<Integer, List<PoiFavorite>> mDestChildMap = new LinkedHashMap<Integer, List<PoiFavorite>>();
	private List<PoiFavorite> mCurDestChildPois = null;

	private int mSuggestPageNum = 4;
	private int mSuggestTotalCout;
	private int mSuggestTotalPage;
	private int mSuggestCurrentPage = 1;
	private Map<Integer, List<String>> mSuggestPoolMap = new LinkedHashMap<Integer, List<String>>();
	private List<String> mCurSuggestWords = null;
	/**
	 * Appended as one extra final entry to both lists, so it takes a slot on the last page and
	 * counts toward the page totals.
	 */
	public final static String clearStr = "[`-100*|^_abc%@@@]";

	public HistorySearchView(Context context) {
		super(context);
	}

	public HistorySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called before any refresh, click or adapter creation, since mPage is dereferenced
	 * without a null check.
	 */
	public void setPage(SearchView mPage) {
		this.mPage = mPage;
	}

	@Override
	public void initView(Context context) {
		mContext = context;
		// Inflated with no parent and attached below with MATCH_PARENT in both directions.
		View inView = LayoutInflater.from(context).inflate(R.layout.navi_searchpage_history_layout, null);

		mDestLv = (ScaleListView) inView.findViewById(R.id.listview_search_his_dest);
		mSuggestLv = (ScaleListView) inView.findViewById(R.id.listview_search_his_suggest);
		mTvHistoryTab = (ScaleTextView) inView.findViewById(R.id.btn_history_search_tab);
		mTvDestTab = (ScaleTextView) inView.findViewById(R.id.btn_dest_search_tab);

		mTvPage = (ScaleTextView) inView.findViewById(R.id.tv_search_result_page);
		mIvNextPage = (ScaleImageView) inView.findViewById(R.id.iv_next_page);
		mIvUpPage = (ScaleImageView) inView.findViewById(R.id.iv_up_page);

		mSearchHisLayout = (ScaleLinearLayout) inView.findViewById(R.id.ll_search_his);
		mEmptyLayout = (ScaleLinearLayout) inView.findViewById(R.id.ll_empty_view);
		mTvEmpty = (ScaleTextView) inView.findViewById(R.id.empty_txt_view);

		mDestLv.setOnItemClickListener(this);
		mSuggestLv.setOnItemClickListener(this);
		mTvHistoryTab.setOnClickListener(this);
		mTvDestTab.setOnClickListener(this);
		mIvNextPage.setOnClickListener(this);
		mIvUpPage.setOnClickListener(this);

		this.addView(inView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		cursorSearch = inView.findViewById(R.id.cursorSearch);
		cursorHisDest = inView.findViewById(R.id.cursorHisDest);
		cursorSearch.setSelected(true);
		cursorHisDest.setSelected(false);
	}

	/**
	 * Full reset: both page counters go back to 1, and the destination pools are emptied.
	 * mTabPosition is forced to -1 so that switchTab rebuilds even when asked for the tab already
	 * shown.
	 */
	public void updateHistoryView(int tabPosition) {
		mTabPosition = -1;
		mSuggestCurrentPage = 1;
		mDestCurrentChildPage = 1;
		if (mDestPoolPois != null)
			mDestPoolPois.clear();
		if (mDestChildMap != null)
			mDestChildMap.clear();
		switchTab(tabPosition);
	}

	/**
	 * Refreshes only the list of the tab currently shown; a flag for the hidden tab does nothing.
	 */
	public void updateHistoryView(boolean isRefreshSuggest, boolean isRefreshHistory) {

		if (isRefreshSuggest && mTabPosition == 0) {
			refreshSuggestListView();
		} else if (isRefreshHistory && mTabPosition == 1) {
			refreshHistoryListView();
		}
	}

	/**
	 * 获得当前标签位置
	 */
	public int getTabPosition() {
		return mTabPosition;
	}

	/**
	 * Returns at once for the current tab. Any value other than 0 or 1 still gets stored in
	 * mTabPosition, but no view changes and the paging buttons are left alone.
	 */
	public void switchTab(int tabPos) {
		if (mTabPosition == tabPos) {
			return;
		}

		if (tabPos == 0) {
			mTvHistoryTab.setTextColor(mContext.getResources().getColor(R.color.navi_search_blue));
			mTvDestTab.setTextColor(mContext.getResources().getColor(R.color.navi_search_gray));
			// The active tab button is disabled, so tapping it again does nothing.
			mTvHistoryTab.setEnabled(false);
			mTvDestTab.setEnabled(true);
			mSuggestLv.setVisibility(View.VISIBLE);
			mDestLv.setVisibility(View.GONE);
			cursorSearch.setSelected(true);
			cursorHisDest.setSelected(false);
			// The refresh runs before mTabPosition is updated, so its own setNextUpEnable call
			// sees the old tab; the call after the assignment applies the button state for the new
			// tab.
			refreshSuggestListView();
		} else if (tabPos == 1) {
			mTvHistoryTab.setTextColor(mContext.getResources().getColor(R.color.navi_search_gray));
			mTvDestTab.setTextColor(mContext.getResources().getColor(R.color.navi_search_blue));
			mTvHistoryTab.setEnabled(true);
			mTvDestTab.setEnabled(false);
			mDestLv.setVisibility(View.VISIBLE);
			mSuggestLv.setVisibility(View.GONE);
			cursorSearch.setSelected(false);
			cursorHisDest.setSelected(true);
			refreshHistoryListView();
		}
		mTabPosition = tabPos;
		setNextUpEnable();
	}

	/**
	 * 创建目的地集合
	 */
	private List<PoiFavorite> createPoiFavorites(String arrayStr) {
		// Numbers poiId from 1 in reverse JSON order: for [A, B, C], C gets 1, B gets 2 and A gets
		// 3. It also rebuilds mDestPoolPois in the same order. An unparseable string yields an
		// empty list; a failure partway keeps what was added before it.
		List<PoiFavorite> poiFavs = new ArrayList<PoiFavorite>();
		mDestPoolPois.clear();
		try {
			JSONArray jsonArray = new JSONArray(arrayStr);
			if (jsonArray.length() > 0) {
				PoiFavorite poiFav = null;
				int num = 0;
				for (int i = jsonArray.length() - 1; i >= 0; i--) {
					JSONObject jsObj = jsonArray.getJSONObject(i);
					poiFav = UserMsg.jsonToPoiFavorite(jsObj.toString());
					num++;
					poiFav.poiId = num;
					poiFavs.add(poiFav);
					// mDestPoolPois is cleared above, so its index follows poiId - 1.
					mDestPoolPois.add(new PoiObj(poiFav));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return poiFavs;
	}

	/**
	 * The empty state hides both lists and the list container and shows the destination empty-tip
	 * text.
	 */
	public void showHisDestView(boolean isShowListView) {
		if (isShowListView) {// 显示listview，隐藏提示框
			mSearchHisLayout.setVisibility(View.VISIBLE);
			mDestLv.setVisibility(View.VISIBLE);
			mSuggestLv.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.GONE);
		} else {
			// 隐藏listview，显示提示框
			mDestLv.setVisibility(View.GONE);
			mSuggestLv.setVisibility(View.GONE);

			mSearchHisLayout.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
			mTvEmpty.setText(mContext.getString(R.string.navi_search_dest_empty_tip));
		}
	}

	/**
	 * 显示历史目的地
	 */
	public void refreshHistoryListView() {
		// An empty string, an empty parse or a missing page all end in the empty view. For
		// example, 7 destinations plus the sentinel make 8 entries, which is 2 pages.
		String destArrayStr = UserMsg.getHisDest();
		if (TextUtils.isEmpty(destArrayStr)) {
			showHisDestView(false);
			return;
		}
		List<PoiFavorite> poiFavs = createPoiFavorites(destArrayStr);
		if (poiFavs == null || poiFavs.size() == 0) {
			showHisDestView(false);
			return;
		}
		PoiFavorite clearPoi = new PoiFavorite();
		clearPoi.name = clearStr;
		poiFavs.add(clearPoi);
		spliteDestPage(poiFavs);
		// The current page is kept from before. If the list has shrunk below it, this lookup
		// returns null and the empty view is shown instead.
		mCurDestChildPois = getChildMap(mDestCurrentChildPage);
		if (mCurDestChildPois == null) {
			showHisDestView(false);
			return;
		}
		showHisDestView(true);

		// The adapter is created once and then reused through refresh with the new page and the
		// set type.
		if (mDestAdapter == null) {
			mDestAdapter = new DestHistorySearchAdapter(mContext, mCurDestChildPois, mPage.getPage().getSetType());
			mDestAdapter.setPage(mPage, this);
			mDestLv.setAdapter(mDestAdapter);
		} else {
			mDestAdapter.refresh(mCurDestChildPois, mPage.getPage().getSetType());
		}
		setNextUpEnable();
		showDestPageText();
	}

	/**
	 * 创建搜索建议数据
	 */
	private List<String> createSuggestWords(String jsonArrayStr) {
		// Reads the "word" field of each element from last to first. A missing field throws, which
		// ends the loop and returns the words collected so far.
		List<String> words = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(jsonArrayStr);
			if (jsonArray.length() > 0) {
				for (int i = jsonArray.length() - 1; i >= 0; i--) {
					JSONObject jsObj = jsonArray.getJSONObject(i);
					words.add(jsObj.getString("word"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return words;
	}

	public void showSuggestWordView(boolean isShowListView) {

		if (isShowListView) {
			mSearchHisLayout.setVisibility(View.VISIBLE);
			mSuggestLv.setVisibility(View.VISIBLE);
			mDestLv.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.GONE);
		} else {
			mSuggestLv.setVisibility(View.GONE);
			mDestLv.setVisibility(View.GONE);

			mSearchHisLayout.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
			mTvEmpty.setText(mContext.getString(R.string.navi_search_history_empty_tip));
		}
	}

	/**
	 * 显示搜索建议
	 */
	public void refreshSuggestListView() {
		// Same flow as refreshHistoryListView, using the word list, its page map and the word
		// adapter.
		String suggestWordsStr = UserMsg.getSuggestWords();
		if (TextUtils.isEmpty(suggestWordsStr)) {
			showSuggestWordView(false);
			return;
		}

		List<String> words = createSuggestWords(suggestWordsStr);
		if (words == null || words.size() == 0) {
			showSuggestWordView(false);
			return;
		}
		words.add(clearStr);
		spliteSuggestPage(words);
		mCurSuggestWords = getSuggestPoolMap(mSuggestCurrentPage);

		if (mCurSuggestWords == null) {
			showSuggestWordView(false);
			return;
		}
		showSuggestWordView(true);

		if (mWordAdapter == null) {
			mWordAdapter = new WordHistorySearchAdapter(mContext, mCurSuggestWords);
			mWordAdapter.setPage(mPage, this);
			mSuggestLv.setAdapter(mWordAdapter);
		} else {
			mWordAdapter.refresh(mCurSuggestWords);
		}
		setNextUpEnable();
		showSuggestPageText();
	}

	/**
	 * Skips setVisibility when the value is unchanged.
	 */
	public void setVisable(int visibility) {
		if (getVisibility() == visibility)
			return;
		this.setVisibility(visibility);

	}

	@Override
	public void updata(MapStatus status, Object obj) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_history_search_tab:
			// The input is closed before the tab changes.
			mPage.closeInput();
			switchTab(0);
			break;
		case R.id.btn_dest_search_tab:
			mPage.closeInput();
			switchTab(1);
			break;
		// The paging buttons act on whichever tab mTabPosition names; other values do nothing.
		case R.id.iv_next_page:
			if (mTabPosition == 0) {
				nextSuggestPage();
			} else if (mTabPosition == 1) {
				nextDestPage();
			}
			break;
		case R.id.iv_up_page:
			if (mTabPosition == 0) {
				upSuggestPage();
			} else if (mTabPosition == 1) {
				upDestPage();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()) {
		case R.id.listview_search_his_dest:
			if (mDestPoolPois == null || mDestPoolPois.size() == 0 || mCurDestChildPois == null || mCurDestChildPois.size() == 0) {
				return;
			}
			// poiId 从1开始编号，转换为在 mDestPoolPois 中的下标
			long realPos = mCurDestChildPois.get(position).poiId;
			if (realPos > 0)
				realPos -= 1;
			FilterObj filterObj = new FilterObj();
			filterObj.setAction(mPage.getPage().getSetType());
			filterObj.setPosition((int) realPos);
			filterObj.setTag(mDestPoolPois);
			((MainActivity)mContext).showPage(100, 20001, null);
			// Observers receive the set type, the index and the whole destination list in one
			// FilterObj.
			mNaviManager.notifyObservers(MapStatus.checkPoiList, filterObj);
			break;
		case R.id.listview_search_his_suggest:

			if (mCurSuggestWords == null || mCurSuggestWords.size() == 0) {
				return;
			}
			// The tapped word is taken from the current page, so position lines up with the
			// adapter's rows.
			mPage.gotoResultPage(mCurSuggestWords.get(position));
			break;
		}

	}

	/************************ 历史目的地分页默认4条数据 ******************** ***/

	private void putChildMap(int mChild, List<PoiFavorite> tmpChildPois) {
		mDestChildMap.put(mChild, tmpChildPois);
	}

	private List<PoiFavorite> getChildMap(int mChild) {
		return mDestChildMap.get(mChild);
	}

	/**
	 * 切割分页，按数字算，从1开始
	 */
	private void spliteDestPage(List<PoiFavorite> favs) {
		if (favs == null)
			return;
		if (mDestChildMap != null)
			mDestChildMap.clear();
		List<PoiFavorite> tmpChildPois = null;

		mDestTotalCount = favs.size();

		if (mDestTotalCount % mDestPageNum == 0) {
			mDestTotalPage = mDestTotalCount / mDestPageNum;
		} else {
			mDestTotalPage = mDestTotalCount / mDestPageNum + 1;
		}
		int startKey = 1;
		for (int i = 0; i < mDestTotalCount; i++) {
			if (getChildMap(startKey) == null) {
				tmpChildPois = new ArrayList<PoiFavorite>();
				tmpChildPois.add(favs.get(i));
				putChildMap(startKey, tmpChildPois);
			} else {
				if (getChildMap(startKey).size() < mDestPageNum) {
					getChildMap(startKey).add(favs.get(i));
				} else if (getChildMap(startKey).size() == mDestPageNum) {
					startKey++;
					tmpChildPois = new ArrayList<PoiFavorite>();
					tmpChildPois.add(favs.get(i));
					putChildMap(startKey, tmpChildPois);
				}
			}
		}
	}

	/**
	 * 下一页
	 */
	private void nextDestPage() {
		// Stops at the last page computed by spliteDestPage.
		if (mDestCurrentChildPage + 1 > mDestTotalPage) {
			return;
		}
		mDestCurrentChildPage++;
		showDestPageText();
		nextUpDestfresh();
	}

	/**
	 * 上一页
	 */
	private void upDestPage() {
		// Stops at page 1.
		if (mDestCurrentChildPage - 1 == 0) {
			return;
		}
		mDestCurrentChildPage--;
		showDestPageText();
		nextUpDestfresh();
	}

	/**
	 * A missing page leaves the list and the buttons as they were. Otherwise the list is refilled
	 * and scrolled back to the first row.
	 */
	private void nextUpDestfresh() {
		mCurDestChildPois = getChildMap(mDestCurrentChildPage);
		if (mCurDestChildPois == null) {
			return;
		}
		if (mDestAdapter != null) {
			mDestAdapter.refresh(mCurDestChildPois, mPage.getPage().getSetType());
			mDestLv.setSelection(0);
		}
		setNextUpEnable();
	}

	private void showDestPageText() {
		// Shown as current over total, for example "2/3".
		mTvPage.setText(mDestCurrentChildPage + "/" + mDestTotalPage);
	}

	/************************ 历史目的地分页默认4条数据 ******************** ***/

	/************************ 搜索分页数据 ******************** ***/
	private void putSuggestPoolMap(int mChild, List<String> tmpChildPois) {
		mSuggestPoolMap.put(mChild, tmpChildPois);
	}

	private List<String> getSuggestPoolMap(int mChild) {
		return mSuggestPoolMap.get(mChild);
	}

	/**
	 * 切割分页，按数字算，从1开始
	 */
	private void spliteSuggestPage(List<String> favs) {
		if (favs == null)
			return;
		if (mSuggestPoolMap != null)
			mSuggestPoolMap.clear();
		List<String> tmpChildPois = null;

		mSuggestTotalCout = favs.size();

		if (mSuggestTotalCout % mSuggestPageNum == 0) {
			mSuggestTotalPage = mSuggestTotalCout / mSuggestPageNum;
		} else {
			mSuggestTotalPage = mSuggestTotalCout / mSuggestPageNum + 1;
		}
		int startKey = 1;
		for (int i = 0; i < mSuggestTotalCout; i++) {
			if (getSuggestPoolMap(startKey) == null) {
				tmpChildPois = new ArrayList<String>();
				tmpChildPois.add(favs.get(i));
				putSuggestPoolMap(startKey, tmpChildPois);
			} else {
				if (getSuggestPoolMap(startKey).size() < mSuggestPageNum) {
					getSuggestPoolMap(startKey).add(favs.get(i));
				} else if (getSuggestPoolMap(startKey).size() == mSuggestPageNum) {
					startKey++;
					tmpChildPois = new ArrayList<String>();
					tmpChildPois.add(favs.get(i));
					putSuggestPoolMap(startKey, tmpChildPois);
				}
			}
		}
	}

	/**
	 * 下一页
	 */
	private void nextSuggestPage() {
		// Stops at the last word page.
		if (mSuggestCurrentPage + 1 > mSuggestTotalPage) {
			return;
		}
		mSuggestCurrentPage++;
		showSuggestPageText();
		nextUpSuggestfresh();
	}

	/**
	 * 上一页
	 */
	private void upSuggestPage() {
		// Stops at page 1.
		if (mSuggestCurrentPage - 1 == 0) {
			return;
		}
		mSuggestCurrentPage--;
		showSuggestPageText();
		nextUpSuggestfresh();
	}

	/**
	 * Mirrors nextUpDestfresh for the word list.
	 */
	private void nextUpSuggestfresh() {
		mCurSuggestWords = getSuggestPoolMap(mSuggestCurrentPage);
		if (mCurSuggestWords == null) {
			return;
		}
		if (mWordAdapter != null) {
			mWordAdapter.refresh(mCurSuggestWords);
			mSuggestLv.setSelection(0);
		}
		setNextUpEnable();
	}

	private void showSuggestPageText() {
		mTvPage.setText(mSuggestCurrentPage + "/" + mSuggestTotalPage);
	}

	/************************ 搜索分页数据 ******************** ***/
	private void setNextUpEnable() {
		// Reads the counters of the current tab only. A single page disables both buttons; the
		// first page disables only previous; the last page disables only next. For example, with 3
		// pages on page 2, both buttons are enabled.
		if (mTabPosition == 0) {
			if (mSuggestTotalPage == 1) {
				mIvUpPage.setEnabled(false);
				mIvNextPage.setEnabled(false);
			} else {
				if (mSuggestCurrentPage == 1) {
					mIvUpPage.setEnabled(false);
					mIvNextPage.setEnabled(true);
				} else if (mSuggestCurrentPage == mSuggestTotalPage) {
					mIvNextPage.setEnabled(false);
					mIvUpPage.setEnabled(true);
				} else {
					mIvUpPage.setEnabled(true);
					mIvNextPage.setEnabled(true);
				}
			}
		} else if (mTabPosition == 1) {
			if (mDestTotalPage == 1) {
				mIvUpPage.setEnabled(false);
				mIvNextPage.setEnabled(false);
			} else {
				if (mDestCurrentChildPage == 1) {
					mIvUpPage.setEnabled(false);
					mIvNextPage.setEnabled(true);
				} else if (mDestCurrentChildPage == mDestTotalPage) {
					mIvNextPage.setEnabled(false);
					mIvUpPage.setEnabled(true);
				} else {
					mIvUpPage.setEnabled(true);
					mIvNextPage.setEnabled(true);
				}
			}
		}

	}

}
