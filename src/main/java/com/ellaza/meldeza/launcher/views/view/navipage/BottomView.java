/*
 * Bottom bar of the navigation map page that shows one of five panels (start navigation, simulated
 * navigation, resume navigation, route-step browsing, POI browsing) or none. Which one it shows
 * depends on the MapStatus events passed to updata. onClick turns button taps into notifyObservers
 * broadcasts or direct navigation-session commands. mapStatus keeps the last status that changed
 * the panel, and later touch, zoom and lock events act on it. Two countdowns share one Handler:
 * the start-navi countdown calls startNavi after ten one-second ticks, and the lock-map countdown
 * fires the resume-navi tap. poiIndex, poiSize and routeIndex decide which previous and next
 * arrows are enabled.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.FilterObj;
import com.ellaza.map.Annotation;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.RouteBean;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

import java.util.List;

public class BottomView extends BaseView implements View.OnClickListener {
	private View mView;
	private View startNavi_layout;
	private View checkRoute_layout;
	private View checkPoi_layout;
	private View simLayout;

	private View resumeNavi_layout;
	private TextView startNaviTv;
	private ImageView naviSeting;
	private View resumeNavi;
	private Button detail;
	
	private TextView pauseAndResume;
	private TextView changeSpeed;
	
	private ImageView preRoute;
	private ImageView nextRoute;
	
	private ImageView prePoi;
	private ImageView nextPoi;
	
	/**
	 * Current POI selection: its tag is read as the List<PoiObj> being browsed and its position as
	 * the selected entry. It is replaced by checkPoiList, created anew by epidemicData and cleared
	 * by startNavi.
	 */
	private FilterObj filterObj;
	/**
	 * Number of POIs in the current list, so setCheckPoi can disable the next arrow on the last
	 * entry.
	 */
	private int poiSize;
	private int poiIndex;
	private int routeIndex;
	
	/**
	 * Last status recorded by updata. Events such as touchMap, lockMap and zoom changes read it
	 * but never overwrite it.
	 */
	private MapStatus mapStatus;

	/**
	 * Codes passed to setContentView. noneMode matches no panel, so it hides all five.
	 */
	private final int skimPoiMode = 1;
	private final int skimRouteMode = 2;
	private final int resumeNaviMode = 3;
	private final int startNaviMode = 4;
	private final int simNaviMode = 5;
	private final int noneMode = 6;
	
	public BottomView(Context context) {
		super(context);
	}

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context contxt) {
		// Inflated without a parent and attached to this view by addView at the end of initView.
		mView = LayoutInflater.from(contxt).inflate(
				R.layout.navi_mappage_bottom_layout, null);

		startNavi_layout = mView.findViewById(R.id.startNavi_layout);
		startNaviTv = (TextView) mView.findViewById(R.id.startNaviTv);
		startNaviTv.setOnClickListener(this);

		simLayout = mView.findViewById(R.id.simNavi_layout);
		pauseAndResume = (TextView) mView.findViewById(R.id.pauseAndResume);
		pauseAndResume.setOnClickListener(this);
		changeSpeed = (TextView) mView.findViewById(R.id.changeSimSpeed);
		changeSpeed.setOnClickListener(this);
		detail = (Button) mView.findViewById(R.id.route_detail);
		detail.setOnClickListener(this);

		checkRoute_layout = mView.findViewById(R.id.checkRoute_layout);
		preRoute = (ImageView) mView.findViewById(R.id.preRoute);
		nextRoute = (ImageView) mView.findViewById(R.id.nextRoute);
		preRoute.setOnClickListener(this);
		nextRoute.setOnClickListener(this);

		resumeNavi_layout = mView.findViewById(R.id.resumeNavi_layout);
		resumeNavi = mView.findViewById(R.id.resumeNavi);
		naviSeting = (ImageView) mView.findViewById(R.id.naviSeting);
		naviSeting.setOnClickListener(this);
		resumeNavi.setOnClickListener(this);

		checkPoi_layout = mView.findViewById(R.id.checkPoi_layout);
		prePoi = (ImageView) mView.findViewById(R.id.pre_poi);
		nextPoi = (ImageView) mView.findViewById(R.id.next_poi);
		prePoi.setOnClickListener(this);
		nextPoi.setOnClickListener(this);

		addView(mView);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.changeSimSpeed:
			// The speed steps through 1, 3 and 5 and then wraps. Below 3 it goes to 3, from 3 up
			// to but not including 5 it goes to 5, and otherwise back to 1. For example, a stored
			// 3 becomes 5 with the high label. The value is saved in UserMsg so that startSimNavi
			// can restore it.
			float simSpeed = UserMsg.getSimSpeed();
			if (simSpeed < 3) {
				mNaviManager.getmNaviSession().setSimulationSpeed(3);
				changeSpeed.setText(R.string.navi_simspeed_middle);
				UserMsg.setSimSpeed(3);
			} else if (simSpeed >= 3 && simSpeed < 5) {
				mNaviManager.getmNaviSession().setSimulationSpeed(5);
				changeSpeed.setText(R.string.navi_simspeed_high);
				UserMsg.setSimSpeed(5);
			} else {
				mNaviManager.getmNaviSession().setSimulationSpeed(1);
				changeSpeed.setText(R.string.navi_simspeed_low);
				UserMsg.setSimSpeed(1);
			}
			break;
		case R.id.pauseAndResume:
			if(mNaviManager.getmNaviSession().isSimulationPaused()){
				mNaviManager.getmNaviSession().resumeSimulation();
				pauseAndResume.setBackgroundResource(R.drawable.navi_bottomview_simpause_style);
			}else{
				mNaviManager.getmNaviSession().pauseSimulation();
				pauseAndResume.setBackgroundResource(R.drawable.navi_bottomview_simcontinue_style);
			}
			// Pausing or resuming also cancels both countdowns, so neither can fire while the user
			// is controlling the simulation.
			removeLockMapTime();
			removeStartNaviTime();
			break;
		case R.id.preRoute:
			// Only the requested index is broadcast. routeIndex itself changes only when updata
			// receives checkPreRoute or checkNextRoute with an index.
			mNaviManager.notifyObservers(MapStatus.checkPreRoute,
					routeIndex - 1);
			break;
		case R.id.nextRoute:
			mNaviManager.notifyObservers(MapStatus.checkNextRoute,
					routeIndex + 1);
			break;
		case R.id.pre_poi:
			mNaviManager.notifyObservers(MapStatus.checkPrePoi, poiIndex - 1);
			break;
		case R.id.next_poi:
			mNaviManager.notifyObservers(MapStatus.checkNextPoi, poiIndex + 1);
			break;
		case R.id.startNaviTv:
			// The lock-map countdown is stopped here. The start-navi countdown is stopped in
			// updata's startNavi case.
			removeLockMapTime();
			mNaviManager.startNavi();
			break;
		case R.id.naviSeting:
			mNaviManager.notifyObservers(MapStatus.naviSeting, true);
			removeLockMapTime();
			break;
		case R.id.resumeNavi:
			// This is also the action the lock-map countdown performs when it expires, through
			// onClick(resumeNavi).
			mNaviManager.LockMap(true);
			mNaviManager.notifyObservers(MapStatus.resumeNavi, true);
			break;
		case R.id.route_detail:
			removeLockMapTime();
			removeStartNaviTime();
			// Needs a non-null route bean, since its routeBase is read without a check.
			RouteBean mRouteBean = mNaviManager.getmRouteBean();
			mNaviManager.notifyObservers(MapStatus.routeDetail,mRouteBean.routeBase);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows only the panel that matches mode and hides the rest. noneMode, or any value outside
	 * the five panel codes, hides them all.
	 */
	private void setContentView(int mode) {
		startNavi_layout.setVisibility(mode == startNaviMode ? View.VISIBLE
				: View.GONE);
		simLayout.setVisibility(mode == simNaviMode ? View.VISIBLE : View.GONE);
		resumeNavi_layout.setVisibility(mode == resumeNaviMode ? View.VISIBLE
				: View.GONE);
		checkRoute_layout.setVisibility(mode == skimRouteMode ? View.VISIBLE
				: View.GONE);
		checkPoi_layout.setVisibility(mode == skimPoiMode ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * recLen is the start-navi count and recLenLockMap the lock-map count. Each reset or remove
	 * sets its own count back to 11.
	 */
	private int recLen = 11;
	private int recLenLockMap = 11;

	/**
	 * Both countdown runnables are posted to this Handler, which is bound to the thread that
	 * builds the view. removeCallbacks for one runnable leaves the other queued.
	 */
	private Handler handler = new Handler();
	private Runnable timer = new Runnable() {
		public void run() {
			recLen--;

			// The first tick shows 10 and the tenth shows 1. The eleventh tick reaches 0, starts
			// navigation, restores the count and also cancels the lock-map countdown.
			if (recLen < 1) {
				mNaviManager.startNavi();
				recLen = 11;
				removeLockMapTime();
				return;
			} else {
				String string = getContext().getResources().getString(
						R.string.navi_startnavi);
				// Appends the seconds left to the start label, for example "(7s)".
				startNaviTv.setText(string + "(" + recLen + "s)");
				handler.postDelayed(this, 1000);
			}
		}
	};

	private void resetStartNaviTime() {
		// Removing first keeps a single chain of posts. Two chains would make the count drop twice
		// per second.
		removeStartNaviTime();
		handler.post(timer);
	}

	private void removeStartNaviTime() {
		handler.removeCallbacks(timer);
		recLen = 11;
	}

	private Runnable timerLockMap = new Runnable() {
		public void run() {
			// Runs the same ten-tick count without updating any label. At zero it performs the
			// resume-navi tap, which locks the map and broadcasts resumeNavi.
			recLenLockMap--;

			if (recLenLockMap < 1) {
				onClick(resumeNavi);
				recLenLockMap = 11;
				removeLockMapTime();
				return;
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	private void resetLockMapTime() {
		// Cancels any pending run first, for the same single-chain reason as resetStartNaviTime.
		removeLockMapTime();
		handler.post(timerLockMap);
	}

	private void removeLockMapTime() {
		handler.removeCallbacks(timerLockMap);
		recLenLockMap = 11;
	}

	@Override
	public void updata(MapStatus status, Object data) {
		// Only some cases store status in mapStatus. The others react to the last stored state and
		// leave it unchanged.
		switch (status) {
		case onAnnotationClicked:
			Annotation oneAnnotation = (Annotation)data;
			// A negative index from the points overlay means no match, and the event is ignored.
			// Otherwise the position is stored and the selection is broadcast again as
			// checkPoiList.
			int annotationIndex = mNaviManager.getPointsOverLay().getAnnotationIndex(oneAnnotation);
			if(annotationIndex>=0){
				filterObj.setPosition(annotationIndex);
				mNaviManager.notifyObservers(MapStatus.checkPoiList, filterObj);
			}
			break;
		case checkPoiList:
			// Recorded before the null checks, so even an empty or untagged selection leaves
			// mapStatus at checkPoiList.
			mapStatus = status;
			if(null == data){
				return;
			}
			filterObj = (FilterObj)data;
			if(null == filterObj || null == filterObj.getTag()){
				return;
			}
			setContentView(skimPoiMode);
			// The tag is assumed to be a List<PoiObj>. With 5 POIs, position 4 disables the next
			// arrow.
			poiSize = ((List<PoiObj>) filterObj.getTag()).size();
			setCheckPoi(filterObj.getPosition());
			break;
		case checkNextPoi:
		case checkPrePoi:
			// Once a route exists, POI paging hides this bar and resets the start countdown
			// instead of moving the selection.
			if(mNaviManager.isRouteExist()){
				setVisibility(GONE);
				removeStartNaviTime();
				startNaviTv.setText("开始导航");
				return;
			}
			mapStatus = status;
			int realPoiIndex = (Integer) data;
			setCheckPoi(realPoiIndex);
			filterObj.setPosition(realPoiIndex);
			break;
		case skimRoute:
			mapStatus = status;
			setContentView(resumeNaviMode);
			resetLockMapTime();
			break;
		case checkRouteDetail:
			mapStatus = status;
			setContentView(skimRouteMode);
			setCheckRoutet((Integer) data);
			break;
		case epidemicData:
			if(mNaviManager.isRouteExist()){
				removeStartNaviTime();
				startNaviTv.setText("开始导航");
			}else{
				mapStatus = status;
				// With no route, a new FilterObj is created and the POI count is taken from the
				// SearchResult in data.
				filterObj = new FilterObj();
				setContentView(skimPoiMode);
				poiSize = ((SearchResult) data).getPois().size();
				setCheckPoi(filterObj.getPosition());
			}
			break;
		case naviSeting:
			boolean isTouch = (Boolean) data;
			// Locks the map only when the value is false.
			if (!isTouch) {
				mNaviManager.LockMap(true);
			}
			break;
		case routeDetail:
			// Restarts the start countdown only for an explicit Boolean false. A RouteBase or true
			// leaves it alone.
			if(data instanceof Boolean){
				boolean flag = (Boolean)data;
				if(!flag){
					resetStartNaviTime();
				}
			}
			break;
		case exitCheckRoute:
			mapStatus = status;
			setContentView(startNaviMode);
			break;
		case lockMap:
			// In a navigating state, locking the map shows the simulation controls for simulated
			// navigation and hides the bar otherwise.
			if(mapStatus==MapStatus.skimRoute || mapStatus==MapStatus.startNavi || mapStatus == MapStatus.startSimNavi){
				if (mNaviManager.isSimNavi()) {
					setContentView(simNaviMode);
				} else {
					setContentView(noneMode);
				}
			}
			removeLockMapTime();
			// In the planned-route states the start countdown stops and the label goes back to the
			// plain start text.
			if(mapStatus==MapStatus.routed||mapStatus==MapStatus.routeDetail||mapStatus==MapStatus.exitCheckRoute){
				removeStartNaviTime();
				startNaviTv.setText(R.string.navi_startnavi);
			}
			break;
		case clossEpidemic:
			setVisibility(VISIBLE);
			break;
		case selectRoute:
			if(data instanceof Boolean && (Boolean)data){
				removeStartNaviTime();
				startNaviTv.setText(R.string.navi_startnavi);
			}
			break;
		case mapModeChang:
		case tmcChang:
		case zoomChangByButton:
			if(mapStatus==MapStatus.skimRoute || mapStatus==MapStatus.startNavi || mapStatus == MapStatus.startSimNavi){
				resetLockMapTime();
			}
			if(mapStatus==MapStatus.routed||mapStatus==MapStatus.stopSimNavi||mapStatus==MapStatus.exitCheckRoute){
				removeStartNaviTime();
				startNaviTv.setText(R.string.navi_startnavi);
			}
			break;
		case touchMap:
			// While a POI or route step is being browsed, touches are ignored. In routed,
			// stopSimNavi or exitCheckRoute, a touch only stops the start countdown. In any other
			// state with a route, the resume panel appears and the lock-map countdown restarts.
			if(mapStatus==MapStatus.checkPoiList||mapStatus==MapStatus.checkRouteDetail||mapStatus==MapStatus.checkNextPoi||mapStatus==MapStatus.checkNextRoute||
					mapStatus==MapStatus.checkPrePoi||mapStatus==MapStatus.checkPreRoute||
					mapStatus==MapStatus.routed||mapStatus==MapStatus.stopSimNavi||mapStatus==MapStatus.exitCheckRoute){
				if(mapStatus!=MapStatus.routed&&mapStatus!=MapStatus.stopSimNavi&&mapStatus!=MapStatus.exitCheckRoute){
					return;
				}
				removeStartNaviTime();
				startNaviTv.setText(R.string.navi_startnavi);
				return;
			}else{
				if (mNaviManager.isRouteExist()) {
					resetLockMapTime();
					setContentView(resumeNaviMode);
				}
			}
			break;
		case routed:
			mapStatus = status;
			// A newly planned route shows the start panel and starts the ten-second countdown to
			// start navigation automatically.
			resetStartNaviTime();
			setContentView(startNaviMode);
			break;
		case startNavi:
			mapStatus = status;
			removeStartNaviTime();
			setContentView(noneMode);
			filterObj = null;
			break;
		case startSimNavi:
			mapStatus = status;
			pauseAndResume.setBackgroundResource(R.drawable.navi_bottomview_simpause_style);
			setContentView(simNaviMode);
			// Applies the saved speed using the same bands as changeSimSpeed, but without
			// advancing it: below 3 uses 1, from 3 up to but not including 5 uses 3, and otherwise
			// 5.
			float simSpeed = UserMsg.getSimSpeed();
			if (simSpeed < 3) {
				changeSpeed.setText(R.string.navi_simspeed_low);
				mNaviManager.getmNaviSession().setSimulationSpeed(1);;
			} else if (simSpeed >= 3 && simSpeed < 5) {
				changeSpeed.setText(R.string.navi_simspeed_middle);
				mNaviManager.getmNaviSession().setSimulationSpeed(3);
			} else {
				changeSpeed.setText(R.string.navi_simspeed_high);
				mNaviManager.getmNaviSession().setSimulationSpeed(5);
			}
			break;
		case cancleSet:
			setContentView(noneMode);
			break;
		case stopSimNavi:
			mapStatus = status;
			setContentView(startNaviMode);
			removeLockMapTime();
			break;
		case routeSeting:
			removeStartNaviTime();
			startNaviTv.setText(R.string.navi_startnavi);
			break;
		case deletRoute:
			mapStatus = status;
			setContentView(noneMode);
			removeStartNaviTime();
			removeLockMapTime();
			break;
		case setCom:
		case setFav:
		case setHome:
			if(data instanceof String){
				String mFlag = (String)data;
				// Only these two flags clear the points overlay and hide the bar. Other strings
				// and non-string data are ignored.
				if(mFlag.equals("myTripEvent")||mFlag.equals("lightNavi")){
					if(mNaviManager.getPointsOverLay()!=null){
						mNaviManager.getPointsOverLay().clean();
					}
					setContentView(noneMode);
				}
			}
			break;
		case checkNextRoute:
		case checkPreRoute:
			mapStatus = status;
			setCheckRoutet((Integer) data);
			break;
		}

	}

	private void setCheckRoutet(int index) {
		// The first step disables preRoute and the last description index disables nextRoute. For
		// example, with 8 descriptions, index 7 disables next. Any index in between enables both.
		this.routeIndex = index;

		if (index == 0) {
			preRoute.setEnabled(false);
		} else {
			preRoute.setEnabled(true);
		}

		if (index == mNaviManager.getmRouteBean().routeBase
				.getDescriptionNumber() - 1) {
			nextRoute.setEnabled(false);
		} else {
			nextRoute.setEnabled(true);
		}
	}

	private void setCheckPoi(int index) {
		// With poiSize 1, index 0 disables both arrows. With poiSize 0, no index equals -1 except
		// a negative one, so next stays enabled.
		this.poiIndex = index;

		if (index == 0) {
			prePoi.setEnabled(false);
		} else {
			prePoi.setEnabled(true);
		}

		if (index == (poiSize - 1)) {
			nextPoi.setEnabled(false);
		} else {
			nextPoi.setEnabled(true);
		}
	}
	
	public void reCheckPoiList(){
		// Broadcasts the current selection again only when it holds at least one POI.
		if(null != filterObj && null != filterObj.getTag()){
			List<PoiObj> pois = (List<PoiObj>) filterObj.getTag();
			if(null != pois && pois.size() > 0){
				mNaviManager.notifyObservers(MapStatus.checkPoiList, filterObj);
			}
		}
	}
	
	/**检查第index个Poi*/
	public void selectPoiByIndex(int index){
		// filterObj must be non-null here, since it is used without a check.
		filterObj.setPosition(index);
		mNaviManager.notifyObservers(MapStatus.checkPoiList, filterObj);
	}
	
	public void naviDataByIndex(int index){
		if(null != filterObj && null != filterObj.getTag()){
			// index must lie within the list, or get throws.
			PoiObj poi = ((List<PoiObj>) filterObj.getTag()).get(index);
			mNaviManager.starRoutPlan(poi.getPoiFavorite());
		}
	}
	
	public List<PoiObj> getPoisFilterObj() {
		if (null != filterObj && null != filterObj.getTag()) {
			return (List<PoiObj>) filterObj.getTag();
		}
		return null;
	}
}
