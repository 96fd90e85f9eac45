/*
 * Fills a navigation guidance panel: turn icon, distance to the next maneuver, next-road text,
 * remaining route distance and time, and a progress bar across the current maneuver. After
 * initView(), updata() drives every change. A startNavi status seeds the panel from the route's
 * first description item, and each naviDataChange status refreshes it from the NaviSessionData
 * passed as info. The helper methods wrap formatted strings in SpannableStrings, so unit suffixes
 * and the fixed phrases around road names get their own text style.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RouteDescriptionItem;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.TurnIconManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

public class NaviDisplayBoard extends BaseView {

	private ImageView actionIcon;
	private TextView actionDis, actionName, shortDis, shortTime;
	private ProgressBar progressBar;

	public NaviDisplayBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The inflated layout is added at wrap-content size, so the panel sizes to its content.
	 */
	@Override
	public void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.navi_dispalay_board_layout, null);
		actionIcon = (ImageView) view.findViewById(R.id.action_icon);
		actionDis = (TextView) view.findViewById(R.id.action_dis);
		actionName = (TextView) view.findViewById(R.id.action_name);
		shortDis = (TextView) view.findViewById(R.id.navi_short_dis);
		shortTime = (TextView) view.findViewById(R.id.navi_short_time);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void updata(MapStatus status, Object info) {
		switch (status) {
		// Nothing is drawn until a route bean exists. The icon starts as a fixed turn-icon id and
		// the progress bar resets to 0. A first-item distance of Integer.MAX_VALUE is treated as
		// none and blanks the distance field.
		case startNavi:
			if (mNaviManager.getmRouteBean() == null)
				return;
			RouteBase descripts = mNaviManager.getmRouteBean().routeBase;
			RouteDescriptionItem descration = descripts.getDescriptionItem(0, Integer.MAX_VALUE);
			actionIcon.setImageResource(TurnIconManager.getTurnIcon(31));
			// Titles that start with the fixed prefix get two styles, split at the prefix length:
			// the prefix in navi_action_name01 and the rest in navi_action_name02.
			if (descration.title.startsWith("进入")) {
				SpannableString sp = new SpannableString(descration.title);
				String new_des1 = "进入";
				sp.setSpan(new TextAppearanceSpan(getContext(), R.style.navi_action_name01), 0, new_des1.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				String new_des2 = descration.title.substring(new_des1.length());
				sp.setSpan(new TextAppearanceSpan(getContext(), R.style.navi_action_name02), new_des1.length(),
						new_des1.length() + new_des2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				actionName.setText(sp, TextView.BufferType.SPANNABLE);
			} else {
				actionName.setText(descration.title);
			}
			progressBar.setProgress(0);
			if (descration.distance != Integer.MAX_VALUE) {
				formatKmenSpannable(Utils.getTurnDis(descration.distance), actionDis);
			} else {
				actionDis.setText("");
			}
			formatKmenSpannable(Utils.getTurnDis(descripts.getLength()), shortDis);
			formatTimeSpannable(Utils.formatTimeEN(descripts.getEstimatedTime()), shortTime);
			break;
		case naviDataChange:
			// info must be a NaviSessionData here, or the cast fails. The distance field is blank
			// whenever the session reports no upcoming turn.
			NaviSessionData sessionData = (NaviSessionData) info;
			if (sessionData.hasTurn) {
				formatKmenSpannable(Utils.getTurnDis(sessionData.distanceToTurn), actionDis);
			} else {
				actionDis.setText("");
			}

			// The branch order sets the priority. An empty next road shows a fixed text. Otherwise
			// the name is wrapped in branch-specific phrases when it equals the current road, then
			// the route end POI's name, then when signInfo is 2 or the name holds a comma.
			// signInfo 1 shows the bare name, and anything else gets the des06 prefix.
			if (sessionData.nextRoadName == null || sessionData.nextRoadName.equals("")) {
				String des01 = getContext().getResources().getString(R.string.welink_navi_nextroad_des01);
				actionName.setText(des01);
			} else if (sessionData.roadName.equals(sessionData.nextRoadName)) {
				String des07 = getContext().getResources().getString(R.string.welink_navi_nextroad_des07);
				String des08 = getContext().getResources().getString(R.string.welink_navi_nextroad_des08);
				actionName.setText(setStrSpannableString(sessionData.nextRoadName, des07, des08), TextView.BufferType.SPANNABLE);
			} else if (sessionData.nextRoadName.equals(mNaviManager.getRouteEndPoi().name)) {
				String des10 = getContext().getResources().getString(R.string.welink_navi_nextroad_des10);
				actionName.setText(setStrSpannableString(sessionData.nextRoadName, des10, null), TextView.BufferType.SPANNABLE);
			} else if (sessionData.signInfo == 2 || sessionData.nextRoadName.contains(",")) {
				String des04 = getContext().getResources().getString(R.string.welink_navi_nextroad_des04);
				String des02 = getContext().getResources().getString(R.string.welink_navi_nextroad_des02);
				actionName.setText(setStrSpannableString(sessionData.nextRoadName, des04, des02), TextView.BufferType.SPANNABLE);
			} else if (sessionData.signInfo == 1) {
				actionName.setText(sessionData.nextRoadName);
			} else {
				String des06 = getContext().getResources().getString(R.string.welink_navi_nextroad_des06);
				actionName.setText(setStrSpannableString(sessionData.nextRoadName, des06, null), TextView.BufferType.SPANNABLE);
			}
			// Remaining distance is route length minus distance travelled.
			formatKmenSpannable(Utils.getTurnDis(sessionData.routeLength - sessionData.travelledDistance), shortDis);
			int restTime = NaviManager.getNaviManager().getEta().getRemainingTime();
			// Values below 60 are raised to 60, so the shown remaining time never drops below that
			// floor near the end.
			if (restTime < 60) {
				restTime = 1 * 60;
			}
			formatTimeSpannable(Utils.formatTimeEN(restTime), shortTime);
			// Progress is the share of the current maneuver already covered. For example,
			// curManeuverLength 500 and distanceToTurn 200 give turnTo 300 and progress 300 * 100
			// / 500 = 60. When turnTo is 0 or less the bar keeps its last value, and the length
			// check also prevents division by zero.
			int turnTo = sessionData.curManeuverLength - sessionData.distanceToTurn;
			if (turnTo > 0 && sessionData.curManeuverLength > 0)
				progressBar.setProgress(turnTo * 100 / sessionData.curManeuverLength);
			// A turnIcon of 0 or less keeps the previous icon.
			if (sessionData.turnIcon > 0)
				actionIcon.setImageResource(TurnIconManager.getTurnIcon(sessionData.turnIcon));
			break;

		default:
			break;
		}

	}

	/**
	 * Styles the unit suffix at the end of the text. The km test must come before the m test,
	 * because any text with km also contains m. With neither unit, the span is empty at 0.
	 */
	private void formatKmenSpannable(String text, TextView view) {
		int start, end;
		if (text.contains("km")) {
			start = text.length() - 2;
			end = start + 2;
		} else if (text.contains("m")) {
			start = text.length() - 1;
			end = start + 1;
		} else {
			start = end = 0;
		}
		SpannableString sp = new SpannableString(text);
		sp.setSpan(new TextAppearanceSpan(getContext(), R.style.navi_action_time_dis02), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(sp);
	}

	private void formatTimeSpannable(String text, TextView view) {
		int h_start, h_end, min_start, min_end;
		// With both units, the first h and the last three characters are styled. With only h, the
		// last character is styled; with only min, the last three. A unit that is absent gets an
		// empty span at 0.
		if (text.contains("h") && text.contains("min")) {
			h_start = text.indexOf("h");
			h_end = text.indexOf("h") + 1;
			min_start = text.length() - 3;
			min_end = min_start + 3;
		} else if (text.contains("h")) {
			h_start = text.length() - 1;
			h_end = h_start + 1;
			min_start = min_end = 0;
		} else if (text.contains("min")) {
			min_start = text.length() - 3;
			min_end = min_start + 3;
			h_start = h_end = 0;
		} else {
			h_start = h_end = min_start = min_end = 0;
		}
		SpannableString sp = new SpannableString(text);
		sp.setSpan(new TextAppearanceSpan(getContext(), R.style.navi_action_time_dis02), h_start, h_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new TextAppearanceSpan(getContext(), R.style.navi_action_time_dis02), min_start, min_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(sp);
	}

	/**
	 * Builds des01 + nextRoadName + des02 (des02 optional) and styles des01 and des02 in
	 * navi_action_name01, leaving the road name in the view's own style. des01 is appended first,
	 * so its indexOf is 0; des02 is found by its first occurrence in the built string.
	 */
	public SpannableString setStrSpannableString(String nextRoadName, String des01, String des02) {
		StringBuilder sb = new StringBuilder();
		sb.append(des01);
		sb.append(nextRoadName);
		if (des02 != null)
			sb.append(des02);
		int index = sb.indexOf(des01);
		SpannableString sp = new SpannableString(sb);
		sp.setSpan(new TextAppearanceSpan(getContext(), R.style.navi_action_name01), index, index + des01.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (des02 != null) {
			index = sb.indexOf(des02);
			sp.setSpan(new TextAppearanceSpan(getContext(), R.style.navi_action_name01), index, index + des02.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

}
