/*
 * Runs the navigation map screen. It registers the map view and its overlay panels with the shared
 * NaviManager as observers. External requests are routed into NaviManager notifications: route
 * planning to a POI, trip POI lists, nearby search, setting home, company or favourite,
 * group-message destinations, epidemic data and UI restore. A request that arrives before the map
 * has finished initialising is parked in the single outCallEvent slot, so a later request replaces
 * an earlier one. The slot is replayed once when the map reports loaded. A Handler runs the
 * post-load setup, a debounced redraw after drawing, and the mini-map visibility refresh.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapView;
import com.ellaza.mapdal.Auth;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NativeEnvParams;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.ExpandView3;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Commons;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;
import com.ellaza.meldeza.launcher.presenters.control.DatastoreController;
import com.ellaza.meldeza.launcher.presenters.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.widget.HotWordNav;
import com.ellaza.meldeza.launcher.views.widget.ToastView;

import java.io.IOException;
import java.util.List;

/**
 * 地图页面
 */
public class MapPage extends BasePage implements MyMapView.MapLoadListener, View.OnClickListener {
	/**
	 * Shared singleton, taken in initView and again after the map loads; every panel registered
	 * with it receives its notifyObservers broadcasts.
	 */
	private NaviManager mNaviManager;
	private View mView;
	private Context mContext;
	private TopView topView;
	private BottomView bottomView;
	private RightView rightView;
	private LeftView leftView;
	private LaneView laneView;
	private NearBySearchView nearBySearchView; // 搜索附近视图
	private SimMapView simMapView; // 小地图
	private NaviSetingView naviSetingView; // 巡航时更多的设置视图
	private MyMapView mMapView;
	private LeftDisplayBoard leftDisplayBoard; // 通过长按地图或者切换到突出显示的路线显示的左侧视图
	private RouteDetailView routeDetailView; // 路线明细界面
	private RouteSetingView routeSetingView; // 路线切换偏好设置
	private ProgressDailogView mapProgress; // 地图页面的自定义进度对话框
	private ToastView myToastView;
	private View mapBackground;// 地图背景图
	private RelativeLayout naviRootView;
	private NaviWebView naviWebView;
	private HotWordNav hotWordNav;

	/**
	 * Starts true and is set to false by outCallRemoveRoute just before an external request tears
	 * down a running route; other code reads and resets it through the accessors.
	 */
	private boolean isStopSimRecoveryUI = true;

	/**
	 * -1 means nothing is pending; otherwise it holds one of the outCallEvent* codes below, and is
	 * cleared back to -1 after doOutCallEvent replays it.
	 */
	private int outCallEvent = -1; // 待MapView初始完成处理的外部调起事件

	private final int outCallEventPlan = 1; // 待MapView初始完成处理的外部调起事件(一键导航)、（情景模式）、（wxGroupEvent群消息导航），对于这三种情况，在mapview没有完全初始完成之前只是进行了保存对象。这里面保存的是开始导航的对象
	private final int outCallEventPois = 2; // 我的行程 POI 数据, 数据存放在 poisFilterObj中
	private final int outCallEventSearch = 3; // 地图搜索，附近搜索，周边搜索等
	private final int outCallEventSetHome = 4; // 设置家
	private final int outCallEventSetCom = 5; // 设置公司
	private final int outCallEventSetFav = 6; // 常去地点
	private final int outCallEventWxGroupNavi = 7; // 微信群主发送的目的地
	private final int outCallEventEpidemic = 8; // 疫情信息

	/**
	 * Used only when the pending event is outCallEventPlan.
	 */
	private PoiFavorite outCallQuickNaviPoi; // 存储外部调起一键导航的Poi对象
	/**
	 * Payload for the deferred POI-list, search, epidemic and group-message events; myTripEvent
	 * also keeps it here when the map is already ready.
	 */
	private FilterObj poisFilterObj;

	/**
	 * 从地图页面后退时是否要返回我的行程页面或者光灯模式页面
	 */
	private boolean isNeedBackMyTripPage;
	/**
	 * After setBackParam runs, at most one of these two flags is true.
	 */
	private boolean isNeedBackLightNaviPage;

	/**
	 * 当前activity
	 */
	private MainActivity mBaseActivity;
	/**
	 * 当前activity接口
	 */
	private ActivityInterface aif;

