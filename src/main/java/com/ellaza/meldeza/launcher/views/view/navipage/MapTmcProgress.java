/*
 * Shows a vertical traffic bar for the current route, with a car icon that climbs the bar as the
 * trip advances. Route sections come in through routeTmcUpdated or are pulled from the navigation
 * manager by updateTmc. Both pass them to the bar view and keep the last accepted set in
 * mTmcSections. setVisibility checks that field, so the widget only shows once section data
 * exists. Navigation updates go through onNaviDataChange and become a percentage in the inner
 * drawable, which draws the icon at the matching height.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.fvwcrs.android.launcher.R;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.TmcSections;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.meldeza.launcher.models.bean.navi.RouteBean;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;

public class MapTmcProgress extends ScaleLinearLayout{
	private CustomTmcView v_tmc;
	private View v_car;
	private CarDrawable carDrawable = new CarDrawable();
	/**
	 * Last section set passed to the bar; null means no usable data and keeps the widget hidden.
	 */
	private TmcSections mTmcSections;
	
	public MapTmcProgress(Context context) {
		super(context);
		initView(context);
	}
	public MapTmcProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	private void initView(Context context){
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.navi_tmc_progress_layout, this, true);
		v_tmc = (CustomTmcView)view.findViewById(R.id.tmc_progress);
		v_car = view.findViewById(R.id.image_car_id);
		v_car.setBackgroundDrawable(carDrawable);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Any request other than VISIBLE, including GONE, ends as INVISIBLE. A VISIBLE request
		// first refreshes the sections, and still ends INVISIBLE if that leaves them null.
		if(visibility == View.VISIBLE){
			updateTmc();
		}
		if(visibility == View.VISIBLE && mTmcSections != null){
			super.setVisibility(View.VISIBLE);
		}else{
			super.setVisibility(View.INVISIBLE);
		}
		requestLayout();
		postInvalidate();
	}
	
	public void routeTmcUpdated(final RouteBase b) {
		TmcSections tmcSections = null;
		if (b != null){
			// Sections are built for the bar's current pixel height, so a call made before layout
			// passes a height of zero.
			tmcSections = b.getTmcBar(v_tmc.getHeight());
		}
		// A set with no sections, states or pixels, or whose states hold none of 1, 2 or 3, is
		// dropped. The bar keeps its previous drawing, but mTmcSections becomes null.
		if(tmcSections == null || tmcSections.length <= 0 || tmcSections.states.length <= 0 || tmcSections.pixels.length <= 0
				|| isAllDataInvalid(tmcSections)){
			tmcSections = null;
		}
		if(tmcSections != null){
			v_tmc.update(tmcSections);
		}
		mTmcSections = tmcSections;
	}
	
	public void updateTmc(){
		RouteBean r = NaviManager.getNaviManager().getmRouteBean();
		TmcSections tmcSections = null;
		if (r != null) {
			RouteBase b = r.routeBase;
			// Unlike routeTmcUpdated, no length or state checks are applied here; any non-null
			// result is drawn.
			tmcSections = b.getTmcBar(v_tmc.getHeight());
			if(tmcSections == null){
				tmcSections = null;
			}
		}
		if(tmcSections != null){
			v_tmc.update(tmcSections);
		}
		mTmcSections = tmcSections;
	}
	
	public void onNaviDataChange(NaviSessionData data) {
		updateCar(data);
	}
	
	private void updateCar(NaviSessionData data){
		int drivingProgress = getDrivingProgress(data);
		// Redraws only when the whole-percent value changes, so repeated navigation updates within
		// the same percent trigger no redraw.
		if(drivingProgress != carDrawable.getDrivingProgress()){
			carDrawable.setDrivingProgress(drivingProgress);
			v_car.postInvalidate();
		}
	}
	
	public void clearDrivingProgress(){
		carDrawable.setDrivingProgress(0);
		v_car.postInvalidate();
	}
	
	/**
	 * Returns false as soon as one state is 1, 2 or 3; an empty states array returns true.
	 */
	private boolean isAllDataInvalid(TmcSections tmcSections){
		boolean isAllDataInvalid = true;
		for(int i = 0; i < tmcSections.states.length; i++){
			int state = tmcSections.states[i];
			switch (state){
			case 1:
			case 2:
			case 3:
				isAllDataInvalid = false;
				break;
			}
			if(!isAllDataInvalid){
				break;
			}
		}
		return isAllDataInvalid;
	}
	
	private int getDrivingProgress(NaviSessionData data) {
		// Missing data or a zero length yields 0, so the division below cannot divide by zero.
		// Multiplying before dividing keeps whole-percent precision, e.g. 2500 travelled of 10000
		// gives 25.
		if(data == null || data.routeLength == 0){
			return 0;
		}
		int p = (int) ((100 * data.travelledDistance) / data.routeLength);
		return p;
	}
	
	private class CarDrawable extends Drawable{
		private int drivingProgress = 0;
		private Drawable bitmap = getResources().getDrawable(R.drawable.navi_ic_hc);

		@Override
		public void draw(Canvas canvas) {
			int w = bitmap.getIntrinsicWidth();
			int h = bitmap.getIntrinsicHeight();
			
			Rect r = getBounds();
			
			// The icon moves from resting on the bottom edge at 0 to a bottom y of h at 100. With
			// bounds bottom 200 and icon height 20, progress 50 gives lineHeight 180 and y = 110,
			// so the icon is drawn from 90 to 110.
			int lineHeight = r.bottom - h;
			int y = r.bottom - lineHeight * getDrivingProgress()/ 100;
			int x = r.left + (r.width() - w) / 2;
			
			Rect rect = new Rect(x, y - h, x + w, y);
			
			bitmap.setBounds(rect);
			bitmap.draw(canvas);
		}

		public int getDrivingProgress() {
			return drivingProgress;
		}
		
		public void setDrivingProgress(int drivingProgress) {
			this.drivingProgress = drivingProgress;
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {
			
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}
		
	}
}
