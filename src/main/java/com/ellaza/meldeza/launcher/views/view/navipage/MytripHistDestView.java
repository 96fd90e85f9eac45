/*
 * Shows the stored destination history as a paged list, four entries per page, and starts
 * navigation to a tapped entry. init() parses the saved JSON into PoiFavorite entries, newest
 * first, and fills mPoolPois with matching PoiObj copies in the same order. splitePage() then
 * groups the entries into mChildMap by 1-based page number, and nextUpDestfresh() puts the current
 * page into the adapter and updates the page label and arrows. A tap hands the whole mPoolPois
 * list plus the tapped entry's index to MainActivity, either directly or through a reroute dialog
 * when a route is active. onBack() resets the paging state.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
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
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.adapters.DestHistoryMyTripAdapter;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MytripHistDestView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private View mView;
	private ScaleListView mHisDestLv;
	private ScaleLinearLayout mHisDestLayout, mEmptyLayout;
	private ScaleTextView mTvEmpty, mTvPage;
	private ScaleImageView mIvNextPage, mIvUpPage;

	private DestHistoryMyTripAdapter mAdapter;
	/**
	 * Page size used by splitePage when grouping entries.
	 */
	private int mPageNum = 4;
	private MyTripPage mPage;
	/**
	 * 1-based number of the page on screen. nextPage and upPage keep it within 1..mTotalPage, and
	 * clear() resets it to 1.
	 */
	private int mCurrentChildPage = 1;
	private int mTotalPage;
	private int mTotalCount;
	/**
	 * Every history entry as a PoiObj, in the same newest-first order as the parsed list. Item
	 * clicks pass this whole list plus an index into it.
	 */
	private List<PoiObj> mPoolPois = new ArrayList<PoiObj>();
	/**
	 * Maps a page number to that page's entries. splitePage adds pages in ascending order, so
	 * iteration order is page order.
	 */
	private Map<Integer, List<PoiFavorite>> mChildMap = new LinkedHashMap<Integer, List<PoiFavorite>>();
	/**
	 * Entries of the page now bound to the adapter; item-click positions index into this list.
	 */
	private List<PoiFavorite> mCurChildPois = null;

	public MytripHistDestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updata(MapStatus status, Object info) {

	}

	@Override
	public void initView(Context context) {
		this.mContext = context;
		mView = LayoutInflater.from(getContext()).inflate(R.layout.navi_mytrippage_hisdest_layout, null);
		this.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mHisDestLv = (ScaleListView) mView.findViewById(R.id.listview_his_dest);
		mHisDestLayout = (ScaleLinearLayout) mView.findViewById(R.id.ll_his_dest);
		mEmptyLayout = (ScaleLinearLayout) mView.findViewById(R.id.ll_empty_view);
		mTvEmpty = (ScaleTextView) mView.findViewById(R.id.empty_txt_view);
		mTvEmpty.setText(R.string.navi_search_dest_empty_tip);

		mTvPage = (ScaleTextView) mView.findViewById(R.id.tv_search_result_page);
		mIvNextPage = (ScaleImageView) mView.findViewById(R.id.iv_next_page);
		mIvUpPage = (ScaleImageView) mView.findViewById(R.id.iv_up_page);

		setListener();
	}

	private void setListener() {
		mIvNextPage.setOnClickListener(this);
		mIvUpPage.setOnClickListener(this);
		mHisDestLv.setOnItemClickListener(this);
	}

	public void setPage(MyTripPage page) {
		this.mPage = page;
	}

	/**
	 * A missing string or an empty parse result shows the empty layout instead. The page number is
	 * not reset here, so it opens mCurrentChildPage; if that page no longer exists,
	 * nextUpDestfresh returns without updating the view.
	 */
	public void init() {
		String jsonStr = UserMsg.getHisDest();
		if (Utils.isNull(jsonStr)) {
			showHisDestView(false);
			return;
		}
		List<PoiFavorite> list = createPoiFavorites(jsonStr);
		if (list == null || list.size() == 0) {
			showHisDestView(false);
			return;
		} else {
			splitePage(list);
			nextUpDestfresh();
		}
	}

	/**
	 * Reads the stored array from the end, so the list comes out newest first. mPoolPois is
	 * refilled with the same entries. On a JSONException the entries parsed so far are kept and
	 * returned.
	 */
	private List<PoiFavorite> createPoiFavorites(String jsonStr) {
		List<PoiFavorite> list = new ArrayList<PoiFavorite>();
		mPoolPois.clear();
		try {
			JSONArray arrays = new JSONArray(jsonStr);
			if (arrays.length() > 0) {
				int num = 0;
				// newest entries are stored last; poiId becomes the 1-based position in mPoolPois
				for (int i = arrays.length() - 1; i >= 0; i--) {
					num++;
					JSONObject temp = arrays.getJSONObject(i);
					PoiFavorite favo = UserMsg.jsonToPoiFavorite(temp.toString());
					favo.poiId = num;
					list.add(favo);
					mPoolPois.add(new PoiObj(favo));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void showHisDestView(boolean isShow) {
		if (isShow) {
			mEmptyLayout.setVisibility(View.GONE);
			mHisDestLayout.setVisibility(View.VISIBLE);
		} else {
			mHisDestLayout.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

	private void putChildMap(int childNum, List<PoiFavorite> list) {
		mChildMap.put(childNum, list);
	}

	private List<PoiFavorite> getChildMap(int childNum) {
		return mChildMap.get(childNum);
	}

	/**
	 * Fills each page up to mPageNum entries before opening the next. For example, 10 entries give
	 * mTotalPage = 10 / 4 + 1 = 3: pages 1 and 2 hold 4 entries and page 3 holds 2. 8 entries
	 * divide evenly and give exactly 2 pages.
	 */
	private void splitePage(List<PoiFavorite> list) {
		if (list == null) {
			return;
		}
		if (mChildMap != null) {
			mChildMap.clear();
		}
		this.mTotalCount = list.size();
		if (mTotalCount % mPageNum == 0) {
			mTotalPage = mTotalCount / mPageNum;
		} else {
			mTotalPage = mTotalCount / mPageNum + 1;
		}

		int childNum = 1;
		for (int i = 0; i < mTotalCount; i++) {
			if (getChildMap(childNum) == null) {
				List<PoiFavorite> tempList = new ArrayList<PoiFavorite>();
				tempList.add(list.get(i));
				putChildMap(childNum, tempList);
			} else {
				if (getChildMap(childNum).size() < mPageNum) {
					getChildMap(childNum).add(list.get(i));
				} else if (getChildMap(childNum).size() == mPageNum) {
					childNum++;
					List<PoiFavorite> tempList = new ArrayList<PoiFavorite>();
					tempList.add(list.get(i));
					putChildMap(childNum, tempList);
				}
			}
		}
	}

	/**
	 * Stops at the last page; setNextUpEnable also disables the arrow there.
	 */
	private void nextPage() {
		if (mCurrentChildPage + 1 > mTotalPage) {
			return;
		}
		mCurrentChildPage++;
		nextUpDestfresh();
	}

	/**
	 * Pages are 1-based, so page 1 has no previous page.
	 */
	private void upPage() {
		if (mCurrentChildPage - 1 == 0) {
			return;
		}
		mCurrentChildPage--;
		nextUpDestfresh();
	}

	/**
	 * The adapter is built once, with the first page shown, and later pages go through refresh().
	 * A page number with no entry in mChildMap leaves the view unchanged.
	 */
	private void nextUpDestfresh() {
		mCurChildPois = getChildMap(mCurrentChildPage);
		if (mCurChildPois == null) {
			return;
		}
		showDestPageText();
		showHisDestView(true);
		setNextUpEnable();
		if (mAdapter == null) {
			mAdapter = new DestHistoryMyTripAdapter(mContext, MytripHistDestView.this, mCurChildPois);
			mHisDestLv.setAdapter(mAdapter);
		} else {
			mAdapter.refresh(mCurChildPois);
		}
	}

	private void showDestPageText() {
		mTvPage.setText(mCurrentChildPage + "/" + mTotalPage);
	}

	/**
	 * The single-page test must come first. With mTotalPage 1 the current page is also 1, and the
	 * next branch would otherwise enable the next arrow.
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

	/**
	 * Ignores clicks while either list is empty, for example after clear(). The navigation work
	 * runs only inside the callback given to OutCallNaviManager.requestPermission.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (mPoolPois == null || mPoolPois.size() == 0) {
			return;
		}
		if (mCurChildPois == null || mCurChildPois.size() == 0) {
			return;
		}
		OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {

			@Override
			public void filter() {
				// poiId holds the entry's 1-based place in mPoolPois, so subtracting 1 gives its
				// index. For example, with 4 entries per page, the second row of page 2 is the
				// sixth entry: poiId 6, position 5.
				long fpoiId = mCurChildPois.get(position).poiId;
				if (fpoiId > 0) {
					fpoiId -= 1;
				}
				final FilterObj dataObj = new FilterObj();
				dataObj.setPosition((int) fpoiId);
				dataObj.setTag(mPoolPois);
				dataObj.setAction(8);
				StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Navi", true, System.currentTimeMillis());
				// With no route, or a route that is neither real nor simulated navigation, the
				// page opens directly. An active navigation first goes through the reroute dialog,
				// and the flag chooses its message.
				if (mNaviManager == null || !mNaviManager.isRouteExist()) {
					((MainActivity) mContext).showPage(102, 20001, dataObj);
				} else if (mNaviManager.isRealNaving()) {
					reRouteDailog(dataObj, false);
				} else if (mNaviManager.isSimNavi()) {
					reRouteDailog(dataObj, true);
				} else {
					((MainActivity) mContext).showPage(102, 20001, dataObj);
				}
			}
		});
	}

	/**
	 * Registers the dialog callbacks, then writes the message into the shared static
	 * Configs.NAV_ROUTE_EXIST_CONTENT, and only then calls addDialogID(26). Confirming through
	 * either onOk or okToNav opens the same page with dataObj. onCancel does nothing, so the
	 * current route stays.
	 */
	private void reRouteDailog(final FilterObj dataObj, boolean isChangSimNav) {
		PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(new OnDialogListener() {

			@Override
			public void onOk() {
				((MainActivity) mContext).showPage(102, 20001, dataObj);

			}

			@Override
			public void onCancel() {
			}
		}, null, new MainActivity.NavOkClickListener() {

			@Override
			public void okToNav() {
				((MainActivity) mContext).showPage(102, 20001, dataObj);
			}
		});

		if (isChangSimNav) {
			Configs.NAV_ROUTE_EXIST_CONTENT = mContext.getResources().getString(R.string.navi_changSimNaving_tips2);
		} else {
			Configs.NAV_ROUTE_EXIST_CONTENT = mContext.getResources().getString(R.string.navi_changNaving_tip2);
		}
		PopDialogManager.getInstance(getContext()).addDialogID(26);
	}

	/**
	 * Makes the same routing choice as an item click. Here the FilterObj carries the single
	 * PoiFavorite as its tag, with no position, and no permission request wraps it. A null entry
	 * does nothing.
	 */
	public void goNavi(PoiFavorite poiFavorite) {
		if (poiFavorite == null) {
			return;
		}
		final FilterObj dataObj = new FilterObj();
		dataObj.setTag(poiFavorite);
		if (mNaviManager == null || !mNaviManager.isRouteExist()) {
			((MainActivity) mContext).showPage(102, 20001, dataObj);
		} else if (mNaviManager.isRealNaving()) {
			reRouteDailog(dataObj, false);
		} else if (mNaviManager.isSimNavi()) {
			reRouteDailog(dataObj, true);
		} else {
			((MainActivity) mContext).showPage(102, 20001, dataObj);
		}
	}

	/**
	 * Resets to page 1 and empties the pool and the page map. mCurChildPois still references a
	 * page list after mChildMap.clear(), so it is emptied too before the adapter is notified.
	 */
	private void clear() {
		mCurrentChildPage = 1;
		mPoolPois.clear();
		mChildMap.clear();
		if (mCurChildPois != null)
			mCurChildPois.clear();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Always reports the back press as handled, after clearing.
	 */
	public boolean onBack() {
		clear();
		return true;
	}

}
