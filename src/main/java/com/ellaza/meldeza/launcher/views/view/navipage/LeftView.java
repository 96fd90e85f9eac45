/*
 * Builds the left-hand overlay of the map page from an inflated layout and keeps its buttons in
 * step with map events. The navigation manager inherited from BaseView delivers each MapStatus to
 * updata, which records most of them in mapStatus and shows or hides the lock button, stop button,
 * speed panel, compass and side buttons. onClick reads that same mapStatus and the manager's lock
 * state to decide what a tap does. initView must run first, because the view fields it assigns are
 * used without null checks. getHotData turns remote config into the data-toast flag, which updata
 * then applies.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.navi.CameraData;
import com.ellaza.navi.CameraSystem;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Commons;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.navi.CompassAnimation;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchListener;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.MapObserver;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.WmAitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;
import com.ellaza.meldeza.launcher.views.view.topic.HotTopic;
import com.ellaza.meldeza.launcher.views.view.topic.HotTopicBean;
import com.ellaza.meldeza.launcher.views.view.topic.HotTopicCallBack;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.meldeza.android.welink.wechat.model.ContactInfo;

import java.util.List;

// LeftView在首页地图界面左侧
public class LeftView extends BaseView implements View.OnClickListener, MapObserver {
	// 显示内容所在父布局view
	private View mView;

	// 指南针view
	private ImageView mapCompass;
	// 指南针父布局
	private View mapCompassLayout;
	// 车标模式切换按钮
	private Button backCar;
	// 当前导航速度
	private TextView speed;
	// 当前导航速度单位
	private TextView speedU;
	// 退出导航按钮
	private View stopNavi;
	// 当前地图状态
	private MapStatus mapStatus;
	private ImageView mainSideRoad;
	/**
	 * Clicks are routed to this view's onClick; it is hidden when a deletRoute update arrives.
	 */
	private View mainSideRoadLayout;

	/**
	 * Shown when a wxGroupNavi update carries a Boolean and hidden when it carries null; a tap
	 * opens the sender dialog for cInfo.
	 */
	private ImageView wxGroupSound;
	private RelativeLayout speedLayout;

	// 当前设置的联系人对象
	private ContactInfo cInfo;
	/**
	 * Its rotation is set by heading updates, and it is cancelled when route details are being
	 * checked.
	 */
	private CompassAnimation mCompassAnimation;
	/**
	 * Shown or hidden by outCallNearBySearch updates; a tap hides it and broadcasts
	 * outCallNearBySearch with a null payload.
	 */
	private View clearNearbyLayout;

	private TextView mainSideRoadStr;

	/**
	 * A tap requests the epidemic data; dataToastClose hides this layout.
	 */
	private View dataToastLayout;
	private ImageView dataToastClose;
	private TextView toastContent;
	/**
	 * Set to true only by getHotData and never reset here; leftDisplayBoardChang updates act only
	 * while it is true.
	 */
	private boolean isShowDataToastLayout;

	private boolean isLocationManagerInited;
	private Context mContext;

	/**
	 * The constructors create no child views; initView builds them.
	 */
	public LeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftView(Context context) {
		super(context);
	}

	@Override
	public void initView(Context mcontext) {
		mContext = mcontext;
		// With a null parent, the root's XML layout parameters are not applied; addView below
		// attaches the inflated tree to this view.
		mView = LayoutInflater.from(mContext).inflate(R.layout.navi_mappage_left_layout, null);
		backCar = (Button) mView.findViewById(R.id.backCar);
		backCar.setOnClickListener(this);
		mapCompass = (ImageView) mView.findViewById(R.id.mapCompass);

		mapCompassLayout = mView.findViewById(R.id.mapCompassLayout);
		mapCompassLayout.setOnClickListener(this);

		speed = (TextView) mView.findViewById(R.id.speed);
		speedU = (TextView) mView.findViewById(R.id.speedU);
		stopNavi = mView.findViewById(R.id.closeNavi);
		stopNavi.setOnClickListener(this);

		wxGroupSound = (ImageView) mView.findViewById(R.id.wxGroupSound);
		wxGroupSound.setOnClickListener(this);
		speedLayout = (RelativeLayout) mView.findViewById(R.id.speedLayout);
		mainSideRoad = (ImageView) mView.findViewById(R.id.mainSideRoad);
		mainSideRoadLayout = mView.findViewById(R.id.mainSideRoadLayout);
		mainSideRoadLayout.setOnClickListener(this);

		clearNearbyLayout = mView.findViewById(R.id.nearBySearchLayout);
		clearNearbyLayout.setOnClickListener(this);

		mainSideRoadStr = (TextView) mView.findViewById(R.id.mainSideRoadStr);

		addView(mView);
		mCompassAnimation = new CompassAnimation();

		dataToastLayout = mView.findViewById(R.id.dataToastLayout);
		dataToastLayout.setOnClickListener(this);
		dataToastClose = (ImageView) mView.findViewById(R.id.dataToastClose);
		toastContent = (TextView) mView.findViewById(R.id.toastContent);
		dataToastClose.setOnClickListener(this);

	}

	/**
	 * 获取车标模式切换按钮
	 */
	public View getLockButton() {
		return backCar;
	}

	/**
	 * 打开消息
	 */
	public void openMsg() {
		// Reuses the click path, so the double-click guard and the car-connection check apply here
		// too.
		onClick(wxGroupSound);
	}

	@Override
	public void onClick(View v) {
		// Every tap is ignored until the manager reports that map initialisation has finished.
		if (!mNaviManager.isMapInitFinish())
			return;
		switch (v.getId()) {
		case R.id.backCar:
			// While the display board shows the epidemic view, this button unlocks the map
			// instead.
			if (mNaviManager.getmapPage().getLeftDisplayBoardView().isEpidemicView()) {
				mNaviManager.LockMap(false);
				return;
			}
			// With a planned route (routed or stopSimNavi) a tap only locks. Otherwise the first
			// tap locks and zooms in when far out: zoom 5 becomes 13, while zoom 10 is kept. A tap
			// on an already locked map toggles the mode through changeMapType.
			if (mapStatus == MapStatus.routed || mapStatus == MapStatus.stopSimNavi) {
				mNaviManager.LockMap(true);
			} else {
				if (!mNaviManager.isLockMap()) {
					mNaviManager.LockMap(true);
					if (mNaviManager.getMapController().getZoomLevel() < 8) {
						mNaviManager.getMapController().zoomTo(13);
					}
				} else {
					changeMapType();
				}
			}
			break;
		case R.id.closeNavi: {
			// 停止模拟导航
			if (mNaviManager.getmNaviSession().isInSimulation()) {
				mNaviManager.getmNaviSession().endSimulation();
			} else { // 退出导航
				exitNaviDialog();
			}
			break;
		}
		case R.id.nearBySearchLayout:
			clearNearbyLayout.setVisibility(View.GONE);
			// A null payload is the case that this class's own outCallNearBySearch branch treats
			// as hide.
			mNaviManager.notifyObservers(MapStatus.outCallNearBySearch, null);
			break;
		case R.id.mapCompassLayout:
			// Tapping the compass while navigating with a locked map toggles the mode; in every
			// other case it resets the type to 0.
			if ((mNaviManager.isRealNaving() || mNaviManager.isSimNavi()) && mNaviManager.isLockMap()) {
				changeMapType();
			} else {
				mNaviManager.getMCarItemizedOverlay().setNaviType(0);
				setNaviModeButton(0);
			}
			break;
		case R.id.wxGroupSound:
			if (CommonUtil.isFastDoubleClick()) {
				return;
			}
			if (Configs.isConnectCar) {
				// The cast requires the hosting context to be MainActivity. When a car is
				// connected, sending works only while CarLife is in the foreground; otherwise an
				// alert is shown.
				MainActivity context = (MainActivity) getContext();
				if (!AppUtils.isCarLifeForeground()) {
					context.showAlert(context.getResources().getString(R.string.message_send_unavailable));
					return;
				}
			}
			WmAitalkManager.getInstance(getContext()).onCloseWX();
			// cInfo may still be null here if no contact has been set.
			SenderDialog.getInstance(getContext()).showFullScreenWithPremission(cInfo);
			break;
		case R.id.dataToastClose:
			dataToastLayout.setVisibility(View.GONE);
			break;
		case R.id.dataToastLayout:
			// The network is checked before any request is made.
			if (!Utils.checkNetState(getContext())) {
				mNaviManager.getmapPage()
						.showMapPageToast(mContext.getResources().getString(R.string.network_error2));
				return;
			}
			// The layout stays disabled until the callback enables it again, so repeated taps
			// cannot start overlapping requests.
			dataToastLayout.setEnabled(false);
			OutCallNaviManager.requestEpidemicData(mContext, false, new ISearchListener() {
				@Override
				public void onSearchResponseSuccess(Object object, SearchParamBean bean, int error) {
					dataToastLayout.setEnabled(true);
					// On success (0) the result is broadcast, the zoom is set to 9 and a cursor
					// line is drawn to the first POI. -2 and -4 show different toasts, and any
					// other code shows nothing.
					if (error == 0) {
						SearchResult searchResult = (SearchResult) object;
						mNaviManager.notifyObservers(MapStatus.epidemicData, searchResult);
						mNaviManager.getMapController().setZoomLevel(9);
						mNaviManager.drawCursorLine(((PoiObj) searchResult.getPois().get(0)).getShowPoint());
					} else if (error == -2) {
						mNaviManager.getmapPage()
								.showMapPageToast(mContext.getResources().getString(R.string.network_error3));
					} else if (error == -4) {
						mNaviManager.getmapPage()
								.showMapPageToast(mContext.getResources().getString(R.string.topic_no_data));
					}
				}
			});
			break;
		}

	}

	/**
	 * true switches both speed texts and the panel background to their speed-limit variants; false
	 * restores the normal ones.
	 */
	private void setSpeedStyle(boolean isLimit) {
		if (isLimit) {
			speed.setTextColor(0xffff003c);
			speedU.setTextColor(0xffff003c);
			speedLayout.setBackgroundResource(R.drawable.nav_ic_speed_limit_g);
		} else {
			speed.setTextColor(0xff075dff);
			speedU.setTextColor(0xff075dff);
			speedLayout.setBackgroundResource(R.drawable.nav_ic_speed_limit);
		}

	}

	@Override
	public void updata(MapStatus status, Object object) {
		switch (status) {
		// Entering navigation resets the speed to "0" in the normal style.
		case startNavi:
		case startSimNavi:
			mapStatus = status;
			stopNavi.setVisibility(View.GONE);
			speedLayout.setVisibility(View.VISIBLE);
			backCar.setVisibility(View.GONE);
			speed.setText("0");
			setSpeedStyle(false);
			mapCompassLayout.setVisibility(View.VISIBLE);
			addListener();
			break;
		case stopSimNavi:
			mapStatus = status;
			stopNavi.setVisibility(View.GONE);
			speedLayout.setVisibility(View.GONE);
			backCar.setVisibility(View.VISIBLE);
			// Camera markers from the simulation are removed along with the speed panel.
			mNaviManager.getElectronicEyeOverlay().clear();
			break;
		case checkRouteDetail:
			mapStatus = status;
			mCompassAnimation.cancel();
			mapCompassLayout.setVisibility(View.GONE);
			backCar.setVisibility(View.GONE);
			break;
		case routed:
			mapStatus = status;
			backCar.setVisibility(View.VISIBLE);
			stopNavi.setVisibility(View.GONE);
			break;
		case exitCheckRoute:
			mapCompassLayout.setVisibility(View.VISIBLE);
			backCar.setVisibility(View.VISIBLE);
			break;
		case lockMap:
			// When a route exists in the routed or stopSimNavi state, only the lock icon is
			// swapped, and the compass and mode refresh are skipped.
			if (mNaviManager.isRouteExist()) {
				if (mapStatus == MapStatus.stopSimNavi || mapStatus == MapStatus.routed) {
					backCar.setBackgroundResource(R.drawable.navi_lockmap_style);
					return;
				}
				stopNavi.setVisibility(View.GONE);
			}
			setNaviModeButton(mNaviManager.getMCarItemizedOverlay().getNaviType());
			setMapCompassLayout();
			break;
		case touchMap:
			// This mirrors lockMap: in the planning states only the unlock icon is set. During
			// navigation the stop button appears, and type 4 falls through to the default branch
			// of setNaviModeButton.
			if (mNaviManager.isRouteExist()) {
				if (mapStatus == MapStatus.routed || mapStatus == MapStatus.stopSimNavi
						|| mapStatus == MapStatus.checkRouteDetail) {
					backCar.setBackgroundResource(R.drawable.navi_unlockmap_style);
					return;
				}
				stopNavi.setVisibility(View.VISIBLE);
			}
			setNaviModeButton(4);
			setMapCompassLayout();
			break;
		case firstLocation:
			setNaviModeButton(mNaviManager.getMCarItemizedOverlay().getNaviType());
			break;
		case checkPoiList:
			mapStatus = status;
			backCar.setVisibility(View.GONE);
			break;
		case checkPrePoi:
			if (mNaviManager.isRouteExist()) {
				backCar.setVisibility(View.GONE);
			}
			break;
		case cancleSet:
			mapStatus = status;
			backCar.setVisibility(View.VISIBLE);
			break;
		case skimRoute:
			mapStatus = status;
			stopNavi.setVisibility(View.VISIBLE);
			break;
		case onPoiClicked:
			// Ignored while route details or the POI list are open, so those states are not
			// overwritten.
			if (mapStatus == MapStatus.checkRouteDetail || mapStatus == MapStatus.checkPoiList) {
				return;
			}
			mapStatus = status;
			stopNavi.setVisibility(View.GONE);
			setNaviModeButton(4);
			break;
		case onLongPressDown:
			if (mapStatus == MapStatus.checkRouteDetail || mapStatus == MapStatus.checkPoiList) {
				return;
			}
			mapStatus = status;
			stopNavi.setVisibility(View.GONE);
			setNaviModeButton(4);
			break;
		case deletRoute:
			mapStatus = status;
			stopNavi.setVisibility(View.GONE);
			speedLayout.setVisibility(View.GONE);
			backCar.setVisibility(View.VISIBLE);
			backCar.setBackgroundResource(R.drawable.navi_lockmap_style);
			mNaviManager.getElectronicEyeOverlay().clear();
			mainSideRoadLayout.setVisibility(View.GONE);
			break;
		case heading:
			setMapCompassLayout();
			updateCompass((Float) object);
			break;
		case naviDataChange:
			NaviSessionData myNaviSessionData = (NaviSessionData) object;
			// Speed, camera markers and sendNaviData are updated only while the speed panel is
			// visible.
			if (speedLayout.getVisibility() == View.VISIBLE) {
				CameraData[] cameraData = CameraSystem.getCameras();
				// The session speed is scaled by 3.6 and truncated, e.g. 16.7 becomes 60.
				int moveSpeed = (int) (myNaviSessionData.speed * 3.6);
				speed.setText(moveSpeed + "");
				if (null != cameraData && cameraData.length > 0) {
					mNaviManager.getElectronicEyeOverlay().show(cameraData);
					// Only the first camera's limit is compared, and a limit of 0 or less means no
					// limit: with limit 50, speed 60 gives the limit style and speed 50 does not.
					if (cameraData[0].speedLimit <= 0 || moveSpeed <= cameraData[0].speedLimit) {
						setSpeedStyle(false);
					} else {
						setSpeedStyle(true);
					}
				} else {
					mNaviManager.getElectronicEyeOverlay().clear();
					setSpeedStyle(false);
				}
				OutCallNaviManager.sendNaviData(getContext(), myNaviSessionData, cameraData);
			}
			break;
		case wxGroupNavi:
			// null hides the icon and clears the contact. A ContactInfo only stores the contact. A
			// Boolean of either value shows the icon.
			if (object == null) {
				wxGroupSound.setVisibility(View.GONE);
				cInfo = null;
			} else if (object instanceof ContactInfo) {
				cInfo = (ContactInfo) object;
			} else if (object instanceof Boolean) {
				wxGroupSound.setVisibility(View.VISIBLE);
			}
			break;
		case leftDisplayBoardChang:
			// The toast shows only when config enabled it and the left display board is hidden.
			if (isShowDataToastLayout && mNaviManager.isMapInitFinish()) {
				dataToastLayout
						.setVisibility(mNaviManager.getmapPage().isLeftDisplayBoardVisiable() ? View.GONE : View.VISIBLE);
			}
			break;
		case outCallNearBySearch: // 用来显示清除附近的搜索按钮
			// Only Boolean true shows the button; null, false or any other type hides it.
			if (object != null) {
				if (object instanceof Boolean) {
					boolean isVisable = (Boolean) object;
					if (isVisable) {
						clearNearbyLayout.setVisibility(View.VISIBLE);
					} else {
						clearNearbyLayout.setVisibility(View.GONE);
					}
				} else {
					clearNearbyLayout.setVisibility(View.GONE);
				}
			} else {
				clearNearbyLayout.setVisibility(View.GONE);
			}
			break;
		case mapModeChang:
			// Refreshes only while the map is locked.
			if (mNaviManager.isLockMap()) {
				setNaviModeButton(mNaviManager.getMCarItemizedOverlay().getNaviType());
				setMapCompassLayout();
			}
			break;
		case clossEpidemic:
			if (mNaviManager.isRouteExist()) {
				backCar.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	public void showToastLayout() {
		getHotData();
	}

	private void setMapCompassLayout() {
		// && binds tighter than ||, so the compass shows when the heading is non-zero or during
		// navigation with a locked map. While navigating unlocked with a type other than 0, the
		// current visibility is kept. Otherwise it is hidden.
		if ((mNaviManager.getMapController().getHeading() != 0.0f)
				|| (mNaviManager.isSimNavi() || mNaviManager.isRealNaving()) && mNaviManager.isLockMap()) {
			mapCompassLayout.setVisibility(View.VISIBLE);
		} else if ((mNaviManager.isSimNavi() || mNaviManager.isRealNaving())
				&& mNaviManager.getMCarItemizedOverlay().getNaviType() != 0 && !mNaviManager.isLockMap()) {
			return;
		} else {
			mapCompassLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 当联系人信息更新时<br>
	 * 更新当前左侧发送消息的联系人信息
	 */
	public void updataContactInfo(ContactInfo cInfo) {
		this.cInfo = cInfo;
	}

	public void changeMapType() {
		// Toggles the type between 0 and 2; other types, such as 1 or 4, are left unchanged.
		switch (mNaviManager.getMCarItemizedOverlay().getNaviType()) {
		case 0:
			mNaviManager.getMCarItemizedOverlay().setNaviType(2);
			setNaviModeButton(2);
			break;
		case 2:
			mNaviManager.getMCarItemizedOverlay().setNaviType(0);
			setNaviModeButton(0);
			break;
		}
	}

	private void setNaviModeButton(int type) {
		// An unlocked map always gets the unlock icon whatever the type. When locked, 1 and 2 have
		// their own icons, and 0, 4 and anything else get the lock icon.
		if (mNaviManager.isLockMap()) {
			switch (type) {
			case 1:
				backCar.setBackgroundResource(R.drawable.navi_headup_2d_style);
				break;
			case 2:
				backCar.setBackgroundResource(R.drawable.navi_headup_3d_style);
				break;
			default:
				backCar.setBackgroundResource(R.drawable.navi_lockmap_style);
				break;
			}
		} else {
			backCar.setBackgroundResource(R.drawable.navi_unlockmap_style);
		}
	}

	private void updateCompass(float heading) {
		// A negative heading keeps the previous rotation, but the animation is still restarted.
		if (heading >= 0) {
			mCompassAnimation.setRotationDegree(heading);
		}
		mapCompass.startAnimation(mCompassAnimation);
	}

	/**
	 * 弹出退出导航对话框
	 */
	private void exitNaviDialog() {
		// OK removes the route and cancel does nothing; the listener is registered before dialog
		// id 29 is queued.
		PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(new OnDialogListener() {

			@Override
			public void onOk() {
				mNaviManager.removeRoute();
			}

			@Override
			public void onCancel() {
			}
		}, null);
		PopDialogManager.getInstance(getContext()).addDialogID(29);
	}

	public void onkeyDown() {
		// Goes through the stopNavi click, so it ends a simulation or asks to exit, but only after
		// the map has initialised.
		onClick(stopNavi);
	}

	private void getHotData() {
		HotTopic.getInstance().requestIconData(new HotTopicCallBack() {
			@Override
			public void onConfig(List<HotTopicBean.DataBean.ConfigBean> configBeans) {
				// A mark with status "1" switches its flag on; any other status leaves the flags
				// unchanged. map_poi_Operate also sets the toast title and re-runs the visibility
				// check through updata.
				for (HotTopicBean.DataBean.ConfigBean bean : configBeans) {
					if ("map_poi_Operate".equals(bean.getMark())) {
						String state = bean.getStatus();
						if ("1".equals(state)) {
							isShowDataToastLayout = true;
							toastContent.setText(bean.getTitle());
							updata(MapStatus.leftDisplayBoardChang, null);
						}
						continue;
					}
					if ("map_poi_ncov_end_search".equals(bean.getMark())) {
						String state = bean.getStatus();
						if ("1".equals(state)) {
							Commons.isDestHostSearch = true;
						}
					}
				}
			}

			@Override
			public void onState(int state) {

			}
		});
	}

	private void addListener() {
	}

}
