/*
 * Lists saved destinations with name and address, plus the distance from the car once the map is
 * ready, and starts navigation when a row's right-hand area is tapped. getScaleView fills each row
 * from the PoiFavorite list and tags the right area with its position. onClick reads that tag and
 * calls OutCallNaviManager.requestPermission. Inside that callback it hands the favorite to
 * MytripHistDestView.goNavi. refresh swaps the list and redraws.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.meldeza.launcher.common.util.navi.Tools;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.view.navipage.MytripHistDestView;

import java.util.List;

public class DestHistoryMyTripAdapter extends ScaleAdapter implements View.OnClickListener {

	private Context mContext;
	private MytripHistDestView mDestView;
	private List<PoiFavorite> mFavorites;
	private LayoutInflater mInflater;

	public DestHistoryMyTripAdapter(Context context, MytripHistDestView destView, List<PoiFavorite> favorites) {
		mContext = context;
		mDestView = destView;
		mFavorites = favorites;
		mInflater = LayoutInflater.from(context);
	}

	public void refresh(List<PoiFavorite> favorites) {
		mFavorites = favorites;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Expects a non-null list, from the constructor or refresh.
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
	public View getScaleView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.navi_mytrippage_hisdest_item, null);
			holder.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right_layout);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.navi = (ImageView) convertView.findViewById(R.id.iv_navi);
			holder.dis = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PoiFavorite item = (PoiFavorite) getItem(position);
		// A positive poiId is put in front of the name, so poiId 3 with name "Park" shows
		// "3.Park"; zero or negative shows the name alone.
		if(item.poiId > 0){
			holder.name.setText(item.poiId+"."+mFavorites.get(position).name);
		}else{
			holder.name.setText(item.name);
		}
		// A null or empty address shows a fixed placeholder string instead.
		if(TextUtils.isEmpty(item.address)){
			holder.address.setText(mContext.getString(R.string.welink_navi_no_address));
		}else{
			holder.address.setText(item.address);
		}

		// Distance appears only when the map has finished loading and both the car point and the
		// favorite's position exist. Otherwise the view is GONE and takes no space.
		// Tools.formatKMen formats the raw value from getDistance.
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			Point carPoint = NaviManager.getNaviManager().getCarPoint();
			if(carPoint != null && item.pos != null){
				holder.dis.setText(Tools.formatKMen(NaviManager.getNaviManager().getDistance(carPoint, item.pos)));
				holder.dis.setVisibility(View.VISIBLE);
			}else{
				holder.dis.setVisibility(View.GONE);
			}
		} else {
			holder.dis.setVisibility(View.GONE);
		}
		// Only the right-hand layout is clickable here; its tag ties the click back to this row.
		holder.ll_right.setTag(position);
		holder.ll_right.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		final PoiFavorite endPoi = mFavorites.get(position);
		switch (v.getId()) {
		case R.id.ll_right_layout:
			// Navigation starts only once requestPermission invokes filter; endPoi is final, so
			// the callback keeps the tapped favorite even if it runs later.
			OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {
				@Override
				public void filter() {
					mDestView.goNavi(endPoi);
				}
			});
		}
	}

	class ViewHolder {
		LinearLayout ll_right;
		TextView name;
		TextView address;
		TextView dis;
		ImageView navi;
	}
}
