/*
 * Coordinates map display, route planning and turn-by-turn guidance through one eagerly created
 * singleton. init wires it to a map view, the NaviSession engine, GPS tracking, phone-state
 * changes and TTS output. Location fixes and engine events come in through setLocation,
 * onLocationChanged, the GPS handler and onNaviSessionEvent. They update the shared car point,
 * simulation point, selected route and lock flag, then go out as MapStatus broadcasts to
 * registered MapObserver instances. Route requests are asynchronous and their results return as
 * engine events, where home and company requests are routed to their own broadcasts. init must run
 * before nearly every other method, because the session, renderer and overlays stay null until
 * then.
 */
package com.ellaza.meldeza.launcher.presenters.manager.navi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.map.Overlay;
import com.ellaza.map.RouteOverlay;
import com.ellaza.mapdal.DateTime;
import com.ellaza.mapdal.GpsTracker;
import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NaviCore;
import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.mapdal.TTSManager;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.navi.CameraSystem;
import com.ellaza.navi.Eta;
import com.ellaza.navi.ExpandView3;
import com.ellaza.navi.FourServices;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.navi.NaviSessionParams;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RoutePlan;
import com.ellaza.navi.RouterErrorInfo;
import com.ellaza.navi.TmcReporter;
import com.ellaza.scale.ScaleCalculator;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.receive.PhoneReceiver;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.navi.RouteUtil;
import com.ellaza.meldeza.launcher.models.bean.navi.GLAnnotIconInfo;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.RouteBean;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.control.MapController;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.MapObservable;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.MapObserver;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.views.view.navipage.MapPage;
import com.ellaza.meldeza.launcher.views.view.navipage.MyMapView;
import com.ellaza.meldeza.launcher.views.view.navipage.overlay.CursorLineOverlay;
import com.ellaza.meldeza.launcher.views.view.navipage.overlay.MCarItemizedOverlay;
import com.ellaza.meldeza.launcher.views.view.navipage.overlay.MElectronicEyeOverlay;
import com.ellaza.meldeza.launcher.views.view.navipage.overlay.MMarker;
import com.ellaza.meldeza.launcher.views.view.navipage.overlay.OverLayPoints;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NaviManager implements NaviSession.EventHandler, MapObservable, PhoneReceiver.DoTelePhonyWorkListener {
	/**
	 * Car positions in the engine's integer coordinates: mCarPoint follows real fixes and
	 * guidance, and mSimNaviPoint follows simulated guidance. LockMap chooses which of the two to
	 * centre on.
	 */
	private Point mCarPoint, mSimNaviPoint;
	/**
	 * Created on the first fix in onLocationChanged; that null check is how the method recognises
	 * the first location.
	 */
	private PoiObj posPoi;
	private MapController mMapRenderer;

	private List<RouteBean> mRouteBeans;// 路径集合
	private RouteBean mRouteBean;// 选中路径
	private RoutePlan mRoutePlan;
	private NaviSession mNaviSession;
	private boolean isPlaying;

	private MCarItemizedOverlay mMCarItemizedOverlay;
	private PoiFavorite poiStart, poiEnd;
	private OverLayPoints overlStart, overlEnd;
	private Rect mRect, wxGroupRect;// 屏幕显示矩形
	private CursorLineOverlay cursorLine;// 经纬队线

	private MapPage mapPage;
	private MElectronicEyeOverlay mElectronicEyeOverlay;
	private ActivityInterface mAif;
	private Context mContext;
	public int leftDisPlayBoradWidth;
	public Rect expandViewRect;
	/**
	 * 导航监听管理类
	 */
	private NaviLocation naviLocation;
	private NaviTTSManager naviTTSManager;
	/**
	 * Accuracy of the latest fix as reported by Location, read back through getLocationAccuracy.
	 */
	private float locationAccuracy;

	/**
	 * 首页地图显示
	 */
	private MyMapView mMapView;
	private OverLayPoints pointsOverLay;

	private boolean isRealNaving;// 真实导航
	private boolean isGpsConnected;// 判断gps是否链接成功
	/**
	 * /地图规划路线入口，过滤NaviSessionStartRoute的回调事件
	 */
	private boolean isFromMapRoutePlan;
	/**
	 * 是否是路径规划返回到选点界面
	 */
	private boolean isRouteBoardBackToPioBorad;
	/**
	 * 路径规划首页-点家
	 */
	private boolean isHomeRoutePlan;
	/**
	 * 路径规划首页-点公司
	 */
	private boolean isComRoutePlan;
	/**
	 * 是否需要通过localaion更新微信群导航图标的位置
	 */
	private boolean isWxGroupNaviNeedLocation;

	/**
	 * 最近一次的定位信息
	 */
	private Location mLocation;

	private boolean hasSpeed;
	/**
	 * Eager singleton; the private constructor leaves every other field at its default until init
	 * runs.
	 */
	private static NaviManager mNaviManager = new NaviManager();

	/**
	 * Tracks the GPS link state reported by GpsTracker. Event 0 marks it connected and event 1
	 * disconnected, and each change is broadcast to observers. onLocationChanged reads the flag to
	 * decide whether non-GPS fixes may move the shown position.
	 */
	private GpsTracker.GPSEventHandler mGPSEventHandler = new GpsTracker.GPSEventHandler() {

		@Override
		public void onGPSEvent(int eventID, Object data) {
			switch (eventID) {
			case 0: {
				isGpsConnected = true;
				notifyObservers(MapStatus.gpsConnected, null);

				break;
			}

			case 1: {
				isGpsConnected = false;
				notifyObservers(MapStatus.gpsDisConnected, null);
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * True only after init has finished its whole setup sequence.
	 */
	public boolean isMapInitFinish() {
		return isMapInitFinish;
	}

	private boolean isMapInitFinish;// 判断地图是否初始化完成

	public void setMapPage(MapPage mapPage) {
		this.mapPage = mapPage;
	}

	public MapPage getmapPage() {
		return mapPage;
	}

	public boolean isRealNaving() {
		return isRealNaving;
	}

	public boolean isFromMapRoutePlan() {
		return isFromMapRoutePlan;
	}

	public void setFromMapRoutePlan(boolean isFromMapRoutePlan) {
		this.isFromMapRoutePlan = isFromMapRoutePlan;
	}

	public boolean isRouteBoardBackToPioBorad() {
		return isRouteBoardBackToPioBorad;
	}

	public void setRouteBoardBackToPioBorad(boolean isRouteBoardBackToPioBorad) {
		this.isRouteBoardBackToPioBorad = isRouteBoardBackToPioBorad;
	}

	/**
	 * Casts whichever context was last stored by setMainActivity or init, so it throws
	 * ClassCastException unless that context is a MainActivity.
	 */
	public MainActivity getMainActivity() {
		return (MainActivity) mContext;
	}

	public void setMainActivity(Context activity) {
		this.mContext = activity;

		//启动前台service，保证gps后台仍可以获取
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			// The service receives a message string, the app label as title and the app icon
			// resource as extras.
			Intent naviServiceIntent=new Intent(mContext, NaviForegroundService.class);
			naviServiceIntent.putExtra("message",  mContext.getString(R.string.navi_need_backgroud_gps));
			naviServiceIntent.putExtra("title", mContext.getString(mContext.getApplicationInfo().labelRes));
			naviServiceIntent.putExtra("smallIconRes", mContext.getApplicationInfo().icon);
			mContext.startForegroundService(naviServiceIntent);
		}
	}

	private NaviManager() {
	}

	public static NaviManager getNaviManager() {

		return mNaviManager;
	}

	/**
	 * Before init, naviLocation is null, so the fix only updates the car point, reusing the
	 * existing Point when there is one. Degrees are scaled by 100000 and truncated, e.g. longitude
	 * 116.397470 becomes 11639747. After init the fix goes to NaviLocation instead.
	 */
	public void setLocation(Location location) {
		if (naviLocation != null) {
			naviLocation.onLocationChanged(location);
		} else {
			if (mCarPoint == null) {
				mCarPoint = new Point((int) (location.getLongitude() * 100000),
						(int) (location.getLatitude() * 100000));
			} else {
				mCarPoint.set((int) (location.getLongitude() * 100000),
						(int) (location.getLatitude() * 100000));
			}

		}
	}

	public MapController getMapController() {
		return mMapRenderer;
	}

	/**
	 * Order matters here. The renderer is taken from the view before initNaviSession, which loads
	 * style sheets on it. initNaviSession must come before initMapParam, whose setSpeakMode uses
	 * the session. initMapParam creates the car overlay that onNaviSessionEvent and
	 * onLocationChanged rely on.
	 */
	public void init(Context mContext, MyMapView mMapView,
			ActivityInterface mAif) {
		this.mMapView = mMapView;
		this.mAif = mAif;
		mMapRenderer = this.mMapView.getController();
		this.mContext = mContext;
		initNaviSession(mContext);
		initFourServicesSearch();
		initExpandView();
		initMapParam();
		initRoutePlan();
		naviLocation = new NaviLocation(mContext);
		cursorLine = new CursorLineOverlay(mContext);
		mElectronicEyeOverlay = new MElectronicEyeOverlay(mMapRenderer);
		GpsTracker.getInstance().registerGpsTrackerListener(mGPSEventHandler,
				null);
		PhoneReceiver phoneReceiver = new PhoneReceiver();
		phoneReceiver.setTelePhonyWorkListener(this);
		mContext.registerReceiver(phoneReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

		// Set before connectCar, which does nothing while this flag is false.
		isMapInitFinish = true;

		// 初始化tts语音合成
		if (naviTTSManager == null) {
			naviTTSManager = new NaviTTSManager(mContext);
		}
		/**
		 * 连接车机
		 */
		TTSManager.connectCar();
		connectCar();

		Logger.setPackage(63);
	}

	/**
	 * Screen rectangle that skimRoute fits the route into; it is used as given, so it must be set
	 * before skimming.
	 */
	public void setRouteRect(int left, int top, int right, int bottom) {

		mRect = new Rect(left, top, right, bottom);
	}

	/**
	 * 初始化路径规划
	 */
	private void initRoutePlan() {

		mRoutePlan = new RoutePlan();
		mRouteBeans = new ArrayList<RouteBean>();
		// Start and end marker overlays for the current route; addOverlay keeps at most one marker
		// in each.
		overlStart = new OverLayPoints(null);
		overlEnd = new OverLayPoints(null);
	}

	/**
	 * 初始化导航会话
	 * 
	 * @param context
	 */
	private void initNaviSession(Context context) {

		mNaviSession = NaviSession.getInstance();
		NaviSessionParams params = new NaviSessionParams();
		params.autoTakeRoute = false;
		params.enableOnlineJunctionView = true;
		params.modules = 621;
		params.useNaviCoreGPS = false;

		try {
			mNaviSession.init(context, this, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// eta is only created here, so getEta returns null until init has run.
		eta = new Eta();
		// 启用导航模块
		mNaviSession.enableModule(params.modules, true);
		// 设置GPS信号丢失的判定延时
		mNaviSession.setSignalLostDelay(15 * 1000);
		// 离线在线模式
		setDataPreference();
		mNaviSession.setSimulationInterval(250);
		// Style sheet loading and TMC setup share one try block, so a failure in any step skips
		// every step after it, including the small map's style sheet.
		try {
			// 设置地图风格
			mMapRenderer.loadStyleSheet("map4_style_sheet.json.png");
			// 交通流设置
			mMapRenderer.setTmcRefreshInterval(1000 * 60 * 5);
			mMapRenderer.enableTmc(UserMsg.getEnableTmc());
			mMapView.getSmallMapRenderer().loadStyleSheet(
					"map4_style_sheet.json.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 设置语言
		NaviCore.setLanguage(0);
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// The TTS engine's own focus requests are switched off. Focus is instead requested and
		// abandoned by setPlayVoies when the engine signals prompt start and end.
		TTSManager.enableRequestAudioFocus(false);
		TTSManager.setOnAudioFocusChangeListener(null);

	}

	/**
	 * 连接外部设备（车机）
	 */
	public void connectCar() {
				
		// Runs only after init has finished and when car connection is configured. It creates the
		// TTS manager if none exists before switching PCM output to the car.
		if (isMapInitFinish && Configs.isConnectCar) {
			if (naviTTSManager == null) {
				naviTTSManager = new NaviTTSManager(mContext);
			}
			naviTTSManager.outputPcmToCar(true);

		}
	}

	
	/**
	 * 断开外部设备，比如车机
	 */
	public void disconnectCar() {
		if (isMapInitFinish) {
			if (naviTTSManager != null) {
				// 停止向车机输出语音
				naviTTSManager.outputPcmToCar(false);
			}

		}
	}

	/**
	 * 唤醒语音引擎
	 */
	public void notifyEngine() {
		LogManager.ds("navipcm","--------- notifyEngine==== isMapInitFinish " + isMapInitFinish + "naviTTSManager::"+(naviTTSManager!=null));
		// Skipped before init or when no TTS manager exists; enableSound(true) triggers it.
		if (isMapInitFinish && naviTTSManager != null) {
			naviTTSManager.notifyEngine();

		}
	}

	/**
	 * 设置离线在现模式
	 */
	public void setDataPreference() {
		// Offline search routing selects preference 2, otherwise 3, and this is a no-op before the
		// session exists. starRoutPlan overrides the choice with 3 whenever congestion avoidance
		// is on.
		if (mNaviSession != null) {
			if (UserMsg.getSearchRouteOffline()) {
				mNaviSession.setDataPreference(2);
			} else {
				mNaviSession.setDataPreference(3);
			}

		}
	}

	/**
	 * 初始化路口大图
	 */
	private void initExpandView() {
		ExpandView3.init();
		// Dimensions are read in pixels and then scaled. If scaling throws partway, the values
		// already scaled keep their new size and the rest stay unscaled.
		leftDisPlayBoradWidth = (int) mContext.getResources().getDimension(
				R.dimen.navi_expandview_width);
		int rightDisPlayTop = (int) mContext.getResources().getDimension(
				R.dimen.navi_expandview_top);
		int rightDisPlayLeft = (int) mContext.getResources().getDimension(
				R.dimen.navi_expandview_left);
		int rightDisPlaybottom = (int) mContext.getResources().getDimension(
				R.dimen.navi_expandview_bottom);

		try {
			leftDisPlayBoradWidth = ScaleCalculator.getInstance()
					.scaleWidthOrHeight(leftDisPlayBoradWidth);
			rightDisPlayTop = ScaleCalculator.getInstance().scaleWidthOrHeight(
					rightDisPlayTop);
			rightDisPlayLeft = ScaleCalculator.getInstance().scaleWidthOrHeight(
					rightDisPlayLeft);
			rightDisPlaybottom = ScaleCalculator.getInstance()
					.scaleWidthOrHeight(rightDisPlaybottom);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Rect(left, top, right, bottom): the left edge comes from navi_expandview_left and the
		// right edge from navi_expandview_width.
		expandViewRect = new Rect(rightDisPlayLeft, rightDisPlayTop,
				leftDisPlayBoradWidth, rightDisPlaybottom);
		ExpandView3.loadStyleSheet("ev/v3/expand_view.json.png");
		Log.e("LLL", "initExpandView--000->" + expandViewRect);

	}

	private void initFourServicesSearch() {
		try {
			FourServices.getInstance().init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ActivityInterface getActivityInterface() {
		return mAif;
	}

	private Eta eta;

	private AudioManager mAudioManager;

	public Eta getEta() {
		return eta;
	}

	public Rect getRouteRect() {
		return mRect;
	}

	public RouteBean getmRouteBean() {
		return mRouteBean;
	}

	public void setmRouteBean(RouteBean mRouteBean) {
		this.mRouteBean = mRouteBean;
	}

	public void clearElectronicEyeOverlay() {
		// Requires init, which creates the electronic eye overlay.
		mElectronicEyeOverlay.clear();
	}

	public MElectronicEyeOverlay getElectronicEyeOverlay() {
		return mElectronicEyeOverlay;
	}

	/**
	 * 画起点和终点
	 */
	public void drawRouteLine() {

		// Draws a marker only for each endpoint that is non-null, each with its own icon ID, and
		// replaces any marker already in that overlay.
		addOverlay(overlStart, poiStart, 2002);
		addOverlay(overlEnd, poiEnd, 2003);

	}

	private void addOverlay(OverLayPoints points, PoiFavorite poiFav, int iconID) {
		if (poiFav == null) {
			return;
		}

		GLAnnotIconInfo info = new GLAnnotIconInfo();
		info.iconId = iconID;
		info.iconPvoit = new PointF(0.4f, 1f);
		MMarker mMmarker = new MMarker(poiFav, info);

		// Cleaning first keeps a single marker per overlay.
		points.clean();
		points.addOverlay(mMmarker);
	}

	/**
	 * 当NaviSession发生事件时，会回调该接口通知事件信息。 请勿在此函数中阻塞。否则会导致引擎阻塞。
	 * 
	 * @param event
	 *            事件类型
	 * @param data
	 *            与事件关联的数据
	 */
	@Override
	public void onNaviSessionEvent(int event, Object data) {

		// Called on the engine's callback, so each case only updates state and broadcasts. Results
		// of asynchronous route requests arrive here.
		switch (event) {
		// 开始路线规划
		case 1: {

			if (isHomeRoutePlan) {
				return;
			}
			if (isComRoutePlan) {
				return;
			}
		}
			break;
		// 路线规划成功
		case 3:
			// A successful plan unlocks the map, drops any route the session still holds, then
			// lets planRouteResult divert home or company requests. Only ordinary requests
			// broadcast routed, go into destination history and clear the saved exit flag.
			isLockMap = false;
			mapPage.hideMapProgress();
			if (mNaviSession.getRoute() != null) {
				mNaviSession.removeRoute();
			}

			if (planRouteResult(data)) {
				return;
			}

			notifyObservers(MapStatus.routed, data);
			insertHistoryDest();
			UserMsg.saveExitNaviRoute(false);
			break;
		// 重新规划路线和替换路线都通过这里进行替换（一次只能一条路线存在）
		case 4: {

			// The list is reset to the single new route, which also becomes the selected route and
			// is taken by the session. poiStart must be non-null, because its position is moved to
			// the route's first shape point before the markers are redrawn. takeNewTmcRoute reuses
			// this case.
			mRouteBeans.clear();
			RouteBean routeBean = new RouteBean();
			RouteBase routeBase = (RouteBase) data;
			routeBean.routeBase = routeBase;
			mRouteBeans.add(routeBean);
			overlStart.clean();
			overlEnd.clean();
			poiStart.pos = routeBean.routeBase.getFirstShapePoint();
			drawRouteLine();
			mNaviSession.takeRoute(routeBean.routeBase);
			mRouteBean = mRouteBeans.get(0);
			RouteUtil.showRoute(routeBean);

			// 重新规划路线
			notifyObservers(MapStatus.reRouted, data);

			break;
		}
		// 路线规划失败
		case 5: {
			// Home and company failures go to their observers with null data instead of showing
			// the toast.
			if (planRouteResult(null)) {
				return;
			}
			// 失败的错误信息 RouterErrorInfo
			Log.e("LLL", "算路失败--errCode->"
					+ ((RouterErrorInfo) data).errCode);
			mapPage.hideMapProgress();
			String message = mContext.getResources().getString(
					R.string.navi_routePlanFail);
			mapPage.showMapPageToast(message);
		}

			break;

		// 到达目的地
		case 7:
			// 触发绘制唯一一次到大目的地气泡
			notifyObservers(MapStatus.destArrived, poiEnd);
			break;

		// 导航状态更新
		case 8:
			// Positions are ignored unless the car overlay runs in GPS mode. Otherwise the real or
			// the simulated car point is updated, depending on whether the session is simulating,
			// and LockMap later centres on that point.
			if (!mMCarItemizedOverlay.isRunCarGPS()) {
				break;
			}
			NaviSessionData mNaviSessionData = (NaviSessionData) data;
			if (!mNaviSession.isInSimulation()) {// 真实导航
				mCarPoint = mNaviSessionData.carPos;
			} else {// 模拟导航
				mSimNaviPoint = mNaviSessionData.carPos;
			}
			notifyObservers(MapStatus.naviDataChange, mNaviSessionData);
			break;

		// 开始模拟导航
		case 16:
			Configs.isNaving = true;
			notifyObservers(MapStatus.startSimNavi, null);
			break;
		// 结束模拟导航
		case 17:
			// Ending a simulation recentres on the real car, pauses guidance if it is running and
			// drops the route. With the mini map open the whole route is removed and the map is
			// locked without UI recovery. Otherwise stopSimNavi is broadcast only when the page's
			// recovery flag is already set; if it is not, the flag is just set.
			mMapRenderer.setMapCenter(mCarPoint);
			if (!mNaviSession.isNaviPaused()) {
				mNaviSession.pauseNavi();
			}
			mNaviSession.removeRoute();
			if (Configs.isOpenMIniMap) {
				removeRoute();
				LockMap(false);
			} else {
				if (mapPage.isStopSimRecoveryUI()) {
					notifyObservers(MapStatus.stopSimNavi, null);
				} else {
					mapPage.setIsStopSimRecoveryUI(true);
				}
			}
			OutCallNaviManager.sendStopNavi(mContext);
			break;

		/*
		 * 播报类型提示开始
		 */

		case 21:
			// isPlaying records whether a prompt is sounding; the audio focus listener reads it to
			// decide whether to give focus back or restore volume.
			isPlaying = true;
			setPlayVoies(true);
			OutCallNaviManager.sendCommadData(mContext, "naviPlaySoundBegin");
			break;
		/*
		 * 播报类型提示结束
		 */
		case 22:
			isPlaying = false;
			setPlayVoies(false);
			OutCallNaviManager.sendCommadData(mContext, "naviPlaySoundEnd");
			break;

		/*
		 * 新的TMC
		 */
		case 23:
			notifyObservers(MapStatus.newTmcRoute, data);
			break;

		// 更新路口箭头
		case 27:
			RouteUtil.updataArrow(data);
			break;
		// 删除路口箭头
		case 28:
			RouteUtil.deleteArrow();
			break;

		/*
		 * 车道线显示
		 */
		case 31:
			notifyObservers(MapStatus.naviLaneShow, data);
			break;
		/*
		 * 车道线关闭
		 */
		case 32:
			notifyObservers(MapStatus.naviLaneClose, data);
			break;

		/*
		 * 当TMC状态发生变化时，会触发该事件。
		 */
		case 33:
			notifyObservers(MapStatus.routeTmcUpdated, data);
			break;

		case 57:
			notifyObservers(MapStatus.smoothTracking, data);
			break;

		default:
			break;
		}
	}

	public MyMapView getMapView() {
		return mMapView;
	}

	public boolean isLockMap() {
		return isLockMap;
	}

	public void setLockMap(boolean isLockMap) {
		this.isLockMap = isLockMap;
	}

	private boolean isLockMap = true;

	// 判断是否存在路径
	public boolean isRouteExist() {
		// A route counts as existing exactly when one is selected; removeRoute clears the
		// selection.
		return mRouteBean == null ? false : true;
	}

	// 判断gps是否已经连接
	public boolean isGpsLocationed() {
		return isGpsConnected;
	}

	public Location getmLocation() {
		return mLocation;
	}

	public void setmLocation(Location mLocation) {
		this.mLocation = mLocation;
	}

	/**
	 * 获得起点到终点的距离
	 */
	public int getDistance(PoiFavorite poiStart, PoiFavorite poiEnd) {
		// Both POIs must be non-null, since their positions are read directly.
		return getDistance(poiStart.pos, poiEnd.pos);
	}

	/**
	 * 判断是否在规划中
	 */
	public boolean isPlanRouting() {

		return mNaviSession.isRouting();
	}

	/**
	 * 取消规划
	 */
	public void canclePlanRouting() {

		mNaviSession.cancelRouting();
	}

	/**
	 * 获取两点之间的距离 单位米
	 * 
	 * @param start
	 *            起点
	 * @param end
	 *            终点
	 */
	public int getDistance(Point start, Point end) {
		return NaviCoreUtil.distance(start, end);
	}

	public void setAutoMapNightMode() {

		long time = System.currentTimeMillis();
		Date date = new Date(time);
		int minuteNow = date.getHours() * 60 + date.getMinutes();
		// Compares the current local minute of day with the engine's sunrise and sunset for the
		// car point, each shifted by 8 hours. Example: sunrise 22:10 and sunset 10:30 give
		// (22+8-24)*60+10 = 370 and (10+8)*60+30 = 1110, so 12:00 (720) is day and 20:00 (1200) is
		// night. The bounds are strict, so exactly 370 counts as night.
		DateTime[] dateTimes = getSunriseSunsetTimeOfDay(mCarPoint);
		int sunriseMinuteTime = (dateTimes[0].hours + 8 - 24)
				* 60 + dateTimes[0].minutes;
		int sunsetMinuteTime = (dateTimes[1].hours + 8) * 60
				+ dateTimes[1].minutes;

		// With a route the navigation style classes are used, and setMapNaviNightMode also
		// switches the small map and expand view. Without a route the plain map classes are used.
		// The style changes only if the current class differs, so repeated calls from
		// onLocationChanged neither reapply it nor rebroadcast.
		if (isRouteExist()) {// 有路径的自动模式

			if (minuteNow > sunriseMinuteTime
					&& minuteNow < sunsetMinuteTime) {
				if (!mMapRenderer.getStyleClass().equals("navigation")) {
					setMapNaviNightMode(1);
				}

			} else {
				if (!mMapRenderer.getStyleClass().equals("night_navigation")) {
					setMapNaviNightMode(2);
				}

			}
		} else {// 无路径的自动模式
			if (minuteNow > sunriseMinuteTime
					&& minuteNow < sunsetMinuteTime) {
				if (!mMapRenderer.getStyleClass().equals("DEFAULT")) {
					setMapNightMode(1);
				}

			} else {
				if (!mMapRenderer.getStyleClass().equals("night")) {
					setMapNightMode(2);
				}

			}
		}
	}

	/**
	 * 设置地图的白天黑夜模式
	 * type 		整型数字：表示导航显示的模式（1:白天模式 2：黑夜模式  3:自动）
	 */
	public void setMapNightMode( int type ) {
		// Only 1 and 2 do anything; any other value, including the automatic mode 3, leaves the
		// style untouched, which is why callers send 3 to setAutoMapNightMode. Observers receive
		// false for day and true for night.
		switch (type) {
		case 1:
			mMapRenderer.setStyleClass("DEFAULT");
			notifyObservers(MapStatus.mapDayNightChang, false);
			break;

		case 2:
			notifyObservers(MapStatus.mapDayNightChang, true);
			mMapRenderer.setStyleClass("night");
			break;
		}

	}

	/**
	 * 设置导航地图的白天黑夜模式
	 * type     整型数字：表示导航显示的模式（1:白天模式 2：黑夜模式  3:自动）
	 */
	public void setMapNaviNightMode( int type ) {

		// Besides the main map, switches the small map and the junction expand view between their
		// day and night classes; other types do nothing.
		switch (type) {
		case 1:
			mMapRenderer.setStyleClass("navigation");
			mMapView.getSmallMapRenderer().setStyleClass("route_browse");
			ExpandView3.selectClass("expandviewDay");
			notifyObservers(MapStatus.mapDayNightChang, false);
			break;

		case 2:
			notifyObservers(MapStatus.mapDayNightChang, true);
			mMapRenderer.setStyleClass("night_navigation");
			mMapView.getSmallMapRenderer().setStyleClass(
					"night_route_browse");
			ExpandView3.selectClass("expandviewNight");
			break;
		}
	}

	/**
	 * 初始化地图参数
	 */
	public void initMapParam() {
		int zoom = UserMsg.getMapZoomLevel();

		// 恢复地图缩放级别（限制在11到13之间，未保存时为10）
		if (zoom > 0) {
			// Example: a saved 15 gives 13, 12 stays 12, 5 becomes 11, and 0 or less gives 10.
			if (zoom >= 13) {
				mMapRenderer.setZoomLevel(13.0f);
			} else if (zoom < 13 && zoom >= 11) {
				mMapRenderer.setZoomLevel(zoom);
			} else {
				mMapRenderer.setZoomLevel(11.0f);
			}
		} else {
			mMapRenderer.setZoomLevel(10.0f);
		}

		mMapRenderer.setOffCenterRatio(0, 0); // 设置中心点比例为居中

		// When no fix has arrived yet, the car point falls back to the position saved by
		// appEndSaveNaviData.
		if (mCarPoint == null) {
			mCarPoint = UserMsg.getMyCarPosition();
		}
		mMapRenderer.setMapCenter(mCarPoint);
		mMCarItemizedOverlay = new MCarItemizedOverlay(mContext);
		mMCarItemizedOverlay.setCarImage(false);
		setEyeSpeker(UserMsg.getEyeSpekerEnable());
		setTmcSpeker(UserMsg.getTmcSpekerEnable());
		// A saved mode of 3 selects the automatic day/night switch; any other value goes straight
		// to setMapNightMode.
		if (UserMsg.getMapNightMode() == 3) {
			setAutoMapNightMode();
		} else {
			setMapNightMode(UserMsg.getMapNightMode());
		}
		setSpeakMode(UserMsg.getSpekerMode());
		mMCarItemizedOverlay.setNaviType(0);
		mMapView.setSmallViewVisiable(false);

		// 显示导航点
		Drawable marker = mContext.getResources().getDrawable(R.drawable.navi_map_bubble);
		// Bounds run from minus the height up to 0, so the drawable is placed above its anchor
		// point.
		marker.setBounds(0, -marker.getIntrinsicHeight(), marker
				.getIntrinsicWidth(), 0);
		pointsOverLay = new OverLayPoints(marker);
	}

	public OverLayPoints getPointsOverLay() {
		return pointsOverLay;
	}

	/**
	 * 锁定地图
	 */
	public void LockMap( boolean shouldRecoverMapUI ) {
		isLockMap = true;
		// The map centres on the simulated car only while simulating and once a simulated position
		// has arrived; in every other case it centres on the real car point.
		if (mNaviSession == null || !mNaviSession.isInSimulation() || mSimNaviPoint==null) {
			mMapRenderer.setMapCenter(mCarPoint);
		} else if (mNaviSession != null && mNaviSession.isInSimulation()&&mSimNaviPoint!=null) {
			//模拟导航地图车标需要按照模拟导航的点来
			if (mSimNaviPoint != null) {
				mMapRenderer.setMapCenter(mSimNaviPoint);
			}
		}
		// isLockMap is already true here, so this clears the crosshair line.
		drawCursorLine();
		if( shouldRecoverMapUI ){
			notifyObservers(MapStatus.lockMap, true);
		}
	}

	/**
	 * 添加Overlay
	 */
	public void addOverlay( Overlay layout ) {
		mMapRenderer.addOverlay(layout);
	}

	/**
	 * 移除Overlay
	 */
	public void removeOverlay( Overlay layout ) {
		mMapRenderer.removeOverlay(layout);
	}

	/**
	 * 根据经纬度获取区域id
	 * 
	 * @param point
	 */
	public int getCityCodeByPoint( Point point ) {
		int id = WorldManager.getInstance().getPedIdByPosition(point);
		return id;
	}

	/**
	 * 根据经纬度返回城市名 区县级
	 * 
	 * @param point
	 */
	public String getRegionByPoint( Point point ) {
		String region = WorldManager.getInstance().getRegionNameByPosition(point, 8);

		return region;
	}

	/**
	 * 开始规划路径
	 */
	public void starRoutPlan( PoiFavorite poiEnd ) {

		// Starts from the current car point. Congestion avoidance forces data preference 3 and TMC
		// use; otherwise the offline or online preference applies.
		poiStart = new PoiFavorite(mCarPoint);

		this.poiEnd = poiEnd;

		mRoutePlan.setStartPoint(poiStart);
		mRoutePlan.setEndPoint(poiEnd);
		if (UserMsg.getCongestion()) {
			mNaviSession.setDataPreference(3);
		} else {
			setDataPreference();
		}
		mRoutePlan.setUseTmc(UserMsg.getCongestion());
		mRoutePlan.setRule(UserMsg.getRule());
		setRouteRule(UserMsg.getHighSpeed(), UserMsg.getFerry());
		// Cancelling an in-flight request also clears the home and company flags, so this
		// request's result is not diverted to planRouteHome or planRouteCom.
		if (mNaviSession.isRouting()) {
			isHomeRoutePlan = false;
			isComRoutePlan = false;
			mNaviSession.cancelRouting();
		}
		String message =  mContext.getResources().getString(
				R.string.navi_routePlaning);
		mapPage.showMapProgress(message);
		// Asynchronous: the outcome arrives as a success or failure event in onNaviSessionEvent,
		// which hides the progress shown above.
		mNaviSession.startRoute(mRoutePlan, 2);


	}

	public void setRoutePlanStartP( PoiFavorite poiStart, PoiFavorite poiEnd ) {
		// Only records the endpoints; no planning starts.
		this.poiStart = poiStart;
		this.poiEnd = poiEnd;
	}

	public PoiFavorite getPoiStart() {

		return poiStart;
	}

	public PoiFavorite getRouteEndPoi() {
		return poiEnd;
	}

	public NaviSession getmNaviSession() {
		return mNaviSession;
	}

	/**
	 * location 变化
	 */
	public void onLocationChanged( Location location ) {
		// Each fix is stored as the latest location first, so getmLocation and the wxGroupNavi
		// broadcast below see it.
		mLocation = location;
		boolean isGPS = "gps".equalsIgnoreCase(location.getProvider());
		boolean needMoveMapCenter = false; // 是否需要移动（自己微调）
		if (posPoi == null) {
			posPoi = new PoiObj();
			needMoveMapCenter = true; // 第一次定位，定位到自己位置
		}

		locationAccuracy = location.getAccuracy();

		Point point = new Point((int) (location.getLongitude() * 100000),
				(int) (location.getLatitude() * 100000));

		// Because && binds tighter than ||, this is true for every GPS fix and for other fixes
		// only while GPS is disconnected. Network fixes therefore cannot move the shown point
		// while GPS is connected.
		if (!isGPS && !isGpsLocationed() || isGPS) {// gps点，或gps没有连接时的其他定位点
			posPoi.setShowPoint(point);
			// 根据数据源刷新当前点
		}

		if (!isGPS && !isGpsLocationed()) {
			// Non-GPS fixes must carry extras; a fix without a Bundle throws here.
			posPoi.setCity(location.getExtras().getString("city"));
			posPoi.setName(location.getExtras().getString("address"));
			posPoi.setAddress(location.getExtras().getString("address"));
		}
		if (isGPS) {
			posPoi.setName("");
			posPoi.setAddress("");
		}

		// Only the first fix moves the car point and its icon, and only when no route is selected;
		// during guidance the car point comes from engine events instead.
		if (needMoveMapCenter && !isRouteExist()) {
			mCarPoint = point;
			mMCarItemizedOverlay.setCarPoint(mCarPoint); // 小车图标
			notifyObservers(MapStatus.firstLocation, null);
		}

		/* 地图未锁定且没有路径时绘制中心线 */
		if (!isLockMap() && !isRouteExist()) {
			drawCursorLine();
		}
		// Reset on every fix, so hasSpeed reflects only this fix: it becomes true only when the
		// fix reports a speed above 3, which Location gives in metres per second.
		hasSpeed = false;
		if (!hasSpeed && location.hasSpeed()) {
			if (location.getSpeed() > 3) {// 速度大于3时标记为有速度
				hasSpeed = true;
			}
		}

		 // In automatic mode the day/night style is re-evaluated on every fix.
		 if(UserMsg.getMapNightMode()==3){
		 setAutoMapNightMode();
		 }

		if (isWxGroupNaviNeedLocation) {
			notifyObservers(MapStatus.wxGroupNavi, mLocation);
		}
	}

	public void setWxGroupNaviNeedLocation(boolean isWxGroupNaviNeedLocation) {
		this.isWxGroupNaviNeedLocation = isWxGroupNaviNeedLocation;
	}

	/**
	 * 根据当前点位 取出日出日落时间
	 * 
	 * @param carPoint
	 */
	public DateTime[] getSunriseSunsetTimeOfDay( Point carPoint ) {

		return NaviCoreUtil.getSunriseSunsetTimeOfDay(new DateTime(),
				carPoint);
	}

	/**
	 * 获取定位点加密坐标
	 */
	public Point getMapPoint( Point point ) {
		return NaviCoreUtil.encryptPoint(point);
	}

	public MCarItemizedOverlay getMCarItemizedOverlay() {
		return mMCarItemizedOverlay;
	}

	/**
	 * 开启语音
	 */
	public void enableSound( boolean status ) {

		// Turning sound on also wakes the voice engine, and the TTS manager gets the same setting
		// when it exists.
		mNaviSession.enableSound(status);
		if (status) {
			notifyEngine();
		}
		if (naviTTSManager != null) {
			naviTTSManager.enableSound(status);
		}

	}

	/**
	 * 获取路径集合
	 */
	public List<RouteBean> getRoutes() {

		return mRouteBeans;
	}

	/**
	 * 绘制地图中心线
	 */
	public void drawCursorLine() {
		// No-op before init. A locked map clears the crosshair line and an unlocked map draws it;
		// the overload below draws at a given point.
		if (cursorLine == null) {
			return;
		}
		if (isLockMap) {
			cursorLine.clean();
		} else {
			cursorLine.drawLine();
		}
	}

	/**
	 * 绘制地图中心线
	 */
	public void drawCursorLine( Point point ) {
		if (cursorLine == null) {
			return;
		}
		if (isLockMap) {
			cursorLine.clean();
		} else {
			cursorLine.drawLine(point);
		}
	}

	public float getLocationAccuracy() {
		return locationAccuracy;
	}

	public void setCarPoint( Point carPoint ) {
		mCarPoint = carPoint;
	}

	/**
	 * 获取车标位置
	 */
	public Point getCarPoint() {
		// Falls back to the saved car position when none is known yet and keeps it in mCarPoint.
		if (mCarPoint == null) {
			mCarPoint = UserMsg.getMyCarPosition();
		}
		return mCarPoint;
	}

	/**
	 * 获取模拟导航车标位置
	 */
	public Point getCarSimPoint() {
		return mSimNaviPoint;
	}

	/**
	 * 去掉路径
	 */
	public void removeRoute() {
		// Teardown order: pause any simulation, clear markers and endpoints, and drop the session
		// route and waypoints. Next the selection is cleared so isRouteExist turns false, route
		// objects are released and paused guidance is resumed. Finally the stop is broadcast
		// externally, deletRoute is sent to observers and the exit flag is saved as true.
		if (mNaviSession.isInSimulation()) {
			mNaviSession.pauseSimulation();
		}

		overlStart.clean();
		overlEnd.clean();

		poiStart = null;
		poiEnd = null;
		mNaviSession.removeRoute();
		mRoutePlan.removeAllWayPoint();
		mRouteBean = null;

		RouteUtil.clearRouteOverLay();
		RouteBase.releaseAll();
		RouteOverlay.releaseAll();
		isRealNaving = false;

		if (mNaviSession.isNaviPaused()) {
			mNaviSession.resumeNavi();
		}
		OutCallNaviManager.sendStopNavi(mContext);

		getNaviManager().notifyObservers(MapStatus.deletRoute, null);

		UserMsg.saveExitNaviRoute(true);

	}

	public void stopNavi() {
		// Does nothing without a selected route; otherwise records the navigation module time
		// before removing the route.
		if (!isRouteExist()) {
			return;
		}
		StatisticsManager.getInstance().onEvent_ModuleTime(mContext,
				"ModuleTime_Navi", false,System.currentTimeMillis());

		removeRoute();
	}

	public boolean isSimNavi() {
		// Returns false before init instead of throwing.
		if (mNaviSession == null) {
			return false;
		}
		return mNaviSession.isInSimulation();
	}

	/**
	 * 开始导航
	 */
	public void startNavi() {
		// Requires a selected route, since mRouteBean is dereferenced below. A paused session is
		// resumed and emptied before the selected route is taken.
		if (mNaviSession.isNaviPaused()) {
			mNaviSession.resumeNavi();
			mNaviSession.removeRoute();
		}
		mAif.popCurrentPage();
		isRealNaving = true;
		Configs.isNaving = true;
		// Observers hear startNavi before the route is shown and taken; LockMap(true) then centres
		// on the car and asks observers to restore the locked UI.
		notifyObservers(MapStatus.startNavi, null);

		RouteUtil.showRoute(mRouteBean);
		mNaviSession.takeRoute(mRouteBean.routeBase);
		mRouteBean.routeBase.enableTmcColors(true);
		LockMap(true);

		isFromMapRoutePlan = false;
		isRouteBoardBackToPioBorad = false;
	}

	/**
	 * 设置交通流语音
	 * 
	 * @param enable
	 */
	public void setTmcSpeker( boolean enable ) {
		TmcReporter.getInstance().enable(enable);
	}

	/**
	 * 设置电子眼语音
	 * 
	 * @param enable
	 */
	public void setEyeSpeker( boolean enable ) {

		CameraSystem.enableVoice(enable);
	}

	/**
	 * 设置语音播报模式，并按模式设置电子眼过滤方式
	 * 
	 * @param mode
	 *            语音播报模式
	 */
	public void setSpeakMode( int mode ) {
		// Modes 2, 1 and 0 map to camera filter modes 3, 2 and 0; any other mode leaves the filter
		// as it was.
		mNaviSession.setGuidanceMode(mode);

		if (mode == 2) {
			CameraSystem.setFilterMode(3);
		}

		if (mode == 1) {
			CameraSystem.setFilterMode(2);
		}
		// 0：定制电子眼
		if (mode == 0) {
			CameraSystem.setFilterMode(0);
		}

	}

	/**
	 * 调用第三方播放（已知使用tts）
	 */
	public void setNaviSpeaker(String url) {
		if( naviTTSManager != null ){
			naviTTSManager.speakText(url);
		}
	}

	/**
	 * 开始步行规划
	 */
	public void startWalkRoute( PoiFavorite poiEnd ) {
		// Same start and end setup as starRoutPlan but with rule 4, which isWalkRoute checks. It
		// shows no progress, does not cancel a running request and keeps the current data
		// preference and avoid settings.
		poiStart = new PoiFavorite(mCarPoint);
		this.poiEnd = poiEnd;
		mRoutePlan.setStartPoint(poiStart);
		mRoutePlan.setEndPoint(this.poiEnd);
		mRoutePlan.setRule(4);
		mNaviSession.startRoute(mRoutePlan, 2);
	}

	public boolean isWalkRoute() {
		return mRoutePlan.getRule() == 4;
	}

	/**
	 * 更改tmc路径
	 * 
	 * @param routeBase
	 */
	public void takeNewTmcRoute( RouteBase routeBase ) {
		// Runs the route-replacement case of onNaviSessionEvent directly on the caller's thread.
		onNaviSessionEvent(4, routeBase);

	}

	public void skimRoute( boolean isNotify ) {
		// Unlocks the map and shows it top-down (heading 0, elevation 90) with off-centre ratio
		// (0.18, 0). It then fits the area set by setSkimWxGroupRoute, or else the route's
		// bounding box, into the rect from setRouteRect. Without notification, the zoom-record
		// flag set above is cleared again at once.
		if (mRouteBean != null && mRouteBean.routeBase != null) {
			isLockMap = false;
			mMapRenderer.setHeading(0);
			mMapRenderer.setElevation(90);

			mMapRenderer.setOffCenterRatio(0.18f, 0f);
			mMCarItemizedOverlay.setNeedRecordZoomLevel(true);
			Rect fromRect;
			if (wxGroupRect != null) {
				fromRect = wxGroupRect;
			} else {
				fromRect = getRouteBoundingBox();
			}
			mMapRenderer.fitWorldAreaToRect(fromRect, mRect);
			if (isNotify) {
				notifyObservers(MapStatus.skimRoute, null);
			} else { // 不主动通知恢复 地图参数的时候 直接去除标记
				mMCarItemizedOverlay.setNeedRecordZoomLevel(false);
			}
		}
	}

	public Rect getRouteBoundingBox() {
		// Null when no route is selected.
		if (mRouteBean != null && mRouteBean.routeBase != null) {
			return mRouteBean.routeBase.getBoundingBox();
		}
		return null;
	}

	public void setSkimWxGroupRoute(Rect rect) {
		this.wxGroupRect = rect;
	}

	/*
	 * //设置规避的道路类型
	 */
	public void setRouteRule( boolean isSpeed, boolean isFerry ) {

		// Resets the mask before OR-ing in the chosen bits, so earlier choices don't linger: both
		// flags give 0x10 | 4 = 0x14, and neither gives 0.
		mRoutePlan.setAvoidRoadType( 0 );
		if (isSpeed) {
			mRoutePlan.setAvoidRoadType(mRoutePlan.getAvoidRoadType()
					| 0x10);
		}
		if (isFerry) {
			mRoutePlan.setAvoidRoadType(mRoutePlan.getAvoidRoadType()
					| 4);
		}
	}

	/**
	 * 首页-规划回家/回公司 路线
	 */
	public void startHomeRoutePlan( PoiFavorite poiEndFav, boolean isHome ) {

		// Cancels any running request first, then sets exactly one of the home and company flags,
		// which planRouteResult uses to divert the result. Always uses TMC and data preference 3
		// and starts from getCarPoint. It leaves poiStart, poiEnd and the routing rule untouched.
		if (mNaviSession.isRouting()) {
			mNaviSession.cancelRouting();
		}

		if (isHome) {
			isHomeRoutePlan = true;
			isComRoutePlan = false;
		} else {
			isHomeRoutePlan = false;
			isComRoutePlan = true;
		}

		PoiFavorite poiStartFav = new PoiFavorite(getCarPoint());

		mRoutePlan.setStartPoint(poiStartFav);
		mRoutePlan.setEndPoint(poiEndFav);
		mRoutePlan.setUseTmc(true);

		mNaviSession.setDataPreference(3);

		mNaviSession.startRoute(mRoutePlan, 2);

	}

	private boolean planRouteResult( Object data ) {
		// Returns true when the event was consumed. While a request is still running it never
		// diverts; otherwise it clears the home or company flag that is set and sends that flag's
		// own broadcast with the route data, or null on failure. Example: after
		// startHomeRoutePlan, a success sends planRouteHome and skips routed and the history
		// entry.
		if (mNaviSession.isRouting()) {
			return false;
		}

		if (isHomeRoutePlan) {
			isHomeRoutePlan = false;
			notifyObservers(MapStatus.planRouteHome, data);
			return true;
		}
		if (isComRoutePlan) {
			isComRoutePlan = false;
			notifyObservers(MapStatus.planRouteCom, data);
			return true;
		}

		return false;
	}

	/**
	 * 添加POI标注点
	 * 
	 * @param point
	 */
	public void addPointOverLay( Point point ) {
		// Replaces every marker in the shared points overlay with a single nameless one without a
		// detail tip; mNaviManager is this same singleton.
		GLAnnotIconInfo info = new GLAnnotIconInfo();
		info.iconId = 2001;
		PoiFavorite poiFav = new PoiFavorite(point);
		poiFav.name = "";
		MMarker mMmarker = new MMarker(poiFav, info);
		mMmarker.mIsDetailTip = false;
		mNaviManager.getPointsOverLay().clean();
		mNaviManager.getPointsOverLay().addOverlay(mMmarker);
	}

	/**
	 * 添加多个POI标注点
	 * 
	 * @param points
	 */
	public void addPointOverLays( List<PoiObj> points ) {
		// An empty list just clears the overlay; otherwise one marker is added per POI at its show
		// point.
		mNaviManager.getPointsOverLay().clean();
		for (int i = 0; i < points.size(); i++) {
			GLAnnotIconInfo iconInfo = new GLAnnotIconInfo();
			iconInfo.iconId = 2001;
			PoiFavorite poiFav = new PoiFavorite(points.get(i).getShowPoint());
			poiFav.name = "";
			MMarker mMmarker = new MMarker(poiFav, iconInfo);
			mMmarker.mIsDetailTip = false;
			mNaviManager.getPointsOverLay().addOverlay(mMmarker);
		}
	}

	/**
	 * 添加到历史目的地
	 */
	private void insertHistoryDest() {
		// Without an end POI nothing is recorded; an existing entry is updated rather than added a
		// second time.
		if (poiEnd == null) {
			return;
		}
		if (UserMsg.hasHisDestByPoi(poiEnd)) {
			UserMsg.updateDestPoi(poiEnd);
		} else {
			UserMsg.addHisDest(poiEnd);
		}
	}

	/**
	 * 播放或者取消播放时请求或反登记相应音频管理器的通道焦点
	 * 
	 * @param isPlay
	 */
	public void setPlayVoies( boolean isPlay ) {
		// Requests transient, duckable focus on the music stream when a prompt starts and abandons
		// it when the prompt ends. If a call is ringing or active when a prompt starts, TTS output
		// is muted at once.
		if (isPlay) {
			mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
			if (CALL_STATE != TelephonyManager.CALL_STATE_IDLE) {
				setPlayerVolume(true);
			}

		} else {
			mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		}
	}

	/**
	 * Regaining focus while no prompt is playing gives it straight back. A transient loss mutes
	 * TTS during a call and otherwise restores full volume if a prompt is playing; permanent loss
	 * is ignored.
	 */
	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange( int focusChange ) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if (!isPlaying) {
					mAudioManager
					.abandonAudioFocus(mOnAudioFocusChangeListener);
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:

				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (CALL_STATE != TelephonyManager.CALL_STATE_IDLE) {
					setPlayerVolume(true);
				} else {
					if (isPlaying) {
						setPlayerVolume(false);

					}
				}
				break;
			}
		}
	};

	/**
	 * 设置播放音量
	 * 
	 * @param isOffHook
	 */

	synchronized private void setPlayerVolume( boolean isOffHook ) {
		// Volume 0 on both channels mutes and 1 restores full volume; it is called from the
		// call-state callbacks, setPlayVoies and the focus listener.
		if (isOffHook) {
			TTSManager.setPlayerVolume(0.0f, 0.0f);
		} else {
			TTSManager.setPlayerVolume(1.0f, 1.0f);
		}
	}

	/******************************** 广播观察者模式 **********************************/
	private List<MapObserver> mMapObserver = new ArrayList<MapObserver>();

	/**
	 * 通知登记的观察者有广播消息了
	 */
	@Override
	public void notifyObservers( MapStatus mapStatus, Object obj ) {

		// Observers are notified in registration order, each receiving the same status and
		// payload.
		for (int i = 0; i < mMapObserver.size(); i++) {
			mMapObserver.get(i).updata(mapStatus, obj);
		}
	}

	/**
	 * Returns the live list itself, so changes made through it change who is notified.
	 */
	public List<MapObserver> getObserverContener() {
		return mMapObserver;
	}

	/**
	 * 登记监听者
	 */
	@Override
	public void addObserver( MapObserver observer ) {
		// contains uses equals, so registering the same observer twice keeps a single entry.
		if (!mMapObserver.contains(observer)) {
			mMapObserver.add(observer);
		}
	}

	/**
	 * 删除观察者
	 */
	@Override
	public void deleteObserver( MapObserver observer ) {
		mMapObserver.remove(observer);
	}

	/*
	 * 在app结束的时候保存导航缓存数据
	 */
	public void appEndSaveNaviData() {
		// The saved position is what getCarPoint and initMapParam fall back to on the next start.
		if (mCarPoint != null) {
			UserMsg.saveMyCarPosition(mCarPoint);
		}

	}

	/**
	 * 通话状态，初始为空闲
	 */
	private int CALL_STATE = TelephonyManager.CALL_STATE_IDLE;

	/**
	 * 空闲
	 */
	@Override
	public void callStateIdle() {
		// Idle restores TTS volume while ringing and off-hook mute it; the stored state lets
		// setPlayVoies and the focus listener keep prompts muted during a call.
		CALL_STATE = TelephonyManager.CALL_STATE_IDLE;
		setPlayerVolume(false);
	}

	/**
	 * 来电
	 */
	@Override
	public void callStateRinging() {
		CALL_STATE = TelephonyManager.CALL_STATE_RINGING;
		setPlayerVolume(true);
	}

	/**
	 * 接通
	 */
	@Override
	public void callStateOffHook() {
		CALL_STATE = TelephonyManager.CALL_STATE_OFFHOOK;
		setPlayerVolume(true);
	}

	public void startNaviPcmThread(){

		// Creates the TTS manager on demand, so this also works before init.
		if (naviTTSManager == null) {
			naviTTSManager = new NaviTTSManager(mContext);
		}
		naviTTSManager.startNaviPcmThread();
	}
	public void cancelNaviPcmThread(){
		if (naviTTSManager == null) {
			naviTTSManager = new NaviTTSManager(mContext);
		}
		naviTTSManager.cancelNaviPcmThread();
	}
}