	/**
	 * The context must be a MainActivity because of the cast; initView runs before the hot word
	 * navigator is fetched, and it also sets mNaviManager.
	 */
	public MapPage(Context context, View view, ActivityInterface activityInterface) {
		super(context, view, activityInterface);
		mView = view;
		mContext = context;
		mBaseActivity = (MainActivity) context;
		aif = activityInterface;
		initView(view);
		hotWordNav = mBaseActivity.getHotWordNav();
	}

	/**
	 * Builds the file name from day of month, hour, minute and second, e.g. day 5 at 14:03:09
	 * gives naviPath + "5d14h3m9.txt", then starts logcat writing there. naviPath is filled by
	 * initNivaEngine, so that should run first; an exec failure is only printed.
	 */
	public static void initLogs() {
		String path = Commons.naviPath;
		try {
			Time t = new Time();
			t.setToNow();
			String name = t.monthDay + "d" + t.hour + "h" + t.minute + "m" + t.second;
			String filename = path + name + ".txt";
			String cmd = "logcat -v long -f " + filename;
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isStopSimRecoveryUI() {
		return isStopSimRecoveryUI;
	}

	public void setIsStopSimRecoveryUI(boolean isStopSimRecoveryUI) {
		this.isStopSimRecoveryUI = isStopSimRecoveryUI;
	}

	/**
	 * 页面外部调起接口
	 */
	@Override
	public void setFilterObj(int flag, FilterObj obj) {
		// The first matching branch wins: the object's own flag (20009, 20008, 20006) is tested
		// before the page flag, then the tag type, action 12 with a key, flag 1 with type -100,
		// and finally home/company setting. A null obj only reaches the 102 branch, where
		// myTripEvent returns at once, or the 10002 branch.
		super.setFilterObj(flag, obj);
		if (obj != null && obj.getFlag() == 20009) {
			epidemicEvent(obj);
		} else if (obj != null && obj.getFlag() == 20008) {
			// 恢复界面
			onReceiveData(20008, 20008, null);
		} else if (obj != null && obj.getFlag() == 20006) {
			wxGroupEvent(obj);
		}
		// 我的行程
		else if (flag == 102) {
			myTripEvent(obj, "myTripEvent");
		} else if (flag == 10002) { // 第三方传过来的POI对象
			nearBySearch(obj);
		} else if (obj != null && obj.getTag() != null && obj.getTag() instanceof PoiFavorite) { // 外部调起一键导航
			// 20001 is this page's own position id, as returned by getMyViewPosition.
			if (flag == 20001) {
				mNaviManager.setFromMapRoutePlan(true); // 设置是否从地图页发起的算路
			}
			outCallPlan((PoiFavorite) obj.getTag());
		}
		// 外部调起开始搜索(搜索附近)
		else if (obj != null && obj.getKey() != null && obj.getAction() == 12) {
			nearBySearch(obj);
		} else if (flag == 1 && obj != null && obj.getType() == -100) {
			myTripEvent(obj, "lightNavi");
		} else if (obj != null) {
			setHomeCom(obj, "other");
		}
	}

	/**
	 * The web view is closed first. When deferred, the replay calls this method again, which then
	 * finds the map ready and goes on to doEpidemicEvent.
	 */
	private void epidemicEvent(FilterObj obj) {
		if (naviWebView != null && naviWebView.getVisibility() == View.VISIBLE) {
			naviWebView.back();
		}
		if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
			doEpidemicEvent(obj);
		} else {
			outCallEvent = outCallEventEpidemic;
			poisFilterObj = obj;
		}
	}

	private void doEpidemicEvent(FilterObj obj) {
		if (mNaviManager != null && mNaviManager.isRouteExist()) {
			outCallRemoveRoute();
		} else {
			mNaviManager.notifyObservers(MapStatus.cancleSet, null);
		}
		// An existing route (and any simulation) is removed before the data is broadcast;
		// otherwise observers get cancleSet. The view is then zoomed to level 9.
		mNaviManager.notifyObservers(MapStatus.epidemicData, obj.getTag());
		mNaviManager.getMapController().setZoomLevel(9f);
		SearchResult result = (SearchResult) obj.getTag();
		// This assumes the tag is a SearchResult whose first POI is a PoiObj. An empty POI list
		// draws no cursor line.
		if (!result.getPois().isEmpty()) {
			mNaviManager.drawCursorLine(((PoiObj) result.getPois().get(0)).getShowPoint());
		}
	}

	/**
	 * The old popup is dismissed before the new search is broadcast. If the map is not ready, even
	 * a null obj is parked; the replay checks it for null.
	 */
	private void nearBySearch(FilterObj obj) {
		if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
			if (nearBySearchView != null) {
				nearBySearchView.dismissPopwindow();
			}
			if (obj != null) {
				if (obj.getKey() != null) {
					mNaviManager.notifyObservers(MapStatus.outCallNearBySearch, obj.getKey());
				}
			}
		} else {
			outCallEvent = outCallEventSearch;
			poisFilterObj = obj;
		}
	}

