/*
 * Hosts the left-side panels of the map page (POI info, route list, navigation, route detail
 * browsing, expand view, GPS state and a special data view) and switches among them as MapStatus
 * updates arrive, mostly through setContentView. A ContentObserver on the location-provider
 * setting posts to a Handler that shows or hides the GPS panel during real navigation; its
 * registration follows window attach and detach. Changes to the board's own visibility are
 * reported back to the navigation manager. It also asks for location permission, offers walk-route
 * and new-route dialogs, and passes back keys to the visible panel.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.ExpandView3;
import com.ellaza.navi.RouteBase;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

public class LeftDisplayBoard extends BaseView {
	/**
	 * Selectors for setContentView; any other value falls to its default case and changes nothing.
	 */
	private static final int poiType = 1;
	private static final int naviType = 2;
	private static final int routeType = 3;
	private static final int skimRouteType = 4;
	private static final int expandViewType = 5;
	private static final int gpsViewType = 6;
	private static final int specialViewType = 7;
	
	private   boolean isShowWalkRouteDailog ;
	private PoiDisplayBoardView poiDisplayBoardView;
	private RoutesDispalyBoard routesDispalyBoard;
	private NaviDisplayBoard naviDisplayBoard;
	private CheckRouteDetailView checkRouteDetailView;
	private ExpandRouteView expandRouteView;
	private SpecialDisplayView specialDisplayView;
	private  LocationManager mLocationManager;
	private GpsStateDisplayBoard gpsStateDisplayBoard; 
	/**
	 * Registered is true while the observer is active; paused records that a detach removed it, so
	 * attach re-registers only then and never doubles the constructor's registration.
	 */
	private boolean mGpsMonitorRegistered;
	private boolean mGpsMonitorPaused;
	
	 /**
	  * Built with a null handler, so onChange is not tied to the UI thread; it only posts a
	  * message and leaves the view work to mhandler.
	  */
	 private final ContentObserver mGpsMonitor = new ContentObserver(null) {
		 @Override
		public void onChange(boolean selfChange) {
			 super.onChange(selfChange);
			 mhandler.sendEmptyMessage(0);
		}
	 };
	 
	 /**
	  * A no-argument Handler binds to the Looper of the thread that constructs this view, which is
	  * where the GPS panel visibility is changed.
	  */
	 private Handler mhandler = new Handler() {
		 @Override
		public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 // The GPS panel is toggled only during real navigation; simulated navigation or no
			 // route leaves it untouched.
			 if(mNaviManager.isRealNaving()){
			 if (Settings.Secure.isLocationProviderEnabled(getContext().getContentResolver(), LocationManager.GPS_PROVIDER)) {
					gpsStateDisplayBoard.setVisibility(View.GONE);
				} else {
					gpsStateDisplayBoard.setVisibility(View.VISIBLE);
				}
			 }
		}
	 };
	
	public LeftDisplayBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The observer is first registered only by this constructor; the one-argument constructor
		// does not watch GPS settings.
		context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
		mGpsMonitorRegistered = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers only after a detach paused the observer.
		if (mGpsMonitorPaused) {
			getContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
			mGpsMonitorRegistered = true;
			mGpsMonitorPaused = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mGpsMonitorRegistered) {
			getContext().getContentResolver().unregisterContentObserver(mGpsMonitor);
			mGpsMonitorRegistered = false;
			mGpsMonitorPaused = true;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Compared before the super call, because afterwards getVisibility already equals the new
		// value; observers hear only real changes, not repeated calls with the same value.
		boolean isChangedFront = getVisibility() != visibility;
		super.setVisibility(visibility);
		if(isChangedFront){
			mNaviManager.notifyObservers(MapStatus.leftDisplayBoardChang, null);
		}
	}
	@Override
	public void updata(MapStatus flag, Object obj) {
		switch (flag) {
		case setHome:
		case setFav:
		case setCom:
		case checkPoiList:
		case onLongPressDown:
		case checkNextPoi:
		case checkPrePoi:
		case onPoiClicked:
			// For next/previous POI browsing the special view takes over when it holds epidemic
			// data; this branch neither shows the board nor hides the other panels.
			if((flag==MapStatus.checkNextPoi||flag==MapStatus.checkPrePoi)&&specialDisplayView.hasEpidemicData()){
				specialDisplayView.setVisibility(View.VISIBLE);			
				specialDisplayView.updata(flag, obj);
			}else{
				setContentView(poiType, flag, obj);	
				this.setVisibility(View.VISIBLE);
			}
			
			break;
		case routed:
		case checkNewTmcRoute:
			// Clears the points overlay before showing routes; the special view is told only on
			// routed, not on checkNewTmcRoute.
			mNaviManager.getPointsOverLay().clean();
			setContentView(routeType, flag, obj);
			this.setVisibility(View.VISIBLE);
			if (flag == MapStatus.routed)
				specialDisplayView.updata(flag, null);
			break;
		case deletRoute:
			isShowWalkRouteDailog = false;
			this.setVisibility(View.GONE);
			mNaviManager.clearElectronicEyeOverlay();
			break;
		case startNavi:
		case startSimNavi:
			// The permission request does not block: the flow continues, and false means a later
			// grant will not open the GPS dialog.
			if(!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})){
				requestLocaltionPermission(false);
			}
			boolean isGPSEnable = Settings.Secure.isLocationProviderEnabled(getContext().getContentResolver(), LocationManager.GPS_PROVIDER);
			// The GPS panel is chosen only for real navigation with GPS off; simulated navigation
			// always gets the navigation panel. The board's own visibility is not set in this
			// case.
			if ((flag == MapStatus.startNavi) && !isGPSEnable) {
				setContentView(gpsViewType ,flag, obj);
			}else{
				setContentView(naviType, flag, obj);
			}
			isShowWalkRouteDailog = true;
			specialDisplayView.updata(flag, obj);
			break;
		case routeDetail:
			setContentView(routeType, flag, obj);
			setVisibility(View.VISIBLE);
			break;
		case stopSimNavi:
			setContentView(routeType, flag, obj);
			setVisibility(View.VISIBLE);
			mNaviManager.clearElectronicEyeOverlay();
			break;
		case naviDataChange:
			if(mNaviManager.isRouteExist()){
				// The expand view has priority over the navigation panel; with no route, or a
				// route but no navigation running, nothing changes.
				if(ExpandView3.shouldDisplay()){
					setContentView(expandViewType, flag, obj); 
				}else if(mNaviManager.isSimNavi()||mNaviManager.isRealNaving()){
					setContentView(naviType, flag, obj);
				}
			}
			break;
		case checkRouteDetail:
		case checkPreRoute :
		case checkNextRoute:
			setContentView(skimRouteType, flag, obj);
			setVisibility(View.VISIBLE);
			break;
		case exitCheckRoute:
			setContentView(routeType, flag, obj);
			break;
		case touchMap:
			// While a route exists map touches leave the board alone.
			if(mNaviManager.isRouteExist()){
				break;
			}
			if (poiDisplayBoardView.getVisibility() == View.VISIBLE) {
				if (poiDisplayBoardView.isTouchMapGone()) {
					if(flag == MapStatus.touchMap)
						this.setVisibility(View.GONE);
				} else {
					poiDisplayBoardView.updata(flag, obj);
				}
			}
			break;
		case centerChang:
			if(mNaviManager.isRouteExist()){
				break;
			}
			if (poiDisplayBoardView.getVisibility() == View.VISIBLE) {
				// Same body as touchMap, but the inner check means centerChang never hides the
				// board; it only forwards the update when the POI panel does not hide on touch.
				if (poiDisplayBoardView.isTouchMapGone()) {
					if(flag == MapStatus.touchMap)
						this.setVisibility(View.GONE);
				} else {
					poiDisplayBoardView.updata(flag, obj);
				}
			}
			break;
		case lockMap:
			if(!NaviManager.getNaviManager().isRouteExist()){
				setContentView(poiType, flag, obj);	
				this.setVisibility(View.VISIBLE);
			}
			break;
		case cancleSet:
			// Selecting the POI panel and then hiding it and the board leaves every panel hidden;
			// the map page's back-navigation flags are also reset.
			setContentView(poiType, flag, obj);		
			poiDisplayBoardView.setVisibility(View.GONE);
			this.setVisibility(View.GONE);
			mNaviManager.getmapPage().setNeedBackMyTripPage(false);
			mNaviManager.getmapPage().setNeedBackLightNaviPage(false);
			break;
		case destArrived:
			 this.setVisibility(View.GONE);
			 // obj must be a PoiFavorite. The route is removed first; the walk dialog is offered
			 // only when the car is farther than 20 from the destination and the current route is
			 // not already a walk route.
			 PoiFavorite endPoi = (PoiFavorite) obj;
			 mNaviManager.removeRoute();
			 if(mNaviManager.getDistance(mNaviManager.getCarPoint(),endPoi.pos)>20&&!mNaviManager.isWalkRoute()){
				 isShowWalkRouteDailog = false;
				 walkRoutePopWindow(endPoi);
			 }
			break;
		case naviToCom:
		case naviToHome:
			setContentView(routeType, flag, obj);
			break;
		case newTmcRoute:
			// obj must be a RouteBase; the dialog lets the user take or decline it.
			RouteBase takeRoute = (RouteBase) obj;
			newTmcRoutePopWindow(takeRoute);
			break;
		case cancleColloct:
			if(poiDisplayBoardView.getVisibility() == View.VISIBLE){
				poiDisplayBoardView.updata(flag, obj);
			}
			break;
		case naviCloseMap:
			if(this.getVisibility()!=View.GONE){
				this.setVisibility(View.GONE);			
			}
			break;
		case epidemicData:
			setContentView(specialViewType,flag,obj);
			// With a route present the special view is filled but kept hidden so the route UI
			// stays in front; otherwise the board is shown.
			if (mNaviManager.isRouteExist()) {
				specialDisplayView.setVisibility(View.GONE);
			} else {
				this.setVisibility(View.VISIBLE);			
			}
		break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true at most once per recover request, because setRecover resets the special view's
	 * recover state.
	 */
	public boolean isBackToEpidemicView(){
		if(specialDisplayView.isNeedRecover()){
			specialDisplayView.setRecover();
			return true;
		}
		return false;
	}
	
	public boolean isEpidemicView(){
		return  specialDisplayView.getVisibility()==View.VISIBLE;
	}	
	/**
	 * Panels are checked in fixed priority; when only the navigation, expand or GPS panel is
	 * visible the key is not consumed and false is returned.
	 */
	public boolean onBackKey(int keyCode, KeyEvent event){
		if (specialDisplayView.getVisibility() == View.VISIBLE) {
			return specialDisplayView.onKeyDown(keyCode, event);
		} else if (poiDisplayBoardView.getVisibility() == View.VISIBLE) {
			return poiDisplayBoardView.onKeyDown(keyCode, event);
		} else if (routesDispalyBoard.getVisibility() == View.VISIBLE) {
			return routesDispalyBoard.onKeyDown(keyCode, event);
		} else if (checkRouteDetailView.getVisibility() == View.VISIBLE) {
			return checkRouteDetailView.onKeyDown(keyCode, event);
		} 
		return false;
	}
	private void walkRoutePopWindow(final PoiFavorite endPoi) {
		mNaviManager.setNaviSpeaker("已到达目的地附近，您要使用步行引导吗？");
		// OK starts a walk route to the destination and Cancel only speaks; dialog 33 is queued
		// after its listener is set.
		PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(new OnDialogListener() {
			
			@Override
			public void onOk() {
				NaviManager.getNaviManager().startWalkRoute(endPoi);
				mNaviManager.setNaviSpeaker("即将开始步行引导");
			}
			
			@Override
			public void onCancel() {
				mNaviManager.setNaviSpeaker("您已取消步行引导");
			}
		}, null);
		PopDialogManager.getInstance(getContext()).addDialogID(33);
	}
	
	private void newTmcRoutePopWindow(final RouteBase takeRoute) {
		
		// The third listener's click notifies checkNewTmcRoute, which this board's updata answers
		// by showing the route panel with that route; the spoken prompt follows queueing dialog
		// 25.
		PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(new OnDialogListener() {
			
			@Override
			public void onOk() {
				NaviManager.getNaviManager().takeNewTmcRoute(takeRoute);
				mNaviManager.setNaviSpeaker("您已选择使用优化路线进行导航，请按路线方案行驶");
			}
			
			@Override
			public void onCancel() {
				mNaviManager.setNaviSpeaker("您已取消使用优化路线进行导航，请按之前的规划路线行驶");
			}
		}, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviManager.getNaviManager().notifyObservers(MapStatus.checkNewTmcRoute, takeRoute);
			}
		});
		PopDialogManager.getInstance(getContext()).addDialogID(25);
		mNaviManager.setNaviSpeaker("检测到有新的优化路线，您要使用该路线进行导航吗？");
	}
	
	public boolean isShowCheckRouteDetailView(){
		return checkRouteDetailView.getVisibility() == View.VISIBLE;
	}
	@Override
	public void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.navi_left_display_borad_layout, null);
		// Consuming every touch keeps touches on the board from reaching the map beneath it.
		view.findViewById(R.id.leftBoradParent).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		gpsStateDisplayBoard = (GpsStateDisplayBoard) view.findViewById(R.id.gpsStateDisplayBoard);
		
		routesDispalyBoard = (RoutesDispalyBoard) view.findViewById(R.id.routesDispalyBoard);
		poiDisplayBoardView = (PoiDisplayBoardView) view.findViewById(R.id.poiDisplayBoardView);
		naviDisplayBoard = (NaviDisplayBoard) view.findViewById(R.id.naviDisplayBoard);
		checkRouteDetailView = (CheckRouteDetailView) view.findViewById(R.id.checkRouteDetailView);
		expandRouteView = (ExpandRouteView) view.findViewById(R.id.expandViewLayout);
		specialDisplayView = (SpecialDisplayView) view.findViewById(R.id.specialDisplayView);
		this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Each case makes its panel visible, hides the other panels it lists, then forwards the flag
	 * and obj to that panel; the board's own visibility is left to the caller.
	 */
	public void setContentView (int type, MapStatus flag, Object obj) {
		switch (type) {
		case poiType:
			poiDisplayBoardView.setVisibility(View.VISIBLE);
			naviDisplayBoard.setVisibility(View.GONE);
			routesDispalyBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			specialDisplayView.setVisibility(View.GONE);
			poiDisplayBoardView.updata(flag, obj);
			break;
		case naviType:
			poiDisplayBoardView.setVisibility(View.GONE);
			naviDisplayBoard.setVisibility(View.VISIBLE);
			routesDispalyBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			specialDisplayView.setVisibility(View.GONE);
			naviDisplayBoard.updata(flag, obj);
			break;
		case routeType:
			poiDisplayBoardView.setVisibility(View.GONE);
			naviDisplayBoard.setVisibility(View.GONE);
			routesDispalyBoard.setVisibility(View.VISIBLE);
			checkRouteDetailView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			specialDisplayView.setVisibility(View.GONE);
			routesDispalyBoard.updata(flag, obj);
			break;
		case skimRouteType:
			poiDisplayBoardView.setVisibility(View.GONE);
			naviDisplayBoard.setVisibility(View.GONE);
			routesDispalyBoard.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.VISIBLE);
			specialDisplayView.setVisibility(View.GONE);
			checkRouteDetailView.updata(flag, obj);
			break;
		case expandViewType:
			poiDisplayBoardView.setVisibility(View.GONE);
			naviDisplayBoard.setVisibility(View.GONE);
			routesDispalyBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.VISIBLE);
			specialDisplayView.setVisibility(View.GONE);
			expandRouteView.updata(flag, obj);
			break;
		case gpsViewType:
			poiDisplayBoardView.setVisibility(View.GONE);
			// The GPS case shows the navigation panel and the GPS panel together, updating
			// navigation first.
			naviDisplayBoard.setVisibility(View.VISIBLE);
			naviDisplayBoard.updata(flag, obj);
			routesDispalyBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			specialDisplayView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.VISIBLE);	
			gpsStateDisplayBoard.updata(flag, obj);
			break;
		case specialViewType:
			poiDisplayBoardView.setVisibility(View.GONE);
			naviDisplayBoard.setVisibility(View.GONE);
			checkRouteDetailView.setVisibility(View.GONE);
			expandRouteView.setVisibility(View.GONE);
			gpsStateDisplayBoard.setVisibility(View.GONE);
			specialDisplayView.setVisibility(View.VISIBLE);
			specialDisplayView.updata(flag, obj);
			break;

		default:
			break;
		}
	}
	
	private void requestLocaltionPermission(final boolean isCheckGPSEnable){
		// The global flag is set before asking; on grant the GPS dialog opens only when
		// isCheckGPSEnable is true and GPS is off, and denial does nothing here.
		Configs.isRequestLocationPermission = true;
		XPermissionManager.getInstance(MainActivity.getInstance()).requestPermissions(
				105,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				new XPermissionManager.OnPermissionListener() {

					@Override
					public void onPermissionGranted() {
						boolean isGPSEnable = Settings.Secure.isLocationProviderEnabled(getContext().getContentResolver(), LocationManager.GPS_PROVIDER);
						if (!isGPSEnable&&isCheckGPSEnable) {
							gpsStateDisplayBoard.gpsDailog();
						}
					}

					@Override
					public void onPermissionDenied(String[] deniedPermissions, boolean quit, String shortTips) {
						
					}

					@Override
					public void onShowTips(int requestCode, boolean ishow) {
						MainActivity.getInstance().showPermissionLimitView(requestCode, ishow);
					
					}
		});
	}
	
	public void checkGPSenable(){
		// Without permission, asks with the GPS check on so the dialog can follow a grant; with
		// permission, opens the GPS dialog at once if GPS is off.
		if(!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})){
			requestLocaltionPermission(true);
		}else{
			boolean isGPSEnable = Settings.Secure.isLocationProviderEnabled(getContext().getContentResolver(), LocationManager.GPS_PROVIDER);
			if (!isGPSEnable) {
				gpsStateDisplayBoard.gpsDailog();
			}
		}
	}
	
}
