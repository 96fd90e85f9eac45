/*
 * Shows search-history destinations, each with an action icon, and an optional last row that
 * clears the history. mSetType picks what the icon does: 1 saves the entry as home and 2 as
 * company. 3 toggles it as a favorite, and any other value shows a page through MainActivity and
 * starts route planning. Two view types keep normal rows and the clear row from being recycled
 * into each other. OnMyClickListener turns a tap into viewClick or the clear action, using the
 * position tag. setPage must be called before paths that use mPage or mSearchView.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.view.navipage.HistorySearchView;
import com.ellaza.meldeza.launcher.views.view.navipage.SearchView;

import java.util.List;

public class DestHistorySearchAdapter extends ScaleAdapter {
	private static final int NORMAL_ITEM_TYPE = 0;
	private static final int CLEAR_ITEM_TYPE = 1;
	private static final int TYPE_COUNT = 2;

	private Context mContext;
	private SearchView mPage;
	private List<PoiFavorite> mFavorites;
	private LayoutInflater mInflater;
	private HistorySearchView mSearchView;
	/**
	 * Mode from the caller: 1, 2 and 3 select home, company and favorite handling; any other value
	 * means navigate.
	 */
	private int mSetType;

	public DestHistorySearchAdapter(Context context, List<PoiFavorite> favorites, int type) {
		mContext = context;
		mFavorites = favorites;
		mSetType = type;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * List and mode change together, so a new mode also changes every row's icon after the redraw.
	 */
	public void refresh(List<PoiFavorite> favorites, int type) {
		mFavorites = favorites;
		mSetType = type;
		notifyDataSetChanged();
	}

	public void setPage(SearchView page, HistorySearchView destView) {
		mPage = page;
		mSearchView = destView;
	}

	@Override
	public int getCount() {
		return mFavorites.size();
	}

	@Override
	public Object getItem(int position) {
		return mFavorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last entry can be the clear row, and only when its name equals the fixed marker
		// string. An earlier entry with that name is still a normal row.
		if (position == (mFavorites.size() - 1) && mFavorites.get(position).name.equals("[`-100*|^_abc%@@@]")) {
			return CLEAR_ITEM_TYPE;
		}
		return NORMAL_ITEM_TYPE;
	}

	@Override
	public View getScaleView(int position, View convertView, ViewGroup parent) {
		final PoiFavorite favorite = mFavorites.get(position);
		int type = getItemViewType(position);
		if (type == NORMAL_ITEM_TYPE) {
			ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = mInflater.inflate(R.layout.navi_searchpage_history_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.navi = (ImageView) convertView.findViewById(R.id.iv_navi);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			holder.name.setText(favorite.name);
			// The icon depends on the mode; in mode 3 it also shows whether the entry is already a
			// favorite.
			switch (mSetType) {
			case 1:
				holder.navi.setImageResource(R.drawable.navi_ic_home);
				break;
			case 2:
				holder.navi.setImageResource(R.drawable.navi_ic_company);
				break;
			case 3:
				if (UserMsg.hasFavByPoi(favorite)) {
					holder.navi.setImageResource(R.drawable.navi_ic_collect_light);
				} else {
					holder.navi.setImageResource(R.drawable.nav_leftborad_gonavi);
				}
				break;
			default:
				holder.navi.setImageResource(R.drawable.nav_ic_start_seletor);
				break;
			}
			holder.navi.setTag(position);
			final ItemViewHolder fHolder = holder;
			// The listener gets this row's holder, so setFav can switch the icon on the same row
			// without a redraw.
			holder.navi.setOnClickListener(new OnMyClickListener(fHolder));
		} else if (type == CLEAR_ITEM_TYPE) {
			ClearViewHolder holder;
			if (convertView == null) {
				holder = new ClearViewHolder();
				convertView = mInflater.inflate(R.layout.navi_layout_search_footer_view, null);
				holder.clear = (TextView) convertView.findViewById(R.id.tv_clear_msg);
				convertView.setTag(holder);
			} else {
				holder = (ClearViewHolder) convertView.getTag();
			}
			holder.clear.setTag(position);
			// The clear row needs no holder, since its click path never uses one.
			holder.clear.setOnClickListener(new OnMyClickListener(null));
		}
		return convertView;
	}

	private class OnMyClickListener implements View.OnClickListener {
		private ItemViewHolder holder;

		public OnMyClickListener(ItemViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The position comes from the tag set at bind time, so it names the row that was shown
			// when the view was bound.
			int position = (Integer) v.getTag();
			final PoiFavorite favorite = mFavorites.get(position);
			switch (v.getId()) {
			case R.id.iv_navi:
				viewClick(favorite, holder);
				break;
			case R.id.tv_clear_msg:
				// Stored history is deleted before the in-memory list is emptied and redrawn; then
				// the history view is hidden through showHisDestView(false).
				UserMsg.deleteAllHisDest();
				mFavorites.clear();// 清除显示列
				notifyDataSetChanged();
				mSearchView.showHisDestView(false);
				break;
			}
		}
	}

	private void viewClick(PoiFavorite favorite, ItemViewHolder holder) {
		switch (mSetType) {
		case 1:
			setHome(favorite);
			break;
		case 2:
			setCompany(favorite);
			break;
		case 3:
			setFav(favorite, holder);
			break;
		default:
			((MainActivity) mContext).showPage(100, 20001, null);
			NaviManager.getNaviManager().starRoutPlan(favorite);
			break;
		}

	}

	/**
	 * 设置家地址
	 * 
	 * @param favorite
	 */
	public void setHome(PoiFavorite favorite) {
		// A null favorite does nothing: nothing is saved and the page does not change.
		if (favorite == null) {
			return;
		}
		UserMsg.saveHomeAddress(favorite);
		// After saving, the map page's two flags are checked in order to choose where to go. If
		// neither is set, the search main view is shown, if a SearchView was supplied.
		if (NaviManager.getNaviManager().getmapPage().isNeedBackLightNaviPage()) {
			((MainActivity)mContext).showJumpPrevious(100, 1, null);
		} else if (NaviManager.getNaviManager().getmapPage().isNeedBackMyTripPage()) {
			((MainActivity)mContext).showJumpPrevious(100, 102, null);
		} else {
			showSearchPage();
		}
		// Observers get cancleSet after any of the three page choices.
		NaviManager.getNaviManager().notifyObservers(MapStatus.cancleSet, true);
	}

	/**
	 * 设置公司地址
	 * 
	 * @param favorite
	 */
	private void setCompany(PoiFavorite favorite) {
		if (favorite == null) {
			return;
		}
		UserMsg.saveComAddress(favorite);
		if (NaviManager.getNaviManager().getmapPage().isNeedBackLightNaviPage()) {
			// Unlike setHome, the first flag here goes through the activity interface's
			// showJumpFirstPage.
			NaviManager.getNaviManager().getActivityInterface().showJumpFirstPage(-1, 1, null);
		} else if (NaviManager.getNaviManager().getmapPage().isNeedBackMyTripPage()) {
			((MainActivity)mContext).showJumpPrevious(100, 102, null);
		} else {
			showSearchPage();
		}
		NaviManager.getNaviManager().notifyObservers(MapStatus.cancleSet, true);
	}

	/**
	 * 
	 * 添加删除收藏地址
	 * 
	 * @param favorite
	 */
	private void setFav(PoiFavorite favorite, ItemViewHolder holder) {
		if (favorite == null) {
			return;
		}
		// This is a toggle. An existing favorite is removed and its icon set to the unselected
		// form, with no page change. A new one is shown selected and stored, then the page changes
		// and observers are notified.
		if (UserMsg.hasFavByPoi(favorite)) {
			UserMsg.deleteFavByPoi(favorite);
			holder.navi.setImageResource(R.drawable.nav_ic_collect_n);
		} else {
			holder.navi.setImageResource(R.drawable.nav_ic_collect_p);
			UserMsg.addFav(favorite);
			if (NaviManager.getNaviManager().getmapPage().isNeedBackLightNaviPage()) {
				((MainActivity)mContext).showJumpPrevious(100, 1, null);
			} else if (NaviManager.getNaviManager().getmapPage().isNeedBackMyTripPage()) {
				((MainActivity)mContext).showJumpPrevious(100, 102, null);
			} else {
				mPage.getPage().showContentView(5);
			}
			NaviManager.getNaviManager().notifyObservers(MapStatus.cancleSet, true);
		}
	}

	private void showSearchPage() {
		// If setPage was never called, mPage is null and nothing happens.
		if (mPage != null) {
			mPage.showSearchMainView(true);// 进入主页面
		}
	}

	class ItemViewHolder {
		TextView name;
		ImageView navi;
	}

	class ClearViewHolder {
		TextView clear;
	}
}