	/**
	 * Any existing route is cleared before the tag is examined. A List tag shows the POI list, a
	 * PoiFavorite tag plans a route, and action 1 or 2 sets home or company. Action 3 opens
	 * favourites; any other action does nothing beyond the route removal.
	 */
	private void myTripEvent(FilterObj obj, String from) {
		if (obj == null) {
			return;
		}
		// 第一步首先清空路线，然后在判断
		if (mNaviManager != null && mNaviManager.isRouteExist()) {
			outCallRemoveRoute();
		}
		// 点击了地点列表
		if (obj.getTag() instanceof List) {
			if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
				mNaviManager.notifyObservers(MapStatus.checkPoiList, obj);
				poisFilterObj = obj;
			} else {
				outCallEvent = outCallEventPois;
				poisFilterObj = obj;
			}
		}
		// 点击了地点
		else if (obj.getTag() instanceof PoiFavorite) { // 外部调起一键导航
			outCallPlan((PoiFavorite) obj.getTag());
		}
		// 设置家或者公司
		else if (obj.getAction() == 1 || obj.getAction() == 2) { // 设置家||公司
			setHomeCom(obj, from);
		} else if (obj.getAction() == 3) { // 常去地点
			setBackParam(from); // 从我的行程跳转到地图页面后是否要跳转到我的行程页面
			if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
				mNaviManager.notifyObservers(MapStatus.setFav, from);
			} else {
				outCallEvent = outCallEventSetFav;
			}
		}
	}

	/**
	 * 设置从我的行程页面跳转到地图页面后，后退应该跳转到哪个页面
	 * 
	 * @param from
	 */
	private void setBackParam(String from) {
		// from must be non-null. "lightNavi" returns to the light navigation page and "other"
		// returns to neither page. Any other value, such as "myTripEvent", returns to the trip
		// page.
		if (from.equals("lightNavi")) { // 是从光灯模式跳转到地图页面的后退应该跳转到光灯模式
			isNeedBackLightNaviPage = true;
			isNeedBackMyTripPage = false;
		} else if (from.equals("other")) {
			isNeedBackLightNaviPage = false;
			isNeedBackMyTripPage = false;
		} else { // 否则从地图页面跳转到我的行程页面的后退应该跳转到我的行程页面
			isNeedBackMyTripPage = true;
			isNeedBackLightNaviPage = false;
		}
	}

	/**
	 * Actions other than 1 and 2 change nothing, not even the back flags. A deferred home or
	 * company request is later replayed with a null from value instead of the original one.
	 */
	private void setHomeCom(FilterObj obj, String from) {
		if (obj.getAction() == 1) { // 设置家
			setBackParam(from); // 从我的行程跳转到地图页面后是否要跳转到我的行程页面
			if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
				mNaviManager.notifyObservers(MapStatus.setHome, from);
			} else {
				outCallEvent = outCallEventSetHome;
			}
		} else if (obj.getAction() == 2) {
			setBackParam(from); // 从我的行程跳转到地图页面后是否要跳转到我的行程页面
			if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
				mNaviManager.notifyObservers(MapStatus.setCom, from);
			} else {
				outCallEvent = outCallEventSetCom;
			}
		}
	}

	public boolean isNeedBackMyTripPage() {
		return isNeedBackMyTripPage;
	}

	public void setNeedBackMyTripPage(boolean isNeedMyBackTripPage) {
		isNeedBackMyTripPage = isNeedMyBackTripPage;
	}

	public boolean isNeedBackLightNaviPage() {
		return isNeedBackLightNaviPage;
	}

	public void setNeedBackLightNaviPage(boolean isNeedBackLightNaviPage) {
		this.isNeedBackLightNaviPage = isNeedBackLightNaviPage;
	}

	/**
	 * Type 20007 whose first object is a PoiFavorite also starts route planning. Once the map is
	 * ready, wxGroupNavi is broadcast with the tag in every case.
	 */
	private void wxGroupEvent(FilterObj obj) {
		if (mNaviManager.isMapInitFinish()) {
			if (obj.getType() == 20007) {
				if (obj.getObjs() != null && obj.getObjs().size() > 0 && obj.getObjs().get(0) instanceof PoiFavorite) {
					outCallPlan((PoiFavorite) obj.getObjs().get(0));
				}
			}
			mNaviManager.notifyObservers(MapStatus.wxGroupNavi, obj.getTag());

		} else {
			poisFilterObj = obj;
			outCallEvent = outCallEventWxGroupNavi;
		}
	}

	/**
	 * The flag is lowered first, then any running simulation is ended before the route itself is
	 * removed.
	 */
	private void outCallRemoveRoute() {
		isStopSimRecoveryUI = false;
		if (mNaviManager.getmNaviSession().isInSimulation()) {
			mNaviManager.getmNaviSession().endSimulation();
		}
		mNaviManager.removeRoute();
	}

	/**
	 * Three cases: with an existing route, a valid destination replaces it; with a ready map and
	 * no route, it plans directly; before init, the POI is parked. Example: a route exists and the
	 * POI is 30 away, so isCanPlanRoute shows a toast and the old route stays.
	 */
	private void outCallPlan(PoiFavorite poi) {
		if ((mNaviManager != null && mNaviManager.isRouteExist())) {
			if (isCanPlanRoute(poi)) {
				outCallRemoveRoute();
				mNaviManager.starRoutPlan(poi);
			}
		} else if (mNaviManager != null && mNaviManager.isMapInitFinish()) {
			if (isCanPlanRoute(poi)) {
				mNaviManager.starRoutPlan(poi);
			}
		} else {
			outCallEvent = outCallEventPlan;
			outCallQuickNaviPoi = poi;
		}
	}

	private boolean isCanPlanRoute(PoiFavorite poi) {
		// 距离小于指定距离(50)，规划路线失败
		if (mNaviManager.getDistance(poi.pos, mNaviManager.getCarPoint()) < 50) {
			showMapPageToast(mContext.getResources().getString(R.string.navi_startEndFail));
			return false;
		}
		return true;
	}

	/**
	 * 初始化 MapPage 中的所有 view 创建类对象
	 */
	private void initView(View view) {
		mNaviManager = NaviManager.getNaviManager();
		this.mMapView = (MyMapView) view.findViewById(R.id.mapview);
		this.mMapView.setMapStatuChangeListener(this);
		// Each draw end cancels any queued message 2 and queues a new one 200 ms later. A burst of
		// frames therefore ends in one onNeedsDisplay after the last frame. The expand view is
		// rendered only when the mini-map is off and its rect has been set.
		mMapView.addOnDrawListener(new MapView.OnDrawListener() {

			@Override
			public void onDrawEnd() {
				mHandler.removeMessages(2);
				if (Configs.isOpenMIniMap == false && ExpandView3.shouldDisplay()) {
					if (mNaviManager.expandViewRect != null) {
						ExpandView3.render(mNaviManager.expandViewRect);
					}
				}
				MapRenderer.restoreStates();
				MapRenderer.resetBindings();
				MapRenderer.restoreStates();

				mHandler.sendEmptyMessageDelayed(2, 200);
			}

			@Override
			public void onDrawBegin() {
			}

		});

		// These hot word fields are declared further down and are used by startShowHotWordNav.
		hotwordRelay = (RelativeLayout) view.findViewById(R.id.hotword_relay);
		hotLaunchTxt = (ScaleTextView) view.findViewById(R.id.hot_launch_txt);

		bottomView = (BottomView) view.findViewById(R.id.bottomView);
		// Only panels added with addObserver receive NaviManager broadcasts; routeSetingView,
		// mapProgress, the toast and the web view are not registered.
		mNaviManager.addObserver(bottomView);

		rightView = (RightView) view.findViewById(R.id.rightView);
		mNaviManager.addObserver(rightView);

		leftView = (LeftView) view.findViewById(R.id.leftView);
		mNaviManager.addObserver(leftView);

		leftDisplayBoard = (LeftDisplayBoard) view.findViewById(R.id.leftDisplayBoard);
		mNaviManager.addObserver(leftDisplayBoard);

		routeDetailView = (RouteDetailView) view.findViewById(R.id.routeDetailView);
		mNaviManager.addObserver(routeDetailView);

		simMapView = (SimMapView) view.findViewById(R.id.smallmap);
		mNaviManager.addObserver(simMapView);

		naviSetingView = (NaviSetingView) view.findViewById(R.id.naviSetingView);
		mNaviManager.addObserver(naviSetingView);

		topView = (TopView) view.findViewById(R.id.topView);
		mNaviManager.addObserver(topView);

		nearBySearchView = (NearBySearchView) view.findViewById(R.id.nearBySearchView);
		mNaviManager.addObserver(nearBySearchView);

		mapProgress = (ProgressDailogView) view.findViewById(R.id.mapPage_progress_bar);
		myToastView = (ToastView) view.findViewById(R.id.myToastView);
		mapBackground = view.findViewById(R.id.mapBackground);
		// mView is the same view passed in, because the constructor assigns it before calling
		// initView.
		routeSetingView = (RouteSetingView) mView.findViewById(R.id.naviPreferenceSetingView);
		laneView = (LaneView) mView.findViewById(R.id.laneView);
		mNaviManager.addObserver(laneView);
		naviRootView = (RelativeLayout) mView.findViewById(R.id.naviRootView);
		naviWebView = (NaviWebView) mView.findViewById(R.id.naviWebView);
	}

	public NaviWebView getNaviWebView() {
		return naviWebView;
	}

	public void showMapPageToast(String str) {
		myToastView.showToast(str);
	}

	/**
	 * 初始化引擎
	 */
	public static void initNivaEngine(Context context) {
		// 实例化NativeEnvParams对象
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// These Commons values are read elsewhere: mHeight in setRouteRect and naviPath in
		// initLogs. This method must run before either is used.
		Commons.mWight = metrics.widthPixels;
		Commons.mHeight = metrics.heightPixels;
		Commons.densityDpi = metrics.densityDpi;
		Commons.naviPath = Environment.getExternalStorageDirectory().getPath() + "/mcarnavi/"; // 内置SD卡路径
		NativeEnvParams nativeEnvParams = new NativeEnvParams(Commons.naviPath, "mapbar_carnavi", Commons.densityDpi, "", null);
		nativeEnvParams.packetLoc = 0; // 0表示从SD卡加载 也就是说初始化路径这个参数也必须是SD卡的路径
		NativeEnv.setGLVersion(3);
		NativeEnv.init(context, nativeEnvParams);
		// 授权
		Auth auth = Auth.getInstance();
		auth.enable(7);
		// A failure in authorisation or license reload is only printed, so initialisation
		// continues to NaviManager and the datastore controller.
		try {
			auth.init("YOUR_MAPBAR_APP_ID", "");
			auth.reloadLicense("license.dat");
		} catch (Exception e) {
			e.printStackTrace();
		}

		NaviManager.getNaviManager().setMainActivity(context);

		DatastoreController.InstanceHolder.DATASTORECONTROLLER.start();
	}

	public boolean isLeftDisplayBoardVisiable() {
		return leftDisplayBoard.getVisibility() == View.VISIBLE;
	}

	public LeftDisplayBoard getLeftDisplayBoardView() {
		return leftDisplayBoard;
	}

	@Override
	public void onClick(View v) {
	}

	public NearBySearchView getNearBySearchView() {
		return nearBySearchView;
	}

	public BottomView getBottomView() {
		return bottomView;
	}

	public LeftView getLeftView() {
		return leftView;
	}

	public RightView getRightView() {
		return rightView;
	}

	public TopView getTopView() {
		return topView;
	}

	public RouteSetingView getRouteSetingView() {
		return routeSetingView;
	}

	public NaviSetingView getNaviSetingView() {
		return naviSetingView;
	}

	@Override
	public void OnMapLoadListener(MapStatus status) {
		// Only the loaded status is acted on; it posts message 0 so the setup runs on the
		// Handler's looper thread.
		switch (status) {
		case loaded:
			mHandler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Order matters here: NaviManager is initialised with the map view before the small
			// map, the route rect and any parked request use it. setRouteRect reads on-screen
			// positions, so it needs a laid-out view.
			case 0:
				leftDisplayBoard.checkGPSenable();
				mapBackground.setVisibility(View.GONE);
				mNaviManager = NaviManager.getNaviManager();
				mNaviManager.setMapPage(MapPage.this);
				mNaviManager.init(mContext, mMapView, aif);
				simMapView.loadNaviSmallMap(null);
				setRouteRect();

				if (outCallEvent > 0) {
					doOutCallEvent(outCallEvent);
					outCallEvent = -1;
				}
				leftView.showToastLayout();

				break;
			case 2:// 在 OnDrawEnd 执行 200ms 之后进入这里, 刷新绘制UI
				mNaviManager.getMapView().onNeedsDisplay();
				break;
			// The same visibility is also set immediately in onReceiveData; this message reapplies
			// it 500 ms later.
			case 3: { // 根据小地图开关设置导航根视图的显示与隐藏
				if (naviRootView != null) {
					naviRootView.setVisibility(Configs.isOpenMIniMap ? View.GONE : View.VISIBLE);
					naviRootView.requestLayout();
				}
			}
				break;

			default:
				break;
			}
		};
	};

	private int[] getLocationByView(View v) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		return loc;
	}

	/**
	 * Example: a TMC button at screen (1800, 200) with width 80 gives left 1800 and top 240.
	 * bottom is mHeight minus navi_route_rect_bottom, e.g. 1080 − 100 = 980. If a dimension lookup
	 * throws, right and bottom stay 0. The values are passed in the order right, top, left,
	 * bottom.
	 */
	private void setRouteRect() {
		int[] TMCLoc = getLocationByView(rightView.getTmcButton());
		int tmcSize = rightView.getTmcButton().getWidth();

		int tmcHalfSize = tmcSize / 2;
		int left = TMCLoc[0];

		int top = TMCLoc[1] + tmcHalfSize + 0;

		int right = 0;
		int bottom = 0;
		try {
			right = (int) mContext.getResources().getDimension(R.dimen.navi_route_rect_left);
			bottom = Commons.mHeight - (int) mContext.getResources().getDimension(R.dimen.navi_route_rect_bottom);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mNaviManager.setRouteRect(right, top, left, bottom); // 桌面左上角、右下角坐标
	}

	private boolean isNaviSetingViewVisiable() {
		return naviSetingView.getVisibility() == View.VISIBLE;
	}

	public RouteDetailView getRouteDetailView() {
		return routeDetailView;
	}

	public boolean isRouteDetailViewVisiable() {
		return this.routeDetailView.getVisibility() == View.VISIBLE;
	}

	public void setRouteDetailView(int visibility) {
		this.routeDetailView.setVisibility(visibility);
	}

	public ActivityInterface getAif() {
		return aif;
	}

	/**
	 * 启动页面
	 */
	public void showPage(int pageID) {
		showPage(pageID, null);
	}

	/**
	 * 启动页面
	 */
	public void showPage(int pageID, FilterObj filterObj) {
		// Moves from this page (20001) to pageID.
		aif.showPage(20001, pageID, filterObj);
	}

	/**
	 * 启动页面
	 */
	public void goMapPage(int currentPage) {
		goMapPage(currentPage, null);
	}

	/**
	 * 启动页面
	 */
	public void goMapPage(int currentPage, FilterObj filterObj) {
		// Moves from currentPage to this page (20001).
		aif.showPage(currentPage, 20001, filterObj);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (nearBySearchView != null) {
			nearBySearchView.dismissPopwindow();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void viewDidAppear(int currentPage) {
		mView.setVisibility(View.VISIBLE);
		mMapView.setVisibility(View.VISIBLE);
		mView.setKeepScreenOn(true);
		leftView.showToastLayout();
		onResume();
		super.viewDidAppear(currentPage);
		((MainActivity) mContext).sendMuChannelByViewPos(20001);
	}

	@Override
	public void viewWillAppear(int currentPage) {
		super.viewWillAppear(currentPage);
		
		StatisticsManager.getInstance().onEvent_ModuleOpen(
				mContext, "Navigation");
		((MainActivity) mContext).selectTab(2);
		// The permission request is made each time the page is about to appear.
		requestLocationPermission();
		// With an out-call route, the hot word bar shows only in the routed or selectRoute state,
		// using status 4. Without one, it shows with status 2 unless the top view is in
		// leftDisplayBoardChang.
		if (OutCallNaviManager.isRouteExist()) {
			if (topView.getCurrentStatus() == MapStatus.routed ||  topView.getCurrentStatus() == MapStatus.selectRoute) {
				startShowHotWordNav(true, 4, System.currentTimeMillis());
			} 
		} else if (topView.getCurrentStatus() != MapStatus.leftDisplayBoardChang) {
			startShowHotWordNav(true, 2, System.currentTimeMillis());
		} 
	}

	public void startShowHotWordNav(boolean isShow, int naviStatus, long time) {
		if (hotWordNav != null) {
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) hotwordRelay.getLayoutParams();
			// Status 2 uses a start margin of 30 pixels and any other status uses 120. Nothing
			// happens when the activity supplied no hot word navigator.
			if (naviStatus == 2) {
				layoutParams.setMarginStart(30);
			} else {
				layoutParams.setMarginStart(120);
			}
			hotwordRelay.setLayoutParams(layoutParams);
			hotWordNav.showHotNav(isShow, hotwordRelay, hotLaunchTxt, naviStatus, time);
		}
	}

	private RelativeLayout hotwordRelay;

	private ScaleTextView hotLaunchTxt;

	/**
	 * Request id 105 asks for fine location. Tips are shown only when a car is connected; when
	 * showTips is true without a car, nothing is shown or dismissed. A permanent denial opens
	 * dialog 103, whose OK opens the settings page.
	 */
	private void requestLocationPermission() {
		XPermissionManager xPermissionManager = XPermissionManager.getInstance((AppActivity) mContext);
		xPermissionManager.requestPermissions(105, new String[] { "android.permission.ACCESS_FINE_LOCATION" }, new XPermissionManager.OnPermissionListener() {

			@Override
			public void onShowTips(int requestPermissionId, boolean showTips) {
				if (showTips) {
					if (!Configs.isConnectCar) {
						return;
					}
					PermissionLimitViewManager.getInstance((AppActivity) mContext).showPermissonTips(requestPermissionId);
				} else {
					PermissionLimitViewManager.getInstance((AppActivity) mContext).dismissPermissionTips();
				}
			}

			@Override
			public void onPermissionGranted() {
			}

			@Override
			public void onPermissionDenied(String[] permission, boolean isNeverReminded, String permissionDes) {
				if (isNeverReminded) {
					PopDialogManager.getInstance(mContext).showPermissionDialog(103, permissionDes, new OnDialogListener() {

						@Override
						public void onOk() {
							XPermissionManager.getInstance((AppActivity) mContext).openSettingsPage();
						}

						@Override
						public void onCancel() {
						}
					});
				}
			}
		});
	}

	@Override
	public void viewDidDisappear(int currentPage) {
		super.viewDidDisappear(currentPage);
	}

	@Override
	public void viewWillDisappear(int currentPage) {
		super.viewWillDisappear(currentPage);
		// The bar is hidden with the same status that viewWillAppear would have used for it.
		if (OutCallNaviManager.isRouteExist()) {
			startShowHotWordNav(false, 4, 0l);
		} else {
			startShowHotWordNav(false, 2, 0l);
		}
		if (nearBySearchView != null) {
			nearBySearchView.dismissPopwindow();
		}

	}

	public View getView() {
		return mView;
	}

	public void showMapProgress(String des) {
		mapProgress.setVisibility(View.VISIBLE);
		mapProgress.setDes(des);
	}

	public void hideMapProgress() {
		mapProgress.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mapProgress.getVisibility() == View.VISIBLE) {
				hideMapProgress();
				if (mNaviManager.isPlanRouting()) {
					mNaviManager.canclePlanRouting();
				}
				return true;
			} else if (isNaviSetingViewVisiable()) {
				naviSetingView.onKeyDown();
				return true;
			} else if (routeSetingView.getVisibility() == View.VISIBLE) {
				routeSetingView.exitRouteSeting();
				return true;
			} else if (isLeftDisplayBoardVisiable() && leftDisplayBoard.onBackKey(keyCode, event)) {
				return true;
			} else if (mNaviManager.isRouteExist()) {
				leftView.onkeyDown();
			} else {
				topView.onKeyDown();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理等待 MapView 加载完毕
	 */
	private void doOutCallEvent(int outCallEvent) {
		// Home, company and favourite replays broadcast a null from value. The group-message case
		// reads poisFilterObj without a null check; it is non-null here because wxGroupEvent only
		// parks objects that setFilterObj had already checked.
		switch (outCallEvent) {
		case outCallEventPlan:
			// 算路
			if (outCallQuickNaviPoi != null && isCanPlanRoute(outCallQuickNaviPoi)) {
				mNaviManager.starRoutPlan(outCallQuickNaviPoi);
			}
			break;
		case outCallEventPois:
			// 我的行程
			mNaviManager.notifyObservers(MapStatus.checkPoiList, this.poisFilterObj);
			break;
		case outCallEventSearch:
			// 地图搜索
			if (poisFilterObj != null && poisFilterObj.getKey() != null) {
				mNaviManager.notifyObservers(MapStatus.outCallNearBySearch, this.poisFilterObj.getKey());
			}
			break;
		case outCallEventSetHome:
			// 设置家
			mNaviManager.notifyObservers(MapStatus.setHome, null);
			break;
		case outCallEventSetCom:
			// 设置公司
			mNaviManager.notifyObservers(MapStatus.setCom, null);
			break;
		case outCallEventSetFav:
			// 常去地点
			mNaviManager.notifyObservers(MapStatus.setFav, null);
			break;
		case outCallEventEpidemic:
			epidemicEvent(this.poisFilterObj);
			break;
		case outCallEventWxGroupNavi:
			// 微信群消息导航
			if (poisFilterObj.getType() == 20007) {
				if (poisFilterObj.getObjs() != null && poisFilterObj.getObjs().size() > 0 && poisFilterObj.getObjs().get(0) instanceof PoiFavorite) {
					outCallPlan((PoiFavorite) poisFilterObj.getObjs().get(0));
				}
			}
			mNaviManager.notifyObservers(MapStatus.wxGroupNavi, poisFilterObj.getTag());
			break;
		}

		this.outCallEvent = -1;
	}

	@Override
	public void onReceiveData(int flag, int type, Object obj) {
		super.onReceiveData(flag, type, obj);
		// Type 20008 restores the UI. The root visibility follows the mini-map switch now and
		// again 500 ms later, and the rest stops if the map is not initialised.
		if (type == 20008) {
			mHandler.sendEmptyMessageDelayed(3, 500);
			if (naviRootView != null) {
				naviRootView.setVisibility(Configs.isOpenMIniMap ? View.GONE : View.VISIBLE);
				naviRootView.requestLayout();
			}
			if (!mNaviManager.isMapInitFinish())
				return;
			mNaviManager.getMapView().onNeedsDisplay();
			// With the mini-map open, the expand view is closed once. An existing route is removed
			// only when neither simulated nor real navigation is running. With it closed, both the
			// small map and the car overlay get lockMap.
			if (Configs.isOpenMIniMap) {
				simMapView.updata(MapStatus.touchMap, null);
				mNaviManager.getMCarItemizedOverlay().updata(MapStatus.lockMap, null);
				ExpandView3.closeOnce();
				if (mNaviManager.isRouteExist()) {
					if (!mNaviManager.isSimNavi() && !mNaviManager.isRealNaving()) {
						if (mNaviManager.getmNaviSession().isInSimulation()) {
							mNaviManager.getmNaviSession().endSimulation();
						}
						mNaviManager.removeRoute();
					}
				}
			} else {
				simMapView.updata(MapStatus.lockMap, null);
				mNaviManager.getMCarItemizedOverlay().updata(MapStatus.lockMap, null);
			}
		}
	}

	@Override
	public boolean animationFlag() {
		return false;
	}

	@Override
	public boolean destoryFlag() {
		return false;
	}

	@Override
	public int getMyViewPosition() {
		return 20001;
	}
}
