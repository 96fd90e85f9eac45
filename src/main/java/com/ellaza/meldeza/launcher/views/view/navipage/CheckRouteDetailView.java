/*
 * Full-screen panel that shows one step of the current route: the step's title, its turn icon, a
 * camera move to its position at zoom 15, and the route arrow for that step. updata either moves
 * routeIndex by one on checkNextRoute or checkPreRoute, or jumps to the index given in data. Both
 * paths end in setRouteItem. The back button and the hardware back key both broadcast
 * exitCheckRoute.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.navi.ArrowRenderer;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RouteDescriptionItem;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.TurnIconManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

public class CheckRouteDetailView extends BaseView implements View.OnClickListener {
	/**
	 * Index of the description item on screen. The next and previous methods change it by one
	 * without any range check of their own.
	 */
	private int routeIndex;
	private ImageView icon;
	private TextView name;
	private ArrowRenderer mArrowRenderer;

	public CheckRouteDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context contxt) {
		View mView = LayoutInflater.from(contxt).inflate(
				R.layout.navi_check_route_detail_layout, null);

		icon = (ImageView) mView.findViewById(R.id.route_item_icon);
		name = (TextView) mView.findViewById(R.id.route_item_name);
		View backView = mView.findViewById(R.id.route_item_back);
		backView.setOnClickListener(this);

		addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void setRouteItem(int index) {
		RouteBase mRouteBase = NaviManager.getNaviManager().getmRouteBean().routeBase;
		// Sets the description style to 0 before the item is fetched, so the item is read in that
		// style.
		mRouteBase.setRouteDescriptionItemStyle(0);
		RouteDescriptionItem mItem = mRouteBase.getDescriptionItem(index, Integer.MAX_VALUE);
		name.setText(mItem.title);
		icon.setImageResource(TurnIconManager.getTurnIcon(mItem.iconId));
		// Centres the map on the step's position at zoom level 15.
		mNaviManager.getMapController().animateToAndZoom(15, mItem.position);
		ArrowRenderer.updateByDescriptionIndex(mRouteBase, index);
	}

	public void updataRouteBase(Object data) {
		// data must be an Integer, because a null would throw when it is unboxed.
		routeIndex = (Integer) data;
		setRouteItem(routeIndex);
	}

	public void nextRouteItem() {
		routeIndex = routeIndex + 1;
		setRouteItem(routeIndex);
	}

	public void preRouteItem() {
		routeIndex = routeIndex - 1;
		setRouteItem(routeIndex);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.route_item_back:
			mNaviManager.notifyObservers(MapStatus.exitCheckRoute, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void updata(MapStatus status, Object data) {
		// The next and previous cases step routeIndex. Any other status (checkRouteDetail) shows
		// the item at the index carried by data.
		switch (status) {
		case checkNextRoute:
			nextRouteItem();
			break;
		case checkPreRoute:
			preRouteItem();
			break;
		default:
			updataRouteBase(data);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View backView = findViewById(R.id.route_item_back);
			onClick(backView);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
