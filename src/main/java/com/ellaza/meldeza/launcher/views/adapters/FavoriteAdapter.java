/*
 * Binds saved favorite places (PoiFavorite) to list rows through ScaleAdapter's getScaleView,
 * showing the name, the distance from the car and the address, and registers this adapter as the
 * click listener for each row's navigate and delete icons. The row position reaches onClick as the
 * icon's tag, which is how a click finds its entry in mPoiObjects. Navigation and deletion are
 * handed to the FavoriteView given to setPage, so setPage must be called before any icon is
 * clicked. Distance comes from NaviManager.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fvwcrs.android.launcher.R;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.Tools;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.view.navipage.FavoriteView;

import java.util.List;

/**
 * 收藏的adapter.
 */

public class FavoriteAdapter extends ScaleAdapter implements View.OnClickListener {

	private List<PoiFavorite> mPoiObjects;
	private LayoutInflater mInflater;
	private FavoriteView mPage;

	private Context mContext;

	public FavoriteAdapter(Context context, List<PoiFavorite> poiObjects) {
		super();
		mContext = context;
		// The list is kept by reference; refresh replaces it and triggers a redraw.
		this.mPoiObjects = poiObjects;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 刷新当前列表.
	 */
	public void refresh(List<PoiFavorite> list) {
		mPoiObjects = list;
		notifyDataSetChanged();
	}

	/**
	 * Must be set before any click, since both click actions call into mPage.
	 */
	public void setPage(FavoriteView page) {
		mPage = page;
	}

	@Override
	public int getCount() {
		return mPoiObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mPoiObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ScaleTextView tvName;
		ScaleTextView tvDis;
		ScaleTextView tvAddr;
		ScaleImageView ivNavi;
		ScaleImageView ivDelete;
	}

	@Override
	public View getScaleView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.navi_favoritepage_item,
					null);
			viewHolder.tvName = (ScaleTextView) convertView
					.findViewById(R.id.tv_fav_name);
			viewHolder.tvDis = (ScaleTextView) convertView
					.findViewById(R.id.tv_fav_distance);
			viewHolder.tvAddr = (ScaleTextView) convertView
					.findViewById(R.id.tv_fav_address);
			viewHolder.ivNavi = (ScaleImageView) convertView
					.findViewById(R.id.iv_fav_navi);
			viewHolder.ivDelete = (ScaleImageView) convertView
					.findViewById(R.id.iv_fav_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final PoiFavorite endPoi = mPoiObjects.get(position);

		// A positive poiId is prefixed as a number: poiId 3 with name Home shows "3.Home". A zero
		// or negative id shows only the name.
		if (endPoi.poiId > 0) {
			viewHolder.tvName.setText(endPoi.poiId + "." + endPoi.name);

		} else {
			viewHolder.tvName.setText(endPoi.name);
		}

		// 距离只在地图初始化完成后计算
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			Point point = NaviManager.getNaviManager().getCarPoint();

			// Distance is hidden when either the car point or the favorite's position is missing.
			// The explicit GONE matters because a recycled row may have shown a distance for an
			// earlier entry.
			if (point != null && endPoi.pos != null) {
				double dis = NaviManager.getNaviManager().getDistance(point,
						endPoi.pos);
				String disStr = Tools.formatKMen(dis);
				viewHolder.tvDis.setText(disStr);
				viewHolder.tvDis.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvDis.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tvDis.setVisibility(View.GONE);
		}

		String address = endPoi.address;

		// A null or empty address falls back to the navi_no_address string.
		if (TextUtils.isEmpty(address)) {
			viewHolder.tvAddr.setText(mContext.getString(R.string.navi_no_address));
		} else {
			viewHolder.tvAddr.setText(address);
		}

		// The position tags are set again on every bind because the icons are recycled across
		// positions; onClick reads them back to pick the entry.
		viewHolder.ivNavi.setTag(position);
		viewHolder.ivNavi.setOnClickListener(this);
		viewHolder.ivDelete.setTag(position);
		viewHolder.ivDelete.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is the boxed position set in getScaleView, so the list must still hold that
		// index when the click arrives.
		int index = (Integer) v.getTag();
		final PoiFavorite endPoi = mPoiObjects.get(index);
		switch (v.getId()) {
		case R.id.iv_fav_navi:

			// mPage.goNavi is reached only if OutCallNaviManager invokes the callback's filter
			// method; endPoi is final so the callback can capture it.
			OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {

				@Override
				public void filter() {
					mPage.goNavi(endPoi);
				}
			});

			break;

		case R.id.iv_fav_delete:
			// 删除收藏
			UserMsg.deleteFavByPoi(endPoi);
			// The stored favorite is deleted first, then the page drops the row at index, then
			// observers receive cancleColloct with no payload.
			mPage.deleteItem(index);
			NaviManager.getNaviManager().notifyObservers(
					MapStatus.cancleColloct, null);
			break;

		default:
			break;
		}
	}

	
}
