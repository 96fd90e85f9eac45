/*
 * Shows the map page's right-hand controls and keeps them in step with map status updates: zoom
 * buttons and scale text, the traffic toggle, route delete and skim buttons, a highway guide
 * board, and a group location-sharing session. The map status observer `updata` is the main entry
 * point; each status sets which controls are visible and records the status where later statuses
 * need to check it. Button clicks go through `onClick`, which does nothing until the map has
 * finished initialising. Group sharing starts from a `wxGroupNavi` status, and its progress comes
 * back through the `IGroupShareListener` callbacks. Delayed work runs through two handlers: one
 * for a debounced scale update, a start timeout and speaker icon changes, and one for the
 * auto-collapse countdown.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.navi.HighwayGuide;
import com.ellaza.navi.HighwayGuideItem;
import com.ellaza.navi.RouteCollection;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.navi.RouteUtil;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.RouteBean;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.manager.PlatformManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;
import com.ellaza.meldeza.launcher.views.view.navipage.overlay.WXGroupOverLay2;
import com.meldeza.android.welink.wechat.api.OnWechatImageListener;
import com.meldeza.android.welink.wechat.api.WechatManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.LocInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.welink.message.views.interfaces.IGroupShareListener;

import java.util.ArrayList;
import java.util.List;

public class RightView extends BaseView implements View.OnClickListener,
		AdapterView.OnItemClickListener, IGroupShareListener {

	/**
	 * Scale-bar distances in metres, indexed by the rounded zoom level, from 1,000,000 m at level
	 * 0 down to 10 m at level 16.
	 */
	private int[] MSCALES = new int[] { 1000000, 500000, 200000, 100000, 50000,
			30000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25, 10 };
	private ImageView groupIcon, expandAndCloseHighSpeed;
	private Button zoomin, zoomout, deleteRoute, tmc, skim_route;
	private TextView zoomText;
	private ListView highSpeedBoard;
	private ImageView showAndCloseHighSpeed;

	private LinearLayout highSpeedBoardLayout;
	private MapStatus mapStatus;

	private ContactInfo mContactInfo;
	private WXGroupOverLay2 mWXGroupOverLay;
	private boolean isCloseHighSpeed, isGroupNaviCanWork;
	private MyAdapter myAdapter;

	private View mView;

	private Handler autoCloseHighSpeedhandler = new Handler();
	private GroupNaviExpandView mGroupNaviExpandView;
	/**
	 * Countdown in one-second ticks for collapsing the highway board; it is reset to 11 whenever
	 * the countdown restarts or the board collapses.
	 */
	private int recLen = 11;
	/**
	 * The first run happens right away and lowers recLen to 10, and each later run is one second
	 * after the previous one. Tracing it: the runs at 0 s through 9 s count down from 10 to 1, and
	 * the run at 10 s reaches 0 and collapses the board, so it closes about ten seconds after the
	 * last interaction.
	 */
	private Runnable autoCloseHighSpeedTimer = new Runnable() {
		public void run() {
			recLen--;
			if (recLen < 1) {
				myAdapter.closeGuideItem();
				recLen = 11;
			} else {
				autoCloseHighSpeedhandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Message 0 is the debounced scale refresh, message 1 is the 30-second group start timeout,
	 * and message 2 carries a MemberBean whose speaker state is changed three seconds after a
	 * broadcast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setZoomText();
				break;
			case 1:
				onFailed();
				break;
			case 2:
				if (mWXGroupOverLay != null) {
					LogManager.e("tts", "3s后删除免打扰icon");
					mWXGroupOverLay.updataSpeeker(
							(MemberBean) msg.obj, 1, true);
				}
				break;
			}
		}
	};

	public RightView(Context context) {
		super(context);
	}

	public RightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		// The layout is inflated without a parent and then attached with addView at the end of
		// this method.
		mView = LayoutInflater.from(context).inflate(
				R.layout.navi_mappage_right_layout, null);
		zoomin = (Button) mView.findViewById(R.id.zoomin);
		zoomin.setOnClickListener(this);
		zoomout = (Button) mView.findViewById(R.id.zoomout);
		zoomout.setOnClickListener(this);
		tmc = (Button) mView.findViewById(R.id.btn_tmc);
		tmc.setOnClickListener(this);
		zoomText = (TextView) mView.findViewById(R.id.scale);
		deleteRoute = (Button) mView.findViewById(R.id.btn_deleteRoute);
		deleteRoute.setOnClickListener(this);
		showAndCloseHighSpeed = (ImageView) mView
				.findViewById(R.id.showAndCloseHighSpeed);

		groupIcon = (ImageView) mView.findViewById(R.id.groupIcon);
		groupIcon.setOnClickListener(this);
		mGroupNaviExpandView = (GroupNaviExpandView) mView
				.findViewById(R.id.groupNaviExpand);

		showAndCloseHighSpeed.setOnClickListener(this);
		skim_route = (Button) mView.findViewById(R.id.skim_route);
		skim_route.setOnClickListener(this);
		expandAndCloseHighSpeed = (ImageView) mView
				.findViewById(R.id.expandAndClose);
		highSpeedBoard = (ListView) mView.findViewById(R.id.highSpeedBoard);
		// Any change of scroll state on the board restarts the auto-collapse countdown, so the
		// board stays open while the user scrolls.
		highSpeedBoard.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				reAutoCloseHighSpeedTime();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		myAdapter = new MyAdapter();
		highSpeedBoard.setAdapter(myAdapter);
		highSpeedBoard.setOnItemClickListener(this);
		highSpeedBoardLayout = (LinearLayout) mView
				.findViewById(R.id.highSpeedBoardLayout);
		// This listener returns true, so it consumes touches on the board area, and it restarts
		// the countdown on each one.
		highSpeedBoardLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				reAutoCloseHighSpeedTime();
				return true;
			}
		});
		addView(mView);
	}

	public View getTmcButton() {
		return tmc;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Refreshes the traffic button each time the view is attached, so its look matches the
		// stored setting.
		setTmcButton();

	}

	private void setTmcButton() {
		if (UserMsg.getEnableTmc()) {
			tmc.setBackgroundResource(R.drawable.navi_tmc_open_style);

		} else {
			tmc.setBackgroundResource(R.drawable.navi_tmc_close_style);
		}
	}

	/**
	 * Goes through onClick so that programmatic zooming is also ignored until the map has
	 * initialised.
	 */
	public void zoomOut() {
		onClick(zoomout);
	}

	public void zoomIn() {
		onClick(zoomin);
	}

	@Override
	public void onClick(View v) {
		// Before the map has finished initialising, every button is ignored, and so are the public
		// methods that call onClick.
		if (!mNaviManager.isMapInitFinish())
			return;
		switch (v.getId()) {
		case R.id.groupIcon:
			groupIcon.setVisibility(View.GONE);
			mGroupNaviExpandView.expand();
			break;
		case R.id.zoomin:
			// Observers are notified before the zoom is applied, so they can tell a button zoom
			// apart from a gesture.
			mNaviManager.notifyObservers(MapStatus.zoomChangByButton, null);
			mNaviManager.getMapController().zoomIn();
			break;
		case R.id.zoomout:
			mNaviManager.notifyObservers(MapStatus.zoomChangByButton, null);
			mNaviManager.getMapController().zoomOut();
			break;
		case R.id.skim_route:
			mNaviManager.skimRoute(true);
			break;
		case R.id.showAndCloseHighSpeed:
			// On this toggle, "selected" means the board is hidden. isCloseHighSpeed records that
			// the user closed it, which naviDataChange reads later.
			v.setSelected(!v.isSelected());
			highSpeedBoard.setVisibility(v.isSelected() ? View.GONE
					: View.VISIBLE);
			isCloseHighSpeed = v.isSelected();
			setExpandAndCloseHighSpeedBt();
			break;
		case R.id.btn_deleteRoute:
			mNaviManager.removeRoute();
			RouteUtil.clearRouteOverLay();
			mNaviManager.getActivityInterface().popCurrentPage();
			break;
		case R.id.btn_tmc:
			// A network check is made only when turning traffic on. If there is no connection, a
			// toast is shown and nothing changes; turning traffic off is never blocked.
			if (!UserMsg.getEnableTmc()) {
				if (!Utils.checkNetState(getContext())) {
					String tip = getContext().getResources().getString(
							R.string.navi_requestTMCFail);
					mNaviManager.getmapPage().showMapPageToast(tip);
					return;
				}
			}
			mNaviManager.getMapController().openAndCloseTmc();
			// The button's background is read again from the stored setting after the toggle.
			setTmcButton();
			mNaviManager.notifyObservers(MapStatus.mapModeChang, null);
			break;
		}
	}
	
	/**
	 * Only clicks when the current state differs, so calling this repeatedly does not toggle
	 * traffic back and forth; closeTmc works the same way.
	 */
	public void openTmc(){
		if (!UserMsg.getEnableTmc()) {
			onClick(tmc);
		}
	}
	
	public void closeTmc(){
		if (UserMsg.getEnableTmc()) {
			onClick(tmc);
		}
	}

	/**
	 * Cancels any pending tick and resets recLen, then posts the timer at once, so the countdown
	 * starts again from the full value.
	 */
	private void reAutoCloseHighSpeedTime() {
		removeCloseHighSpeedTime();
		autoCloseHighSpeedhandler.post(autoCloseHighSpeedTimer);
	}

	private void removeCloseHighSpeedTime() {
		autoCloseHighSpeedhandler.removeCallbacks(autoCloseHighSpeedTimer);
		recLen = 11;
	}

	@Override
	public void updata(MapStatus mapstatus, Object arg) {
		switch (mapstatus) {
		case startNavi:
		case startSimNavi:
			// Only some statuses are stored in mapStatus. lockMap and touchMap later check it to
			// decide whether to leave the current layout alone.
			mapStatus = mapstatus;
			deleteRoute.setVisibility(View.GONE);
			zoomin.setVisibility(View.GONE);
			zoomout.setVisibility(View.GONE);
			zoomText.setVisibility(View.GONE);
			tmc.setVisibility(View.VISIBLE);
			skim_route.setVisibility(View.GONE);
			break;
		case stopSimNavi:
			mapStatus = mapstatus;
			highSpeedBoardLayout.setVisibility(View.GONE);
			expandAndCloseHighSpeed.setVisibility(View.GONE);
			myAdapter.setNullData();
			skim_route.setVisibility(View.GONE);
			deleteRoute.setVisibility(View.VISIBLE);
			zoomin.setVisibility(View.VISIBLE);
			zoomout.setVisibility(View.VISIBLE);
			zoomText.setVisibility(View.VISIBLE);
			tmc.setVisibility(View.VISIBLE);
			break;
		case skimRoute:
			mapStatus = mapstatus;
			deleteRoute.setVisibility(View.GONE);
			highSpeedBoardLayout.setVisibility(View.GONE);
			expandAndCloseHighSpeed.setVisibility(View.GONE);
			zoomin.setVisibility(View.VISIBLE);
			zoomout.setVisibility(View.VISIBLE);
			zoomText.setVisibility(View.VISIBLE);
			tmc.setVisibility(View.VISIBLE);
			skim_route.setVisibility(View.VISIBLE);
			skim_route.setEnabled(false);
			if (isGroupNaviCanWork) {
				groupIcon.setVisibility(View.VISIBLE);
			}
			break;
		case routed:
			mapStatus = mapstatus;
			deleteRoute.setVisibility(View.VISIBLE);
			zoomin.setVisibility(View.VISIBLE);
			zoomout.setVisibility(View.VISIBLE);
			zoomText.setVisibility(View.VISIBLE);
			tmc.setVisibility(View.VISIBLE);
			skim_route.setVisibility(View.GONE);

			// Rebuilds the shared route list from the result, taking the first num entries of
			// routes. It then draws the routes, shows all of them with index 0, widens the
			// bounding box to include group member positions and applies the overview.
			if (arg != null && arg instanceof RouteCollection) {
				mNaviManager.getRoutes().clear();
				RouteCollection routeCollection = (RouteCollection) arg;
				for (int i = 0; i < routeCollection.num; i++) {
					RouteBean routeBean = new RouteBean();
					routeBean.routeBase = routeCollection.routes[i];
					mNaviManager.getRoutes().add(routeBean);
				}
				mNaviManager.drawRouteLine();
				RouteUtil.showAllRoute(0);
				setWxGroupRect(mLocList);
				mNaviManager.skimRoute(false);
			}
			break;

		case deletRoute:
			mapStatus = mapstatus;
			deleteRoute.setVisibility(View.GONE);
			highSpeedBoardLayout.setVisibility(View.GONE);
			expandAndCloseHighSpeed.setVisibility(View.GONE);
			zoomin.setVisibility(View.VISIBLE);
			zoomout.setVisibility(View.VISIBLE);
			zoomText.setVisibility(View.VISIBLE);
			tmc.setVisibility(View.VISIBLE);
			skim_route.setVisibility(View.GONE);
			if (isGroupNaviCanWork) {
				groupIcon.setVisibility(View.VISIBLE);
			}
			break;
		// When a route exists and the map locks, the controls are hidden unless the page is
		// showing a finished simulation or a fresh route result. With no route, zoom and traffic
		// come back unless a selection or detail page is open.
		case lockMap:
			if (mNaviManager.isRouteExist()) {
				if (mapStatus == MapStatus.stopSimNavi
						|| mapStatus == MapStatus.routed) {
					break;
				}
				if (isGroupNaviCanWork) {
					mGroupNaviExpandView.setExpand(false);
					mGroupNaviExpandView.setVisibility(View.GONE);
					groupIcon.setVisibility(View.GONE);
				}
				deleteRoute.setVisibility(View.GONE);
				zoomin.setVisibility(View.GONE);
				zoomout.setVisibility(View.GONE);
				zoomText.setVisibility(View.GONE);
				tmc.setVisibility(View.GONE);
				skim_route.setVisibility(View.GONE);
				groupIcon.setVisibility(View.GONE);
			} else {
				if (mapStatus == MapStatus.checkPoiList
						|| mapStatus == MapStatus.setCom
						|| mapStatus == MapStatus.setHome
						|| mapStatus == MapStatus.setFav
						|| mapStatus == MapStatus.checkRouteDetail) {
					break;
				}
				skim_route.setVisibility(View.GONE);
				deleteRoute.setVisibility(View.GONE);
				zoomin.setVisibility(View.VISIBLE);
				zoomout.setVisibility(View.VISIBLE);
				zoomText.setVisibility(View.VISIBLE);
				tmc.setVisibility(View.VISIBLE);
			}
			break;
		// When a group session is active, touching the map collapses the group panel and shows its
		// icon again.
		case touchMap:
			if (isGroupNaviCanWork) {
				if (mGroupNaviExpandView.isExpand())
					mGroupNaviExpandView.collapse();
				groupIcon.setVisibility(View.VISIBLE);
			}
			if (mNaviManager.isRouteExist()) {
				if (mapStatus == MapStatus.routed
						|| mapStatus == MapStatus.checkRouteDetail
						|| mapStatus == MapStatus.stopSimNavi) {
					break;
				}
				skim_route.setVisibility(View.VISIBLE);
				skim_route.setEnabled(true);
				deleteRoute.setVisibility(View.GONE);
				zoomin.setVisibility(View.VISIBLE);
				zoomout.setVisibility(View.VISIBLE);
				zoomText.setVisibility(View.VISIBLE);
				tmc.setVisibility(View.VISIBLE);
			}
			break;
		case zoomChang:
			// Removing the pending message first means a burst of zoom changes causes only one
			// scale refresh, 200 ms after the last one.
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 200);

			break;
		case naviDataChange:
			HighwayGuide.setMode(3);
			HighwayGuideItem[] data = HighwayGuide.getItems();
			// The board is shown only when the map is locked to navigation and there is at least
			// one item.
			if (mNaviManager.isLockMap() && data != null && data.length > 0) {
				highSpeedBoardLayout.setVisibility(View.VISIBLE);
				if (isCloseHighSpeed) {
					// If the user closed the board, it reopens only when the first item's name
					// differs from the first item shown before, which means a new item is now
					// ahead. This check has to run before setData replaces the adapter's array.
					if (myAdapter.getData() != null
							&& myAdapter.getData().length > 0
							&& !myAdapter.getData()[0].name.equals(data[0].name)) {
						highSpeedBoard.setVisibility(View.VISIBLE);
						isCloseHighSpeed = false;
						showAndCloseHighSpeed.setSelected(false);
						expandAndCloseHighSpeed.setVisibility(View.VISIBLE);
					}
				} else {
					showAndCloseHighSpeed.setSelected(false);
					expandAndCloseHighSpeed.setVisibility(View.VISIBLE);
				}
				myAdapter.setData(data);
				setExpandAndCloseHighSpeedBt();
			} else {
				highSpeedBoardLayout.setVisibility(View.GONE);
				expandAndCloseHighSpeed.setVisibility(View.GONE);
				myAdapter.setNullData();
			}
			// Group location is refreshed with each navigation update, except during simulated
			// navigation.
			if (!mNaviManager.isSimNavi() && mWXGroupOverLay != null) {
				mWXGroupOverLay.updataUserLoc();
			}
			break;

		case checkPoiList:
		case setCom:
		case setHome:
		case setFav:
		case checkRouteDetail:
			mapStatus = mapstatus;
			deleteRoute.setVisibility(View.GONE);
			zoomin.setVisibility(View.VISIBLE);
			zoomout.setVisibility(View.VISIBLE);
			zoomText.setVisibility(View.VISIBLE);
			tmc.setVisibility(View.VISIBLE);
			skim_route.setVisibility(View.GONE);
			break;
		case routeDetail:
			if (arg instanceof Boolean) {
				boolean isShow = (Boolean) arg;
				if (!isShow) {
					/**
					 * 路线详情界面消失
					 */
					if (isGroupNaviCanWork) {
						groupIcon.setVisibility(View.VISIBLE);
					}
				}

			}

			break;
		case mapDayNightChang:
			// A true argument selects white scale text for the dark map, and false selects dark
			// grey.
			zoomText.setTextColor(((Boolean) arg).booleanValue() ? 0xFFFFFFFF
					: 0xFF333333);
			break;
		case checkPrePoi:
			if (mNaviManager.isRouteExist()) {
				deleteRoute.setVisibility(View.GONE);
			}
			break;
		case wxGroupNavi:
			// A null argument ends the session without notifying observers again, because this
			// status is already that notification.
			if (arg == null) {
				exitGroupNavi(false);
				groupIcon.setVisibility(View.GONE);
			} else if (arg instanceof ContactInfo) {
				// Any earlier session is ended, with notification, before a new one starts with
				// this contact.
				exitGroupNavi(true);
				PlatformManager.getInstance(getContext())
						.setmIGroupShareListener(this);
				mContactInfo = (ContactInfo) arg;
				PlatformManager.getInstance(getContext()).showGroupWith(
						mContactInfo);

				String tip = getContext().getResources().getString(
						R.string.loading);
				mNaviManager.getmapPage().showMapProgress(tip);
				
				isGroupNaviCanWork = false;
				
				// 为了防止微信导航启动失败，造成用户一直处于微信导航加载界面
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, 30000);
			} else if (arg instanceof Location) {
				// Locations are sent only while a session is running. Once a GPS fix exists,
				// updates from other providers are dropped, so the shared position never falls
				// back to a coarser source.
				if (isGroupNaviCanWork) {
					if (mNaviManager.isGpsLocationed()
							&& !"gps".equalsIgnoreCase(((Location) arg)
									.getProvider())) {
						return;
					}
					Location mLocation = (Location) arg;
					double lon = mLocation.getLongitude();
					double lat = mLocation.getLatitude();
					PlatformManager.getInstance(getContext()).updateLocWith(lat,
							lon);
				}

			}

			break;
		case clossEpidemic:
			if (mNaviManager.isRouteExist()) {
				deleteRoute.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the full guide array separate from the rows on screen: collapsed shows at most the
	 * first two items, expanded shows all of them.
	 */
	class MyAdapter extends ScaleAdapter {
		private HighwayGuideItem[] guideItem;
		private ArrayList<HighwayGuideItem> guideItemList = new ArrayList<HighwayGuideItem>();
		private boolean isOpenGuideItem;

		public HighwayGuideItem[] getData() {
			return guideItem;
		}

		/**
		 * Only the visible rows are cleared. guideItem keeps the previous array, so getData still
		 * returns it for the next name comparison.
		 */
		public void setNullData() {
			guideItemList.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * New data keeps whatever expanded or collapsed mode is current.
		 */
		public void setData(HighwayGuideItem[] guideItem) {
			this.guideItem = guideItem;
			if (isOpenGuideItem) {
				openGuideItem();
			} else {
				closeGuideItem();
			}
		}

		/**
		 * This needs guideItem to have been set already, because it copies the whole array without
		 * a null check.
		 */
		public void openGuideItem() {
			isOpenGuideItem = true;
			guideItemList.clear();
			for (int i = 0; i < guideItem.length; i++) {
				guideItemList.add(guideItem[i]);
			}
			this.notifyDataSetChanged();
		}

		public void closeGuideItem() {
			isOpenGuideItem = false;
			guideItemList.clear();
			// Collapsing also stops the countdown, so a manual collapse leaves no pending
			// auto-collapse.
			removeCloseHighSpeedTime();
			if (guideItem != null) {
				// The condition i <= 1 limits the collapsed view to two rows. For example, five
				// items give two rows and one item gives one.
				for (int i = 0; i < guideItem.length && i <= 1; i++) {
					guideItemList.add(guideItem[i]);
				}
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return guideItemList.size();
		}

		class ViewHolder {
			public RelativeLayout contentView;
			TextView dis, name;
			ImageView icon;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getScaleView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.navi_high_speed_board_item, null);
				viewHolder.dis = (TextView) convertView
						.findViewById(R.id.highSpeedBoardDis);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.highSpeedBoardIcon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.highSpeedBoardName);
				viewHolder.contentView = (RelativeLayout) convertView
						.findViewById(R.id.contentView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			formatContent(Utils.getTurnDis(guideItemList.get(position).distance),
					viewHolder.dis);
			viewHolder.name.setText(guideItemList.get(position).name);
			// Types 0, 1, 2 and 5 use the road-sign style, and types 3 and 4 use the service-area
			// style.
			switch (guideItemList.get(position).type) {
			case 0:
			case 1:
			case 2:
			case 5:
				viewHolder.icon.setImageResource(R.drawable.nav_ic_street_signs);
				viewHolder.contentView
						.setBackgroundResource(R.drawable.nav_ic_way);
				break;
			case 3:
			case 4:
				viewHolder.contentView
						.setBackgroundResource(R.drawable.nav_ic_service_area);
				viewHolder.icon.setImageResource(R.drawable.nav_ic_service);
				break;
			}
			return convertView;
		}
	}

	/**
	 * The expand arrow appears only when there are more than two items and the board is not
	 * closed. It is drawn selected while all rows are showing, that is, when getCount exceeds 2.
	 */
	private void setExpandAndCloseHighSpeedBt() {
		if (myAdapter != null && myAdapter.getData() != null
				&& myAdapter.getData().length > 2 && !isCloseHighSpeed) {
			expandAndCloseHighSpeed.setVisibility(View.VISIBLE);
			if (myAdapter.getCount() > 2) {
				expandAndCloseHighSpeed.setSelected(true);
			} else {
				expandAndCloseHighSpeed.setSelected(false);
			}
		} else {
			expandAndCloseHighSpeed.setVisibility(View.GONE);
		}
	}

	private void setZoomText() {
		float zoomLevel = mNaviManager.getMapController().getZoomLevel();
		// Rounds half-up, but only above .5: 12.7 becomes 13, which gives MSCALES[13] = 100, shown
		// in metres. 12.5 stays 12, which gives 200 m. The rounded level is used directly as an
		// index, so it must lie between 0 and 16.
		int zoomLevelInt = (int) zoomLevel;
		if (zoomLevel - zoomLevelInt > 0.5) {
			zoomLevelInt++;
		}
		String distance;
		if (MSCALES[zoomLevelInt] >= 1000) {
			// Values of 1000 or more are shown in whole kilometres; for example, 20000 becomes 20
			// km.
			int disKF = MSCALES[zoomLevelInt] / 1000;
			distance = String.format(
					getContext().getString(R.string.navi_unit_kilometre),
					disKF);
		} else {
			distance = String.format(
					getContext().getString(R.string.navi_unit_meter),
					MSCALES[zoomLevelInt]);
		}

		zoomText.setText(distance);
		// Zoom-in is disabled at the last index, which has the finest scale, and zoom-out is
		// disabled at index 0.
		if (zoomLevelInt >= MSCALES.length - 1) {
			zoomin.setEnabled(false);
		} else {
			zoomin.setEnabled(true);
		}
		if (zoomLevelInt <= 0) {
			zoomout.setEnabled(false);
		} else {
			zoomout.setEnabled(true);
		}
		// The zoom level is remembered only while no route is shown.
		if (!mNaviManager.isRouteExist()) {
			// 保存当前缩放比例
			UserMsg.saveMapZoomLevel(zoomLevelInt);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping any row toggles between collapsed and expanded. Expanding starts the
		// auto-collapse countdown.
		if (myAdapter.isOpenGuideItem) {
			myAdapter.closeGuideItem();
		} else {
			reAutoCloseHighSpeedTime();
			myAdapter.openGuideItem();
		}
		setExpandAndCloseHighSpeedBt();
	}

	/**
	 * Styles the unit at the end of the string with a second text appearance. For "1.2km", the
	 * span covers characters 3 to 5; for "800m", it covers the final character. A string with
	 * neither unit gets an empty span at index 0.
	 */
	private void formatContent(String str, TextView textView) {
		int start = 0, end = 0;
		if (str.contains("km")) {
			start = str.length() - 2;
			end = start + 2;
		} else if (str.contains("m")) {
			start = str.length() - 1;
			end = start + 1;
		}

		SpannableString ss = new SpannableString(str);
		TextAppearanceSpan span = new TextAppearanceSpan(getContext(),
				R.style.navi_highspeed_dis02);
		ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ss);
	}

	/**
	 * Passes the updated group details to the overlay, the expanded panel and the left view, then
	 * reloads the group image.
	 */
	@Override
	public void onUpdate(ContactInfo info) {
		mContactInfo = info;
		if (mWXGroupOverLay != null) {
			mWXGroupOverLay.setContactInfo(info);
		}
		mGroupNaviExpandView.updataContactInfo(info);
		mNaviManager.getmapPage().getLeftView().updataContactInfo(info);
		updataWxGroupHeadImg(info.getHeadImgUrl());
	}

	public ContactInfo getContactInfo() {
		return mContactInfo;
	}

	private List<LocInfo> mLocList;

	@Override
	public void onStatusGroupLocTrack(List<LocInfo> mLocList) {
		// Location tracks are ignored until onStarted has enabled the session and an overlay
		// exists. The stored list is also used when a new route result widens the bounding box.
		if (!isGroupNaviCanWork) {
			return;
		}
		if (mWXGroupOverLay != null) {
			setWxGroupRect(mLocList);
			this.mLocList = mLocList;
			mWXGroupOverLay.addMemberListOverlay(mLocList);
			mGroupNaviExpandView.updataGroupMsg(mLocList);
		}
	}

	@Override
	public void onStarted(ContactInfo info) {
		StatisticsManager.getInstance().onEvent_View_OnClick(getContext(), "Navigation_StarNavigation");
		mNaviManager.getmapPage().hideMapProgress();
		mHandler.removeMessages(1);
		
		mContactInfo = info;
		if (mWXGroupOverLay == null) {
			mWXGroupOverLay = new WXGroupOverLay2(getContext());
		}
		isGroupNaviCanWork = true;
		mNaviManager.setWxGroupNaviNeedLocation(true);
		mWXGroupOverLay.setContactInfo(mContactInfo);
		mNaviManager.notifyObservers(MapStatus.wxGroupNavi,
				true);
		// The group icon is shown unless a route exists and the map is locked to navigation.
		if (!mNaviManager.isRouteExist() || !mNaviManager.isLockMap()) {
			groupIcon.setVisibility(View.VISIBLE);
		}
		mGroupNaviExpandView.setContentView();
		mGroupNaviExpandView.setGroupMsg(mContactInfo);
		mGroupNaviExpandView.setRightView(this);
		updataWxGroupHeadImg(mContactInfo.getHeadImgUrl());
	}

	/**
	 * Does nothing until an overlay has been created by onStarted. Because the overlay is kept
	 * afterwards, each later call runs the cleanup again, which clears the contact, the members,
	 * the bounding box for the overview, the icon and the session flags.
	 */
	public void exitGroupNavi(boolean notify) {
		if (mWXGroupOverLay != null) {
			StatisticsManager.getInstance().onEvent_View_OnClick(getContext(),
					"Navigation_ExitGroupNavigationg");
			StatisticsManager.getInstance().onEvent_ModuleTime(getContext(),
					"MoudleTime_GroupNavigation", false,
					System.currentTimeMillis());
			mContactInfo = null;
			mWXGroupOverLay.clearMember();
			if (notify) {
				mNaviManager.notifyObservers(MapStatus.wxGroupNavi, null);
			}
			mNaviManager.setSkimWxGroupRoute(null);
			groupIcon.setVisibility(View.GONE);
			mGroupNaviExpandView.setVisibility(View.GONE);
			isGroupNaviCanWork = false;
			mNaviManager.setWxGroupNaviNeedLocation(false);
			if (mLocList != null) {
				mLocList.clear();
				mLocList = null;
			}
		}
	}

	@Override
	public void onBroadcast(ContactInfo contactInfo, MemberBean memberBean,
			int state) {

		LogManager.e("tts", "state:" + state + "GroupNavi contactInfo:"
				+ contactInfo);
		// Broadcasts without a contact or member are dropped after logging.
		if (contactInfo == null) {
			return;
		}
		if (memberBean == null) {
			LogManager.e("tts", "state:" + state + "GroupNavi contactInfo:"
					+ "memberBean == null " + contactInfo.toString());
			return;
		}
		if (mWXGroupOverLay != null) {
			mWXGroupOverLay.updataSpeeker(memberBean, state,
					contactInfo.isMuted());
		}

		// 如果没有语音在播，并且微信群组免打扰为开的。删除该成员icon
		LogManager.e(
				"tts",
				"!isBreakIn():"
						+ !VoiceBroadcast.getInstance(getContext())
								.isBreakIn()
						+ "");
		
		LogManager.e(
				"tts",
				"微信免打扰:"
						+ (UserMsg.getLocationMsgDisturbEnable() || contactInfo
								.isMuted()));
		LogManager.e("tts", "state:" + state);
		// Only when no voice is breaking in, do-not-disturb is on either globally or for this
		// group, and the state is 0, a message 2 is queued so that three seconds later this
		// member's speaker state changes to 1.
		if (!VoiceBroadcast.getInstance(getContext()).isBreakIn()
				&& (UserMsg.getLocationMsgDisturbEnable() || contactInfo
						.isMuted()) && state == 0) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = memberBean;
			mHandler.sendMessageDelayed(msg, 3000);
			LogManager.e("tts", "显示免打扰icon");
		}
	}

	@Override
	public void onFailed() {
		isGroupNaviCanWork = false;
		mHandler.removeMessages(1);
		mNaviManager.getmapPage().hideMapProgress();
		String tip = getContext().getResources().getString(
				R.string.net_unconnect_imp_label);
		mNaviManager.getmapPage().showMapPageToast(tip);
	}

	@Override
	public void onEnded() {
		// Exits only if a session is running, so an end that arrives before the start finished is
		// ignored.
		if (isGroupNaviCanWork)
			exitGroupNavi(true);
	}

	@Override
	public void onLoginUserUpdate(ContactInfo info) {
		if (mWXGroupOverLay != null) {
			mWXGroupOverLay.updataUserHeadIcon();
		}
	}

	/**
	 * Widens the route bounding box to include every member position, using coordinates in degrees
	 * times 100000 cut to an int. For example, a latitude of 31.23456 becomes 3123456. Top and
	 * bottom hold the smallest and largest latitude.
	 */
	private void setWxGroupRect(List<LocInfo> mLocList) {
		if (mLocList != null && mLocList.size() > 0) {
			Rect rect = mNaviManager.getRouteBoundingBox();
			if (rect != null) {
				for (int i = 0; i < mLocList.size(); i++) {
					LocInfo locInfo = mLocList.get(i);
					int y = (int) (locInfo.getLat() * 100000.0);
					int x = (int) (locInfo.getLng() * 100000.0);
					if (x < rect.left) {
						rect.left = x;
					}
					if (x > rect.right) {
						rect.right = x;
					}
					if (y < rect.top) {
						rect.top = y;
					}
					if (y > rect.bottom) {
						rect.bottom = y;
					}
				}
			}
			// When there is no route box, null is passed on, even if member positions exist.
			mNaviManager.setSkimWxGroupRoute(rect);
		}
	}

	private void updataWxGroupHeadImg(String url) {
		WechatManager.getInstance(getContext()).getImageByUrl(url,
				new OnWechatImageListener() {

					@Override
					public void onWeChatData(int resultCode, Object result) {
						// A result code of 1 means the result holds image bytes, which are decoded
						// and shown on the group icon. Any other result leaves the current icon in
						// place.
						if (resultCode == 1) {
							byte[] data = (byte[]) result;
							Bitmap b = BitmapFactory.decodeByteArray(data, 0,
									data.length);
							groupIcon.setImageBitmap(b);
						}
					}
				});
	}

}
