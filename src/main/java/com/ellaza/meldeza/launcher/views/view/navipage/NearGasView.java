/*
 * A single shared popup that shows details of one nearby POI above its marker and can start route
 * planning to it. updateView fills the layout with name, phone, address and distance, and with two
 * fuel price rows for items whose source is "weiche". It then sizes the window from dimension
 * resources scaled by ScaleCalculator and places it so a cursor arrow points at the anchor.
 * updataDis refreshes the distance while the same POI stays at the given index, and closes the
 * popup otherwise; it needs updateView to have run first. The OK button calls toNavi, which plans
 * a route unless the POI is too close to the car.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleCalculator;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.widget.AOAPopWindow;

public class NearGasView extends AOAPopWindow implements View.OnClickListener{
	/**
	 * Single shared instance; the context passed on the first getNearGasView call is kept, and
	 * later contexts are ignored.
	 */
	private static NearGasView mNearGasView;
	/**
	 * True from showAtLocation in updateView until dismiss.
	 */
	private boolean isOpen;
	private Context context;
	private View view;
	private PoiObj poi;
	private NearBySearchView mNearBySearchView;
	
	private NearGasView(Context context) {
		super(context);
		this.context = context;
	}
	
	public static NearGasView getNearGasView(Context context){
		if(mNearGasView == null){
			mNearGasView = new NearGasView(context);
		}
		return mNearGasView;
	}
	
	public boolean isOpen(){
		return isOpen;
	}
	
	public void toNavi(PoiObj poi) {
		// Compares against 50 in whatever unit getDistance returns; a POI that close shows the
		// navi_startEndFail toast and the popup stays open.
		if (NaviManager.getNaviManager().getDistance(poi.getShowPoint(),
				NaviManager.getNaviManager().getCarPoint()) < 50) {
			String toastMsg = context.getResources().getString(R.string.navi_startEndFail);
			NaviManager.getNaviManager().getmapPage().showMapPageToast(toastMsg);
			return;
		}
		// A running simulation is ended and the old route removed before a new plan, so no
		// leftover route remains.
		if (NaviManager.getNaviManager().isRouteExist()) {
			if(NaviManager.getNaviManager().getmNaviSession().isInSimulation()){
				NaviManager.getNaviManager().getmNaviSession().endSimulation();
			}
			NaviManager.getNaviManager().removeRoute();
		}
		if(mNearBySearchView != null){
			mNearBySearchView.stopSearch();
		}
		// Observers get outCallNearBySearch before planning starts, and the popup closes only
		// after starRoutPlan is called.
		NaviManager.getNaviManager().notifyObservers(MapStatus.outCallNearBySearch, null);
		NaviManager.getNaviManager().starRoutPlan(poi.getPoiFavorite());
		dismiss();
	}
	
	public void updataDis(int index, PoiObj poi){
		// Only the POI at the given index is checked; if the name or exact screen point differs,
		// that slot now holds another POI, so the popup closes instead of showing a wrong
		// distance.
		if(this.poi.getIndex() == index){
			if(poi.getName().equals(this.poi.getName()) &&
					poi.getShowPoint().x == this.poi.getShowPoint().x &&
					poi.getShowPoint().y == this.poi.getShowPoint().y){
				TextView dis = (TextView) view.findViewById(R.id.tv_dis);
				dis.setText("距离："+Utils.formatDis(poi.getDis()));
			}else{
				dismiss();
			}
		}
	}
	
	public void updateView(View anchor, PoiObj poi, NearBySearchView nearBySearchView){
		
		// mNearGasView is this same instance, so this closes the popup already shown before it is
		// rebuilt.
		if (mNearGasView != null) {
			mNearGasView.dismiss();
		}
		this.poi = poi;
		mNearBySearchView = nearBySearchView;
		// A fresh layout is inflated on each call, and updataDis works on this new one.
		view = LinearLayout.inflate(context, R.layout.layout_neargas_view, null);
		
		int width=0;
		boolean isWeicheItem = false;
		// A "weiche" source selects the wider width, the price rows and a different set of cursor
		// ratios below.
		if(poi.getSource()!=null &&poi.getSource().equals("weiche")){
			isWeicheItem = true;
			width = (int) context.getResources().getDimension(R.dimen.navi_nearby_search_popwindow_weiche_width);
		}else{
			width = (int) context.getResources().getDimension(R.dimen.navi_nearby_search_popwindow_normal_width);
		}
		
		setContentView(view);
		int curserWidth = 0,curserHeight = 0;
		// If a resource or scaling call throws, the values computed so far are kept; a failure at
		// the height leaves curserHeight at 0 or unscaled.
		try {
			curserWidth = (int)context.getResources().getDimension(R.dimen.navi_nearby_search_popwindow_cursor_width);
			curserWidth = ScaleCalculator.getInstance().scaleWidthOrHeight(curserWidth);
			width = ScaleCalculator.getInstance().scaleWidthOrHeight(width);
			
			
			curserHeight = (int) context.getResources().getDimension(R.dimen.navi_nearby_search_popwindow_height);
			curserHeight = ScaleCalculator.getInstance().scaleWidthOrHeight(curserHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setWidth(width);
		setHeight(curserHeight);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
		// poi.getType() is used directly as a drawable resource id.
		icon.setImageResource(poi.getType());
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		name.setText("名称："+poi.getName());
		
		// Phone and address show 暂无 when they are null or contain only whitespace.
		if(poi.getPhone()!= null && poi.getPhone().trim().length()>0){
			TextView phone = (TextView) view.findViewById(R.id.tv_phone);
			phone.setText("电话："+poi.getPhone());
		}else{
			TextView phone = (TextView) view.findViewById(R.id.tv_phone);
			phone.setText("电话：暂无");
		}
		
		if(poi.getAddress()!= null && poi.getAddress().trim().length()>0){
			TextView addr = (TextView) view.findViewById(R.id.tv_addr);
			addr.setText("地址："+poi.getAddress());
		}else{
			TextView addr = (TextView) view.findViewById(R.id.tv_addr);
			addr.setText("地址：暂无");
		}
		
		TextView dis = (TextView) view.findViewById(R.id.tv_dis);
		dis.setText("距离："+Utils.formatDis(poi.getDis()));
		
		View starGuide = view.findViewById(R.id.btn_ok);
		starGuide.setOnClickListener(this);
		
		if(isWeicheItem){
			View weicheLayout = view.findViewById(R.id.weicheLayout);
			weicheLayout.setVisibility(View.VISIBLE);
			TextView oil92Price = (TextView) view.findViewById(R.id.oil92Price);
			oil92Price.setText("¥"+poi.getCp92Price());
			TextView oil92CpPrice = (TextView) view.findViewById(R.id.oil92CpPrice);
			oil92CpPrice.setText("市场价¥"+poi.getOil92Price()+"元");
			
			TextView oil95Price = (TextView) view.findViewById(R.id.oil95Price);
			oil95Price.setText("¥"+poi.getCp95Price());
			TextView oil95CpPrice = (TextView) view.findViewById(R.id.oil95CpPrice);
			oil95CpPrice.setText("市场价¥"+poi.getOil95Price()+"元");
		}
		
		// showloc receives the anchor's screen coordinates, and x starts at the anchor's left
		// edge.
		int[] showloc = new int[2];
        anchor.getLocationOnScreen(showloc);
        int x = showloc[0];
        
        View cursorView = view.findViewById(R.id.nearbyCursor);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
        if(isWeicheItem){
        	// starIcon sets where the cursor sits: 0 at 131/603 of the width, 1 at the centre, 2
        	// at 475/603. x shifts that point over the anchor's centre, e.g. width 603, anchor at
        	// 300 with width 40, icon 0: x = 300 - 131 + 20 = 189. Any other value puts x at 0 and
        	// keeps the layout's margin.
        	if(poi.getStarIcon() == 0){
            	x = x - (width * 131/603) + anchor.getWidth()/2;
            	lp.leftMargin = (width * 131/603) - curserWidth/2;
            }else if(poi.getStarIcon() == 1){
            	x = x - (width-anchor.getWidth())/2;
            	lp.leftMargin = width/2 - curserWidth/2;
            }else if(poi.getStarIcon() == 2){
            	x = x - (width * 475/603) + anchor.getWidth()/2;
            	lp.leftMargin = (width * 475/603) - curserWidth/2;
            }else{
            	x = 0;
            }
        }else{
        	// Normal items use the same scheme with the fractions 56/334 and 275/332.
        	if(poi.getStarIcon() == 0){
            	x = x - (width * 56/334) + anchor.getWidth()/2;
            	lp.leftMargin = (width * 56/334) - curserWidth/2;
            }else if(poi.getStarIcon() == 1){
            	x = x - (width-anchor.getWidth())/2;
            	lp.leftMargin = width/2 - curserWidth/2;
            }else if(poi.getStarIcon() == 2){
            	x = x - (width * 275/332) + anchor.getWidth()/2;
            	lp.leftMargin = (width * 275/332) - curserWidth/2;
            }else{
            	x = 0;
            }
        }
        cursorView.setLayoutParams(lp);
        
		// The top is placed curserHeight above the anchor's top, so the window, whose height is
		// curserHeight, ends where the anchor begins.
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, showloc[1] - curserHeight);
		isOpen = true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_ok:
			toNavi(poi);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void dismiss() {
		// isOpen is cleared after the base dismiss; toNavi and updataDis both close through this
		// override.
		super.dismiss();
		isOpen = false;
	}
}
