/*
 * Shows the next-road hint during navigation: on each naviDataChange status it updates a progress
 * bar for the current manoeuvre and writes one line of text telling the driver what comes next.
 * The line is chosen by a fixed order of cases on the session data and assembled from string
 * resources, the road name and an optional distance. The two helper methods build those lines as
 * SpannableStrings, giving the fixed resource fragments the navi_action_name01 style while road
 * name and distance keep the text view's default look. Other statuses are ignored, and initView
 * finds the views that updata writes to.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

/**
*导航下一道路提示
*/
public class ExpandRouteView extends BaseView {
private View expandView;
private TextView expandView_title;
private ProgressBar progressBar;
private boolean isResizeScreened;
	public ExpandRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updata(MapStatus status, Object bundle) {
		// Only naviDataChange is handled; the bundle must then be a NaviSessionData.
		switch (status) {
		case naviDataChange:
			setVisibility(View.VISIBLE);
			NaviSessionData naviSessionData = (NaviSessionData) bundle;
			// Distance already covered in this manoeuvre; e.g. length 500 with 200 left gives 300,
			// and 300*100/500 sets progress to 60. When nothing is covered yet or the length is
			// zero, the bar keeps its previous value.
			int LengthProgress=naviSessionData.curManeuverLength-naviSessionData.distanceToTurn;
			if(LengthProgress>0&& naviSessionData.curManeuverLength>0){
				progressBar.setProgress(LengthProgress*100/naviSessionData.curManeuverLength);
			}
			// Stays null when distanceToTurn is zero or less, which selects the wording without
			// distance in every branch below.
			String DistanceToTurn=null;
			if(naviSessionData.distanceToTurn>0){
				DistanceToTurn = Utils.getTurnDis(naviSessionData.distanceToTurn);
			}
			// A null or empty next road falls through to the generic text at the end.
			if(naviSessionData.nextRoadName != null && !naviSessionData.nextRoadName.equals("")){
				// Cases are tried in order: same road as now, the route's end point, signInfo 2 or
				// a name with a comma, signInfo 1, then any other road.
				if(naviSessionData.roadName.equals(naviSessionData.nextRoadName)){
					String str = getContext().getResources().getString(R.string.welink_navi_nextroad_des07);
					String str1 = getContext().getResources().getString(R.string.welink_navi_nextroad_des08);
					expandView_title.setText(setStrSpannableString(naviSessionData.nextRoadName,str,str1),TextView.BufferType.SPANNABLE);
					
				}else if(naviSessionData.nextRoadName.equals(mNaviManager.getRouteEndPoi().name)){
					if(DistanceToTurn!=null){
						String str = getContext().getResources().getString(R.string.welink_navi_nextroad_des09);
						expandView_title.setText(setStrDisSpannableString(naviSessionData.nextRoadName,str,DistanceToTurn),TextView.BufferType.SPANNABLE);
					}else{
						String str = getContext().getResources().getString(R.string.welink_navi_nextroad_des10);
						expandView_title.setText(setStrSpannableString(naviSessionData.nextRoadName,str,null),TextView.BufferType.SPANNABLE);
					}
				}else if(naviSessionData.signInfo==2||naviSessionData.nextRoadName.contains(",")){
					if(DistanceToTurn!=null){
						String str = getContext().getResources().getString(R.string.welink_navi_nextroad_des03);
						String str1 = getContext().getResources().getString(R.string.welink_navi_nextroad_des02);
						StringBuilder sb = new StringBuilder();
						// Text is distance, fragment, road name, fragment; the first fragment's
						// offset is taken before any shortening.
						sb.append(DistanceToTurn).append(str).append(naviSessionData.nextRoadName).append(str1);
						int start = sb.indexOf(str);
						// Text longer than 16 characters is cut after its 17th character and "..."
						// is appended; e.g. 25 characters become 17 plus the ellipsis, 20 in all.
						if(sb.length()>16){
						    sb = sb.replace(17, sb.length(),"...");
						}
						SpannableString spannable = new SpannableString(sb);
						spannable.setSpan(
								new TextAppearanceSpan(getContext(),R.style.navi_action_name01), 
								start, 
								start + str.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// If the text was not shortened the trailing fragment is styled; otherwise
						// the style covers the ellipsis from offset 17 to the end.
						if (sb.length()<=16) {
							int cancel = sb.indexOf(str1);
							spannable.setSpan(
									new TextAppearanceSpan(getContext(),R.style.navi_action_name01), 
									cancel, 
									cancel + str1.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else{
							spannable.setSpan(
									new TextAppearanceSpan(getContext(),R.style.navi_action_name01), 
									17, 
									sb.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						expandView_title.setText(spannable,TextView.BufferType.SPANNABLE);
					}else{
						String str = getContext().getResources().getString(R.string.welink_navi_nextroad_des04);
						String str1 = getContext().getResources().getString(R.string.welink_navi_nextroad_des02);
						expandView_title.setText(setStrSpannableString(naviSessionData.nextRoadName,str,str1),TextView.BufferType.SPANNABLE);
					}
				}else if(naviSessionData.signInfo==1){
					if(DistanceToTurn!=null){
						String str = getContext().getResources().getString(R.string.welink_navi_nextroad_des03);
						expandView_title.setText(setStrDisSpannableString(naviSessionData.nextRoadName,str,DistanceToTurn),TextView.BufferType.SPANNABLE);
					}else{
						// With signInfo 1 and no distance the bare road name is shown without
						// styling.
						expandView_title.setText(naviSessionData.nextRoadName);
					}
				}else{
					if(DistanceToTurn!=null){
						String str = getContext().getResources().getString(R.string.welink_navi_nextroad_des05);
						expandView_title.setText(setStrDisSpannableString(naviSessionData.nextRoadName,str,DistanceToTurn),TextView.BufferType.SPANNABLE);
					}else{
						String str = getContext().getResources().getString(R.string.welink_navi_nextroad_des06);
						expandView_title.setText(setStrSpannableString(naviSessionData.nextRoadName,str,null),TextView.BufferType.SPANNABLE);
					}
				}
			}else{
				// No next road known: a generic text, followed by the distance when one exists.
				String str = getContext().getResources().getString(R.string.welink_navi_nextroad_des01);
				if(DistanceToTurn!=null){
					expandView_title.setText(str+DistanceToTurn);
				}else{
					expandView_title.setText(str);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.navi_expandivew_layout, null);
		addView(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Looked up once here; updata relies on progressBar and expandView_title being set.
		progressBar = (ProgressBar) view.findViewById(R.id.expandView_progressBar);
		expandView_title = (TextView) view.findViewById(R.id.expandView_title);
		expandView = view.findViewById(R.id.expandView);
	}
	/**
	 * Builds head + road name + optional cancel and styles head and, when present, cancel; e.g.
	 * head H, road R, cancel C gives HRC with H and C styled. The cancel span starts at that
	 * text's first occurrence in the whole string.
	 */
	public SpannableString setStrSpannableString(String RoadName,String head,String cancel) {
	StringBuilder sb = new StringBuilder();
	sb.append(head).append(RoadName);
	if(cancel!=null){
		sb.append(cancel);
	}
	int start = sb.indexOf(head);
	SpannableString spannable = new SpannableString(sb);
	spannable.setSpan(
			new TextAppearanceSpan(getContext(),R.style.navi_action_name01), 
			start, 
			start + head.length(),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	if(cancel!=null){
		int end = sb.indexOf(cancel);
		spannable.setSpan(
				new TextAppearanceSpan(getContext(),R.style.navi_action_name01), 
				end, 
				end + cancel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	return spannable;
	}
	
	/**
	 * Builds distance + str + road name and styles only str, found at its first occurrence after
	 * the distance.
	 */
	public SpannableString setStrDisSpannableString(String RoadName,String str,String Dis) {
		StringBuilder sb = new StringBuilder();
		sb.append(Dis).append(str).append(RoadName);
		int start = sb.indexOf(str);
		SpannableString spannable = new SpannableString(sb);
		spannable.setSpan(
				new TextAppearanceSpan(getContext(),R.style.navi_action_name01), 
				start, 
				start + str.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
		}

}
