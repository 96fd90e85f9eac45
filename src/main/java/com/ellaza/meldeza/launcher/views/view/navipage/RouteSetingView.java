/*
 * Route preference panel drawn over the map. Opening it inflates a layout and loads saved
 * preferences from UserMsg into row selection states. Clicks then change only those view states.
 * Commit writes them back to UserMsg and asks the navigation manager to plan again to the current
 * end point. Four rows (remaindRoute, routeShortLess, highFirst, lessCharge) form one exclusive
 * choice stored as a rule number, while the ferry, highway and congestion rows are independent
 * toggles. Exit and commit both remove the inflated content and hide the panel, so each opening
 * starts from the stored values.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;
import com.meldeza.android.welink.control.Utils;

public class RouteSetingView extends BaseView implements View.OnClickListener {
	/**
	 * These point into the layout last inflated by init and stay set after that content is
	 * removed, which reRoute relies on.
	 */
	private View back, commit, background, conRamindText;
	private LinearLayout remaindRoute, lessCharge, highFirst, routeLess, avoidCon, avoidHigh, avoidFerry;

	public RouteSetingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updata(MapStatus state, Object obj) {
		// A refresh inflates the layout only when the panel is shown without content, so an open
		// panel keeps its unsaved choices and a hidden one stays empty until opened.
		if (getVisibility() == VISIBLE && getChildCount() == 0) {
			init();
		}
	}

	/**
	 * The panel has children once this returns, so a later updata refresh does not inflate a
	 * second copy.
	 */
	public void openRouteSeting() {
		setVisibility(VISIBLE);
		init();
	}

	/**
	 * Follows the exit button's path, so choices not committed are discarded.
	 */
	public void exitRouteSeting() {
		onClick(back);
	}

	/**
	 * Assigns every view field and listener, so no other method may touch those fields before the
	 * first call.
	 */
	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.navi_route_select_seting_layout, null, false);
		this.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		back = v.findViewById(R.id.head_route_exit);
		commit = v.findViewById(R.id.commitButton);
		background = v.findViewById(R.id.navi_routeseting_bjView);
		conRamindText = v.findViewById(R.id.remindText);

		remaindRoute = (LinearLayout) v.findViewById(R.id.remaindRoute);
		lessCharge = (LinearLayout) v.findViewById(R.id.lessCharge);
		highFirst = (LinearLayout) v.findViewById(R.id.highFirst);
		routeLess = (LinearLayout) v.findViewById(R.id.routeShortLess);
		avoidCon = (LinearLayout) v.findViewById(R.id.avoidCon);
		avoidHigh = (LinearLayout) v.findViewById(R.id.avoidHigh);
		avoidFerry = (LinearLayout) v.findViewById(R.id.avoidFerry);

		back.setOnClickListener(this);
		commit.setOnClickListener(this);
		// Swallow touches so they do not reach the map below
		background.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		remaindRoute.setOnClickListener(this);
		lessCharge.setOnClickListener(this);
		highFirst.setOnClickListener(this);
		routeLess.setOnClickListener(this);
		avoidCon.setOnClickListener(this);
		avoidHigh.setOnClickListener(this);
		avoidFerry.setOnClickListener(this);
		initSetintData();
	}

	/**
	 * Maps the stored rule to one of the four choice rows: 0 remaindRoute, 1 routeShortLess, 2
	 * highFirst, 3 lessCharge. Any other number leaves all four unselected.
	 */
	private void initSetintData() {
		int rule = UserMsg.getRule();
		setLessChargeSelected(rule == 3);
		setHighFirstSelected(rule == 2);
		setRouteLesstSelected(rule == 1);
		setRemaindRouteSelected(rule == 0);
		setAvoidFerrySelected(UserMsg.getFerry());
		setAvoidHighSelected(UserMsg.getHighSpeed());
		// With highFirst chosen, the avoid-highway row is disabled but keeps its stored selection.
		if (highFirst.isSelected()) {
			setAvoidHighEnable(false);
		}
		// Without a network the congestion row is forced off and disabled, so reRoute leaves the
		// stored congestion preference as it was.
		if (!Utils.isNetwork(getContext())) {
			setAvoidConSelected(false);
			setAvoidConEnable(false);
		}
		else {
			setAvoidConSelected(UserMsg.getCongestion());
		}
		if (avoidCon.isSelected()) {
			conRamindText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_route_exit:
				removeAllViews();
				setVisibility(GONE);
				break;
			case R.id.commitButton:
				removeAllViews();
				setVisibility(GONE);
				reRoute();
				break;
			case R.id.avoidFerry:
			case R.id.avoidHigh:
			case R.id.avoidCon:
			case R.id.highFirst:
			case R.id.remaindRoute:
			case R.id.lessCharge:
			case R.id.routeShortLess:
				// The four choice rows act like radio buttons: tapping the selected one does
				// nothing, so setSelectMode always gets true for them. The three toggle rows flip
				// their state.
				if (v.isSelected() && (v.getId() == R.id.remaindRoute || v.getId() == R.id.lessCharge || v.getId() == R.id.highFirst
						|| v.getId() == R.id.routeShortLess)) {
					return;
				}
				else {
					setSelectMode(v.getId(), !v.isSelected());
				}
				break;
		}
	}

	/**
	 * Converts the exclusive choice back to a rule number, checking routeShortLess, lessCharge and
	 * highFirst in that order and falling back to 0. For example, lessCharge selected gives 3.
	 */
	private void reRoute() {
		int rule = 0;
		if (routeLess.isSelected()) {
			rule = 1;
		}
		else if (lessCharge.isSelected()) {
			rule = 3;
		}
		else if (highFirst.isSelected()) {
			rule = 2;
		}
		UserMsg.setRouteRule(rule);
		UserMsg.setHighSpeed(avoidHigh.isSelected());
		UserMsg.setFerry(avoidFerry.isSelected());
		// A row disabled for lack of network keeps the stored congestion value instead of saving
		// false.
		if (avoidCon.isEnabled()) {
			UserMsg.setCongestion(avoidCon.isSelected());
		}
		mNaviManager.starRoutPlan(mNaviManager.getRouteEndPoi());
	}

	/**
	 * Each row helper sets the row's first two children along with the row itself, so every row
	 * must have at least two children.
	 */
	private void setAvoidConEnable(boolean flag) {
		avoidCon.getChildAt(0).setEnabled(flag);
		avoidCon.getChildAt(1).setEnabled(flag);
		avoidCon.setEnabled(flag);
	}

	private void setAvoidHighEnable(boolean flag) {
		avoidHigh.getChildAt(0).setEnabled(flag);
		avoidHigh.getChildAt(1).setEnabled(flag);
		avoidHigh.setEnabled(flag);
	}

	private void setAvoidConSelected(boolean flag) {
		avoidCon.getChildAt(0).setSelected(flag);
		avoidCon.getChildAt(1).setSelected(flag);
		avoidCon.setSelected(flag);
	}

	private void setAvoidHighSelected(boolean flag) {
		avoidHigh.getChildAt(0).setSelected(flag);
		avoidHigh.getChildAt(1).setSelected(flag);
		avoidHigh.setSelected(flag);
	}

	private void setAvoidFerrySelected(boolean flag) {
		avoidFerry.getChildAt(0).setSelected(flag);
		avoidFerry.getChildAt(1).setSelected(flag);
		avoidFerry.setSelected(flag);
	}

	private void setRemaindRouteSelected(boolean flag) {
		remaindRoute.getChildAt(0).setSelected(flag);
		remaindRoute.getChildAt(1).setSelected(flag);
		remaindRoute.setSelected(flag);
	}

	private void setHighFirstSelected(boolean flag) {
		highFirst.getChildAt(0).setSelected(flag);
		highFirst.getChildAt(1).setSelected(flag);
		highFirst.setSelected(flag);
	}

	private void setRouteLesstSelected(boolean flag) {
		routeLess.getChildAt(0).setSelected(flag);
		routeLess.getChildAt(1).setSelected(flag);
		routeLess.setSelected(flag);
	}

	private void setLessChargeSelected(boolean flag) {
		lessCharge.getChildAt(0).setSelected(flag);
		lessCharge.getChildAt(1).setSelected(flag);
		lessCharge.setSelected(flag);
	}

	/**
	 * Choosing highFirst also clears and disables avoid-highway. Choosing any of the other three
	 * re-enables it without restoring its selection.
	 */
	private void setSelectMode(int id, boolean flag) {
		if (id == R.id.highFirst) {
			setAvoidHighSelected(false);
			setAvoidHighEnable(false);
			setLessChargeSelected(false);
			setHighFirstSelected(flag);
			setRouteLesstSelected(false);
			setRemaindRouteSelected(false);
		}
		else if (id == R.id.lessCharge) {
			setAvoidHighEnable(true);
			setLessChargeSelected(flag);
			setHighFirstSelected(false);
			setRouteLesstSelected(false);
			setRemaindRouteSelected(false);
		}
		else if (id == R.id.routeShortLess) {
			setAvoidHighEnable(true);
			setLessChargeSelected(false);
			setHighFirstSelected(false);
			setRouteLesstSelected(flag);
			setRemaindRouteSelected(false);
		}
		else if (id == R.id.remaindRoute) {
			setAvoidHighEnable(true);
			setLessChargeSelected(false);
			setHighFirstSelected(false);
			setRouteLesstSelected(false);
			setRemaindRouteSelected(flag);
		}
		else if (id == R.id.avoidFerry) {
			setAvoidFerrySelected(flag);
		}
		else if (id == R.id.avoidHigh) {
			setAvoidHighSelected(flag);
		}
		else if (id == R.id.avoidCon) {
			setAvoidConSelected(flag);
			// INVISIBLE rather than GONE keeps the reminder's space, so the layout does not shift
			// when the row is toggled.
			conRamindText.setVisibility(flag ? VISIBLE : INVISIBLE);
		}
	}

	/**
	 * Left empty because the content is inflated on demand by init.
	 */
	@Override
	public void initView(Context context) {
	}

}
