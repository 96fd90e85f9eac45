package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.FilterObj;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.poiquery.ReverseGeocoderDetail;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.ReverseGeocoderUtil;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom board for a map point: head shows name, bearing/distance and address; bottom shows one
 * action row chosen by action (home, company, favorite, navigate, or normal with favorite plus
 * navigate).
 */
public class PoiDisplayBoardView extends BaseView implements
		View.OnClickListener, ReverseGeocoderUtil.ReverseGeocoderCallBack {
	private PoiFavorite       endPoiFavorite;
	private boolean            isFromPoiLists;
	private ImageView back;
	private TextView  poiName;
	private TextView poiDis;
	private TextView poiAddress;
	private View setHomeLayout;
	private View setFavLayout;
	private View goNaviLayout;
	private View setComLayout;
	private TextView setFavTv;
	private ImageView setFavIcon;
	private TextView  poiAccuracy;

	private List<PoiObj> mPoiObjs = new ArrayList<PoiObj>();
	/**
	 * The action codes are private to this view and are not the FilterObj action numbers read in
	 * checkPoiList (7, 1, 2, 3, 8), which are mapped onto them there.
	 */
	private final int setHome = 2, setCom = 3,setFav=4,goNavi=5,normal=6, loading=7;
	/**
	 * Starts as normal (6); back only leaves the page when action differs from normal or the board
	 * came from a POI list.
	 */
	private int action = 6;
	private boolean isCanTouchMapGone;
	private Point mPoint;
	private boolean isLoading;

   public PoiDisplayBoardView(Context context) {
	   super(context);
   }

   public PoiDisplayBoardView(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }

	@Override
	public void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.navi_poi_display_board_layout, null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		back =  view.findViewById(R.id.poiBack);
		poiName =  view.findViewById(R.id.poiName);
		poiDis =  view.findViewById(R.id.poiDis);
		poiAddress =  view.findViewById(R.id.poiAddress);
		setHomeLayout =  view.findViewById(R.id.setHomeLayout);
		setFavLayout =  view.findViewById(R.id.setFavLayout);
		goNaviLayout =  view.findViewById(R.id.goNaviLayout);
		setComLayout =  view.findViewById(R.id.setComLayout);
		 setFavTv =  view.findViewById(R.id.setFavTv);
		 setFavIcon =  view.findViewById(R.id.setFavIcon);
		 poiAccuracy =  view.findViewById(R.id.poiAccuracy);
		setHomeLayout.setOnClickListener(this);
		setFavLayout.setOnClickListener(this);
		goNaviLayout.setOnClickListener(this);
		setComLayout.setOnClickListener(this);
		view.findViewById(R.id.poiLayout).setOnClickListener(this);
		back.setOnClickListener(this);
		this.setFavTv = (TextView) view.findViewById(R.id.setFavTv);

	}

	/**
	 * After saving, returns to the light navigation page (1), the trip page (102), or page 100
	 * with filter type 1 for home.
	 */
	public void setHome(PoiFavorite endPoiFavorite) {
		//设置家的地址
		UserMsg.saveHomeAddress(endPoiFavorite);
		if (mNaviManager.getmapPage().isNeedBackLightNaviPage()) {
			mNaviManager.getActivityInterface().showJumpFirstPage(-1,1, null);
		} else if (mNaviManager.getmapPage().isNeedBackMyTripPage()) {

			mNaviManager.getActivityInterface().showJumpFirstPage(-1,102, null);
		} else {
			FilterObj obj = new FilterObj();
			obj.setType(1);
			mNaviManager.getActivityInterface().showJumpFirstPage(-1,100, obj);
		}
		mNaviManager.notifyObservers(MapStatus.cancleSet, true);
	}

	public boolean isTouchMapGone() {
		return this.isCanTouchMapGone;
	}

	/**
	 * Same return path as setHome, with filter type 2 for company.
	 */
	private void setCompany(PoiFavorite endPoiFavorite) {
		UserMsg.saveComAddress(endPoiFavorite);

		if (mNaviManager.getmapPage().isNeedBackLightNaviPage()) {
			mNaviManager.getActivityInterface().showJumpFirstPage(-1,1, null);
		} else if (mNaviManager.getmapPage().isNeedBackMyTripPage()) {

			mNaviManager.getActivityInterface().showJumpFirstPage(-1,102, null);
		} else {
			FilterObj obj = new FilterObj();
			obj.setType(2);
			mNaviManager.getActivityInterface().showJumpFirstPage(-1,100, obj);
		}

		mNaviManager.notifyObservers(MapStatus.cancleSet, true);
	}

	/**
	 * A favorite that already exists is removed and the board stays; a new one is saved and the
	 * previous page is shown with type 100.
	 */
	private void setFav( PoiFavorite endPoiFavorite){
		boolean cansle = UserMsg.hasFavByPoi(endPoiFavorite);
		if (cansle) {
			UserMsg.deleteFavByPoi(endPoiFavorite);
			this.setFavTv.setText(R.string.navi_favorite_set);
			this.setFavIcon.setImageResource(R.drawable.nav_ic_collect_n);
		} else {
			UserMsg.addFav(endPoiFavorite);

			FilterObj obj = new FilterObj();
			obj.setType(100);
			mNaviManager.getActivityInterface().showPrevious(obj);

			mNaviManager.notifyObservers(MapStatus.cancleSet, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goNaviLayout:
				// With no geocoded favorite, navigation still works toward the raw point under the
				// center-point name; the set-home/company/favorite branches reject that same name.
				if (this.endPoiFavorite == null) {
					this.endPoiFavorite = new PoiFavorite(mPoint);
					endPoiFavorite.name = "地图中心点";
				}
				//距离车辆太近时不规划路径
				if(mNaviManager.getDistance(mPoint,mNaviManager.getCarPoint())<50){
					String fromSame= getContext().getResources().getString(R.string.navi_startEndFail);
					mNaviManager.getmapPage().showMapPageToast(fromSame);
				}	else{
					mNaviManager.setFromMapRoutePlan(true);
					mNaviManager.setRouteBoardBackToPioBorad(isFromPoiLists);
					mNaviManager.starRoutPlan(endPoiFavorite);
				}
				break;

			case R.id.poiBack:
				StatisticsManager.getInstance().onEvent_ModuleTime(getContext(), "ModuleTime_Navi", false,System.currentTimeMillis());
				// In normal mode, not reached from a list, back only clears the overlay and
				// notifies; otherwise the map is re-locked, mode reset and the previous page
				// shown.
				if(action!=normal||isFromPoiLists){
					mNaviManager.LockMap(true);
					isFromPoiLists = false;
					// When this page was opened from the light navigation page or the trip page,
					// the current page is also popped so back lands there.
					if (mNaviManager.getmapPage().isNeedBackLightNaviPage() || mNaviManager.getmapPage().isNeedBackMyTripPage()) {

						((MainActivity) getContext()).popCurrentPage();
					}
					action=normal;
					mNaviManager.getActivityInterface().showPrevious();
				}

				mNaviManager.getPointsOverLay().clean();
				mNaviManager.notifyObservers(MapStatus.cancleSet, null);


				break;
			case R.id.poiLayout:
				// Recentering is only allowed once a point exists, no lookup is in progress and
				// the navigate row is visible.
				if (mPoint != null&&!isLoading&&null!=goNaviLayout&&goNaviLayout.getVisibility()==View.VISIBLE) {
					// 地图跳到中心点
					mNaviManager.getMapController().animateTo(mPoint);
				}
				break;
			case R.id.setComLayout:
				if (this.endPoiFavorite != null&&!this.endPoiFavorite.name.equals("地图中心点")) {
					setCompany(endPoiFavorite);
					StatisticsManager.getInstance().onEvent_ModuleTime(getContext(),
							"ModuleTime_Navi", false,
							System.currentTimeMillis());
				}else{
					mNaviManager.getmapPage().showMapPageToast("获取信息失败，请检查网络");
				}
				break;
			case R.id.setFavLayout:
				if (this.endPoiFavorite != null && !this.endPoiFavorite.name.equals("地图中心点")) {
					// In set-favorite mode, adding a favorite also leaves the page; in other modes
					// it only toggles the star and label in place.
					if (action == setFav) {
						setFav(endPoiFavorite);
						StatisticsManager.getInstance().onEvent_ModuleTime(this.getContext(),
								"ModuleTime_Navi", false,
								System.currentTimeMillis());
					} else {
						boolean cansle = UserMsg.hasFavByPoi(endPoiFavorite);
						if (cansle) {
							UserMsg.deleteFavByPoi(endPoiFavorite);
							this.setFavTv.setText(R.string.navi_favorite_set);
							this.setFavIcon.setImageResource(R.drawable.nav_ic_collect_n);
						} else {
							UserMsg.addFav(this.endPoiFavorite);
							this.setFavTv.setText(R.string.navi_favorite_cansle);
							this.setFavIcon.setImageResource(R.drawable.nav_ic_collect_p);

						}
					}
				}else{
					mNaviManager.getmapPage().showMapPageToast("获取信息失败，请检查网络");
				}

				break;
			case R.id.setHomeLayout:
				if (this.endPoiFavorite != null && !this.endPoiFavorite.name.equals("地图中心点")) {
					setHome(endPoiFavorite);
					StatisticsManager.getInstance().onEvent_ModuleTime(getContext(),
							"ModuleTime_Navi", false,
							System.currentTimeMillis());
				}else{
					mNaviManager.getmapPage().showMapPageToast("获取信息失败，请检查网络");
				}
				break;
		}
	}

	@Override
	public void onReverseGeocoderCallBack(Object data,int state) {
		// Cleared on both success and failure, so a tap on the POI row can recenter again either
		// way.
		isLoading = false;
		// Only state 200 with data counts as success; anything else falls back to the map center
		// name and a distance from the car.
		if (state==200&&data!=null){
			ReverseGeocoderDetail point = (ReverseGeocoderDetail) data;
			PoiFavorite fav = new PoiFavorite();
			fav.pos = point.naviPos;
			fav.displayPos = point.pos;
			fav.name = point.poiName;
			fav.address = point.poiAddress;
			fav.regionName = point.poiArea;
			setContentBottom(action, fav);
			// With the map locked the point is the car's own position, so it is labelled "my
			// location" and the location accuracy is shown instead of a bearing.
			if(mNaviManager.isLockMap()){
				poiAccuracy.setVisibility(View.VISIBLE);
				// Accuracy is cut to whole meters; zero or less is shown as not located.
				int distance = (int) mNaviManager.getLocationAccuracy();
				if(distance>0){
					poiAccuracy.setText("(精度到" + distance + "米)");
				}else{
					poiAccuracy.setText("未定位");
				}
				setLockMap(fav);
			}else{
				poiAccuracy.setVisibility(View.GONE);
				// true makes setContentHead overwrite pos and displayPos with the queried point,
				// so later routing and saving use the exact map center, not the geocoder's snapped
				// position.
				setContentHead(fav,true);
			}
		}else{
			setContentBottom(action, null);
			poiName.setText("地图中心点");

			poiAccuracy.setVisibility(View.VISIBLE);
			int distance = mNaviManager.getDistance(mNaviManager.getCarPoint(), mPoint);
			poiAccuracy.setText(getContext().getString(R.string.navi_distance_str) + Utils.formatKMen(distance));

			mNaviManager.getmapPage().showMapPageToast("获取信息失败，请检查网络");
		}
	}

	private void startLoading(){
		poiName.setText(getContext().getResources().getString(R.string.navi_loading));
		poiDis.setText("");
		poiAddress.setText("");
		poiAccuracy.setVisibility(View.GONE);
		setContentBottom(loading, null);
		isLoading=true;
	}
    //锁地图时
	private void setLockMap(PoiFavorite fav){
		endPoiFavorite = fav;
		poiName.setText(getContext().getResources().getString(R.string.navi_mylocation));
		if(fav.address != null&&!fav.address.equals("")){
			poiAddress.setText(fav.address);
		}else if(fav.name!=null&&!fav.name.equals("")){
			poiAddress.setText(fav.name);
		}else if(fav.regionName!=null&&!fav.regionName.equals("")){
			poiAddress.setText(fav.regionName);
		}
		poiDis.setText("");
		goNaviLayout.setVisibility(View.GONE);
		// Only normal and set-favorite modes offer the favorite toggle for the own location;
		// navigation is always hidden here.
		if (action == normal|| action == setFav) {
			setFavLayout.setVisibility(View.VISIBLE);
			setFavTv(fav);
		} else {
			setFavLayout.setVisibility(View.GONE);
		}
	}

	private void setFavTv(PoiFavorite fav){
		if (fav != null) {
			if(UserMsg.hasFavByPoi(fav)){
				this.setFavTv.setText(R.string.navi_favorite_cansle);
				this.setFavIcon.setImageResource(R.drawable.nav_ic_collect_p);
			}else{
				this.setFavTv.setText(R.string.navi_favorite_set);
				this.setFavIcon.setImageResource(R.drawable.nav_ic_collect_n);
			}
		}
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
			case startNavi:
				action = normal;
				isFromPoiLists=false;
				mNaviManager.getPointsOverLay().clean();
				mPoiObjs.clear();
				break;
			case lockMap:// 锁定地图
                // The board may only be hidden by touching the map in normal mode; in a set mode
                // it must stay open.
                if(action!=normal){
					isCanTouchMapGone=false;
				}else{
					isCanTouchMapGone=true;
					mNaviManager.getPointsOverLay().clean();
				}
				startLoading();
				mHandler.sendEmptyMessage(0);
				break;
			case centerChang:
				if (action != normal&&!isFromPoiLists) {
					mHandler.removeMessages(0);
					startLoading();
					// Removing the pending message and re-posting with 500 ms means continuous
					// panning triggers one lookup once the center has been still for half a
					// second.
					mHandler.sendEmptyMessageDelayed(0, 500);
				}
                break;
			case onPoiClicked://poi点信息
				// While browsing a result list, map taps and long presses are ignored so the
				// list's selection stays shown.
				if(isFromPoiLists){
					return;
				}
				isCanTouchMapGone=false;
				PoiFavorite fav = (PoiFavorite) data;
				mPoint = fav.pos;
				poiAccuracy.setText("");
				mNaviManager.addPointOverLay(mPoint);
				setContentHead(fav, false);
				setContentBottom(action, null);
				break;
			case onLongPressDown://长按设置目的地
				if(isFromPoiLists){
					return;
				}
				isCanTouchMapGone=false;

				mPoint = (Point) data;
				mNaviManager.setLockMap(false);
				mNaviManager.getMapController().setMapCenter(mPoint);
				startLoading();
				mHandler.sendEmptyMessage(0);
				break;
			case setHome:
				isCanTouchMapGone=false;
				setContentBottom(setHome, null);
				mNaviManager.LockMap(true);
				break;
			case setCom:
				isCanTouchMapGone=false;
				setContentBottom(setCom, null);
				mNaviManager.LockMap(true);
				break;
			case setFav:
				isCanTouchMapGone=false;
				setContentBottom(setFav, null);
				mNaviManager.LockMap(true);
				break;
			case checkPoiList:
				poiAccuracy.setVisibility(View.GONE);
				isCanTouchMapGone=false;
				isFromPoiLists = true;
				// poiAccuracy and flags are set before the null checks, so an empty event still
				// switches the board into list mode.
				if (null == data) {
					return;
				}
				FilterObj obj = (FilterObj) data;
				if (obj == null || obj.getTag() == null) {
					return;
				}
				mPoiObjs.clear();
				mPoiObjs.addAll((List<PoiObj>) obj.getTag());
				// getPosition() must be a valid index into the list just copied; no bounds check
				// is made.
				PoiObj poiObj = this.mPoiObjs.get(obj.getPosition());
				mPoint = poiObj.getShowPoint();
				mNaviManager.setLockMap(false);
				mNaviManager.getMapController().animateTo(this.mPoint);
				setContentHead(poiObj.getPoiFavorite(),false);

				int nextObjectAction=obj.getAction();
				if (nextObjectAction == 7) {
					setContentBottom(goNavi, poiObj.getPoiFavorite());
				} else if (nextObjectAction == 1) {
					setContentBottom(setHome, poiObj.getPoiFavorite());
				}  else if (nextObjectAction == 2) {
					setContentBottom(setCom, poiObj.getPoiFavorite());
				}  else if (nextObjectAction == 3) {
					setContentBottom(setFav, poiObj.getPoiFavorite());
				}else if (nextObjectAction == 8) {
					setContentBottom(normal, poiObj.getPoiFavorite());
				}
				this.mNaviManager.addPointOverLays((List<PoiObj>) obj.getTag());
				// Same debounce for the cursor line: quick switches between list entries redraw it
				// only once, 300 ms after the last switch.
				updataHandler.removeMessages(0);
				updataHandler.sendEmptyMessageDelayed(0, 300);
				break;
			case checkNextPoi:
				// The index refers to mPoiObjs as filled by the last checkPoiList.
				int nextPos = ((Integer) data).intValue();
				PoiObj nextObj = this.mPoiObjs.get(nextPos);
				mPoint = nextObj.getShowPoint();
				mNaviManager.getMapController().animateTo(this.mPoint);
				setContentHead(nextObj.getPoiFavorite(), false);
				updataHandler.removeMessages(0);
				updataHandler.sendEmptyMessageDelayed(0, 300);
			    break;
			case checkPrePoi:
				int prePos = ((Integer) data).intValue();
				PoiObj preObj = this.mPoiObjs.get(prePos);
				mPoint = preObj.getShowPoint();
				mNaviManager.getMapController().animateTo(this.mPoint);
				setContentHead(preObj.getPoiFavorite(), false);
				updataHandler.removeMessages(0);
				updataHandler.sendEmptyMessageDelayed(0, 300);
			    break;

			case cancleSet: //取消设置
				action=normal;
				isFromPoiLists=false;
				mNaviManager.getPointsOverLay().clean();
				break;
			case cancleColloct: //取消收藏
				setFavTv( endPoiFavorite);
				break;
		}
	}

	/**
	 *
	 * @param poiFavorite
	 * @param isRefreshPoi 是否更新poiFavorite
	 */
	private void setContentHead(PoiFavorite poiFavorite, boolean isRefreshPoi) {
		endPoiFavorite = poiFavorite;
		String title = poiFavorite.name;
		// Checks pos, yet the distance uses displayPos.
		if(mPoint!=null&&endPoiFavorite!=null&&endPoiFavorite.pos!=null) {
			// Bearing and distance are added to the title only past 10; e.g. 2500 shows as 2千米
			// because integer division drops the remainder.
			int distance = mNaviManager.getDistance(mPoint, poiFavorite.displayPos);
            if(distance>10){
				title+=Utils.getAngleABStr(poiFavorite.displayPos,mPoint);
				String disStr ="";
				if(distance<1000)
					disStr=distance+"米";
				else
					disStr = distance/1000+"千米";
				title+=disStr;
			}
		}
		poiName.setText(title);

		if (mPoint != null) {
			int distance = mNaviManager.getDistance(mNaviManager.getCarPoint(), mPoint);
			poiDis.setText(getContext().getString(R.string.navi_distance_str) + Utils.formatKMen(distance));
		}
		// A single space also counts as no address and hides the line.
		if (poiFavorite.address != null
				&& !poiFavorite.address.equals("")
				&& !poiFavorite.address.equals(" ")) {
			poiAddress.setText(poiFavorite.address);
			poiAddress.setVisibility(View.VISIBLE);
		} else {
			poiAddress.setVisibility(View.GONE);
		}
		// Done after the texts are set, so the shown title still uses the original positions.
		if(isRefreshPoi){
			endPoiFavorite.pos=endPoiFavorite.displayPos=mPoint;
		}
		setFavTv(poiFavorite);
	}

	private void setContentBottom(int actionCode, PoiFavorite poiFavorite) {
		switch (actionCode) {
			case setHome: //设置为常用地点-家
				action=setHome;
				setFavLayout.setVisibility(View.GONE);
				goNaviLayout.setVisibility(View.GONE);
				setComLayout.setVisibility(View.GONE);
				setHomeLayout.setVisibility(View.VISIBLE);
				break;
			case setCom: //设置为常用地点-公司
				action=setCom;
				setFavLayout.setVisibility(View.GONE);
				goNaviLayout.setVisibility(View.GONE);
				setComLayout.setVisibility(View.VISIBLE);
				setHomeLayout.setVisibility(View.GONE);
				break;
			case setFav: //设置为收藏
				action=setFav;
				setFavLayout.setVisibility(View.VISIBLE);
				goNaviLayout.setVisibility(View.GONE);
				setComLayout.setVisibility(View.GONE);
				setHomeLayout.setVisibility(View.GONE);
				setFavTv(poiFavorite);
				break;

			case goNavi://设置为结束点,规划路径
				action=goNavi;
				setFavLayout.setVisibility(View.GONE);
				goNaviLayout.setVisibility(View.VISIBLE);
				setComLayout.setVisibility(View.GONE);
				setHomeLayout.setVisibility(View.GONE);
				break;

			// Loading hides every action row but leaves action unchanged, so the result callback
			// restores the same mode.
			case loading:
				setFavLayout.setVisibility(View.GONE);
				goNaviLayout.setVisibility(View.GONE);
				setComLayout.setVisibility(View.GONE);
				setHomeLayout.setVisibility(View.GONE);
				break;

			case normal://一般状态，显示所有
				action=normal;
				setFavLayout.setVisibility(View.VISIBLE);
				goNaviLayout.setVisibility(View.VISIBLE);
				setComLayout.setVisibility(View.GONE);
				setHomeLayout.setVisibility(View.GONE);
				setFavTv(poiFavorite);
				break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
           // Each run re-reads the map center, so a delayed run geocodes where the map stopped,
           // not where the message was queued.
           mPoint = mNaviManager.getMapController().getMapCenter();
			if (!mNaviManager.isLockMap()) {
				mNaviManager.addPointOverLay(mPoint);
			}

			// Cleared before the lookup so the home/company/favorite buttons show the failure
			// toast until the callback supplies a new favorite.
			endPoiFavorite=null;
		 ReverseGeocoderUtil.getInstance().getGeocoding(PoiDisplayBoardView.this, mPoint, true);
		}
	};

	private Handler updataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mNaviManager.drawCursorLine();

		}

	};

	/* 按返回键回到上一界面
	 * @see android.view.View#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the on-screen back button and always consumed.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			onClick(back);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
