/*
 * Shows lane guidance as a sequence of lane images inside a padded container, driven by map status
 * updates. A naviLaneShow update rebuilds the sequence from the lane array while the map is
 * locked. touchMap hides the view and remembers it for recovery, lockMap restores it when a route
 * exists, and naviLaneClose hides it and drops the recovery mark. initView must have created the
 * container before any naviLaneShow update arrives.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.navi.NaviLaneCollection;
import com.ellaza.scale.ScaleCalculator;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

public class LaneView extends BaseView {
	private LinearLayout LaneContainer;
	/**
	 * Set when lanes were drawn or the view was visible at touchMap, and cleared only by
	 * naviLaneClose; lockMap reads it so the view reappears only if it had been showing lanes.
	 */
	private boolean isRecoveryNaviLine;
	public LaneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LaneView(Context context) {
		super(context);
		
	}
	@Override
	public void updata(MapStatus flag, Object obj) {
		switch (flag) {
		case touchMap:
			// Only a visible view is marked for recovery, so a touch while hidden does not make a
			// later lockMap show a stale row.
			if(this.getVisibility()==View.VISIBLE){
				this.setVisibility(View.GONE);
				isRecoveryNaviLine = true;
			}
			break;
		case lockMap:
			if(NaviManager.getNaviManager().isRouteExist()&&isRecoveryNaviLine){
				this.setVisibility(View.VISIBLE);
			}
			break;
		case naviLaneShow:
			if(mNaviManager.isLockMap()){
				// Cleared first so repeated updates replace the items instead of appending to
				// them.
				LaneContainer.removeAllViews();
				this.setVisibility(View.VISIBLE);
				// obj must be a NaviLaneCollection here, or the cast throws.
				NaviLaneCollection lines = (NaviLaneCollection) obj;
				NaviLaneCollection.Lane[] lanes = lines.lanes;
				for (int i = 0; i < lanes.length; i++) {
					creatLaneItem(lanes[i]);
					// A separator goes between two lanes only when the following lane's direction
					// is nonzero. Example with directions [1, 0, 3]: lane0, no separator (next is
					// 0), lane1, separator (next is 3), lane2.
					if (lanes.length > 1) {
						if (i != lanes.length - 1) { // 不是最后一条
							if (lanes[i + 1].direction != 0) {
								creatLaneItemLine();
							}
						}
					}
				}
				isRecoveryNaviLine = true;
			}else{
				setVisibility(View.GONE);
			}
			break;
		case naviLaneClose:
			isRecoveryNaviLine = false;
			this.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private int getDrawableByDirector(NaviLaneCollection.Lane lane){
		Resources resources = getResources();
		ApplicationInfo appInfo = getContext().getApplicationInfo();
		int resID;
			// The drawable name is built from the direction, e.g. direction 5 gives
			// "navigation_icon_lane_l_5_style"; getIdentifier yields 0 when no such drawable
			// exists, so unknown directions return 0.
			resID = resources.getIdentifier("navigation_icon_lane_l_" + lane.direction + "_style" , "drawable", appInfo.packageName);
			if(resID>0)
				return resID;
			else 
				return 0;
	}
	private void creatLaneItem(NaviLaneCollection.Lane lane) {
		ScaleImageView iv = new ScaleImageView(getContext());
		iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		int an = getDrawableByDirector(lane);
		// With no drawable the empty image view is still added, so the lane keeps its place in the
		// sequence; selected state carries the lane's shouldEnter value.
		if(an>0){
			iv.setImageResource(an);
			if(lane.shouldEnter){
				iv.setSelected(true);
			}else{
				iv.setSelected(false);
			}
		}
		LaneContainer.addView(iv);
	}
	private void creatLaneItemLine() {
		ScaleImageView iv = new ScaleImageView(getContext());
		iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		iv.setImageResource(R.drawable.navi_line_middle_line);
		LaneContainer.addView(iv);
	}
	@Override
	public void initView(Context context) {
		LaneContainer = new ScaleLinearLayout(context);
		LaneContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LaneContainer.setBackgroundResource(R.drawable.navi_line_background);
		// Dimensions are truncated to int, then scaled; if scaling throws, the unscaled values are
		// used for the padding.
		int i = (int) context.getResources().getDimension(R.dimen.navi_lane_padingtopbottom);
		int j = (int) context.getResources().getDimension(R.dimen.navi_lane_padingleftright);
		try {
			j = ScaleCalculator.getInstance().scaleWidthOrHeight(j);
			i = ScaleCalculator.getInstance().scaleWidthOrHeight(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// j pads left and right, i pads top and bottom.
		LaneContainer.setPadding(j, i, j, i);
		addView(LaneContainer);
	}

}
