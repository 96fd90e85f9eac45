/*
 * Navigation settings panel that builds itself when updata receives naviSeting with true: init
 * inflates the layout, wires listeners, loads stored values from UserMsg into the controls and
 * starts an inactivity countdown. Each user change is applied through mNaviManager and, for most
 * settings, saved through UserMsg. timerExit ticks once a second on handler, and any touch or
 * control change restarts it. When the countdown ends it calls onClick(closeSeting), which tears
 * the panel down and notifies observers with naviSeting false. updata also reapplies the stored
 * day/night code when navigation starts or a route is deleted.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

public class NaviSetingView extends BaseView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
	private ToggleButton tmcSpeker;
	private ToggleButton eyeSpeker;
	private RadioGroup spekerMode;
	private RadioGroup dayNightMode;
	private RadioGroup naviVisualAngle;
	private CheckBox openMapZoom;
	private CheckBox openLocation;
	private TextView closeSeting;
	private CheckBox openOffline;
	private ScrollView scrollView;
	/**
	 * Posts and removes timerExit on the thread that created this view; recLen is the count of
	 * ticks left.
	 */
	private Handler handler = new Handler();
	private int recLen = 10;
	private boolean isInitOpen = false;
	
	
	public NaviSetingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
	}

	/**
	 * Inflates a new layout on each call, so it relies on closing having called removeAllViews, or
	 * layouts would stack. Listeners are attached before setData, so the check calls in setData
	 * also fire the RadioGroup listener, which reapplies and saves the same values.
	 */
	private void init() {
		final View inflate = LayoutInflater.from(getContext()).inflate(R.layout.navi_seting_layout, null);
		tmcSpeker = (ToggleButton) inflate.findViewById(R.id.tmcSpeker_bt);
		eyeSpeker = (ToggleButton) inflate.findViewById(R.id.electronicEyes_bt);
		closeSeting = (TextView) inflate.findViewById(R.id.closeSeting);
		closeSeting.setOnClickListener(this);
		tmcSpeker.setOnClickListener(this);
		eyeSpeker.setOnClickListener(this);

		spekerMode = (RadioGroup) inflate.findViewById(R.id.spekerMode_rg);
		dayNightMode = (RadioGroup) inflate.findViewById(R.id.dayAndNight_rg);
		naviVisualAngle = (RadioGroup) inflate.findViewById(R.id.naviVisualAngle_rg);
		spekerMode.setOnCheckedChangeListener(this);
		dayNightMode.setOnCheckedChangeListener(this);
		naviVisualAngle.setOnCheckedChangeListener(this);

		openMapZoom = (CheckBox) inflate.findViewById(R.id.btn_open_mapzoom);
		openMapZoom.setOnCheckedChangeListener(this);
		openLocation = (CheckBox) inflate.findViewById(R.id.btn_open_location);
		openLocation.setOnCheckedChangeListener(this);
		openOffline = (CheckBox) inflate.findViewById(R.id.btn_open_offline);
		openOffline.setOnCheckedChangeListener(this);
		scrollView = (ScrollView)inflate.findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the ScrollView still scroll; the touch only restarts the
				// countdown.
				resetStartNaviTime();
				return false;
			}
		});
		
		this.addView(inflate);
		setData();
		resetStartNaviTime();
		inflate.findViewById(R.id.navi_line).setVisibility(View.GONE);
		inflate.findViewById(R.id.setpage_location_msg).setVisibility(View.GONE);
	}

	/**
	 * Cancels any pending tick before posting, so only one countdown chain runs at a time. The
	 * first tick runs immediately.
	 */
	private  void resetStartNaviTime(){
		removeStartNaviTime();
		handler.post(timerExit);
	}
	/**
	 * Restores recLen to 10 so the next countdown starts full.
	 */
	private  void removeStartNaviTime(){
		handler.removeCallbacks(timerExit);
		recLen = 10;
	}
	// Closes the settings page automatically after about ten seconds without interaction
	private Runnable timerExit = new Runnable() {

		@Override
		public void run() {
			recLen--;
			if (recLen < 0) {
				recLen = 10;
				onClick(closeSeting);
			} else {
				handler.postDelayed(this, 1000);
			}
		}

	};

	/**
	 * Stored codes outside a switch's cases leave that group unchecked. The ToggleButtons only
	 * have click listeners, so setChecked on them applies nothing.
	 */
	private void setData() {
		tmcSpeker.setChecked(UserMsg.getTmcSpekerEnable());
		eyeSpeker.setChecked(UserMsg.getEyeSpekerEnable());

		int spekerMode2 = UserMsg.getSpekerMode();
		switch (spekerMode2) {
		case 2:
			spekerMode.check(R.id.detailedMode);
			break;
		case 1:
			spekerMode.check(R.id.nornalMode);
			break;
		case 0:
			spekerMode.check(R.id.simpleMode);
			break;
		}

		int mapNaviType = UserMsg.getMapNaviType();
		switch (mapNaviType) {
		case 0:
			naviVisualAngle.check(R.id.mode2dNorth);
			break;
		case 1:
			naviVisualAngle.check(R.id.mode2dHead);
			break;
		case 2:
			naviVisualAngle.check(R.id.mode3d);
			break;
		}

		int mapNightMode = UserMsg.getMapNightMode();
		switch (mapNightMode) {
		case 1:
			dayNightMode.check(R.id.dayMode);
			break;
		case 2:
			dayNightMode.check(R.id.nightMode);
			break;
		case 3:
			dayNightMode.check(R.id.autoMode);
			break;
		}

		openMapZoom.setChecked(UserMsg.getHandMapZoomEnable());
		openLocation.setChecked(UserMsg.getLocationMsgDisturbEnable());
		// isInitOpen is set before setChecked so the offline listener saves the value but skips
		// the download check. If the stored value is false, setChecked is not called and
		// isInitOpen stays false.
		if(UserMsg.getSearchRouteOffline() == true){
			isInitOpen = true;
			openOffline.setChecked(UserMsg.getSearchRouteOffline());
		}
		
	}

	/***
	 * 设置语音
	 */
	@Override
	public void onClick(View v) {
		// A ToggleButton has already flipped its state when the click listener runs, so isChecked
		// gives the new value.
		switch (v.getId()) {
		case R.id.tmcSpeker_bt:
			mNaviManager.setTmcSpeker(tmcSpeker.isChecked());
			UserMsg.saveTmcSpekerEnable(tmcSpeker.isChecked());
			resetStartNaviTime();
			break;
		case R.id.electronicEyes_bt:
			mNaviManager.setEyeSpeker(eyeSpeker.isChecked());
			UserMsg.saveEyeSpekerEnable(eyeSpeker.isChecked());
			resetStartNaviTime();
			break;
		case R.id.closeSeting:
			// Dropping the inflated views makes the next naviSeting true notification rebuild the
			// panel through init.
			removeAllViews();
			setVisibility(View.GONE);
			removeStartNaviTime();
			mNaviManager.notifyObservers(MapStatus.naviSeting, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void updata(MapStatus status, Object object) {
		switch (status) {
		case naviSeting:
			// A false value does nothing here; hiding happens only through onClick(closeSeting).
			if ((boolean) object) {
				init();
				setVisibility(View.VISIBLE);
			}
			break;
		case startSimNavi:
		case startNavi: {
			// Uses the navi variant of the night-mode call, as onCheckedChanged does when a route
			// exists. Code 3 selects automatic mode.
			int mapNightMode = UserMsg.getMapNightMode();
			switch (mapNightMode) {
			case 1:
				mNaviManager.setMapNaviNightMode(1);
				break;
			case 2:
				mNaviManager.setMapNaviNightMode(2);
				break;
			case 3:
				mNaviManager.setAutoMapNightMode();
				break;
			}
			break;
		}
		case deletRoute: {
			// After a route is deleted, the plain map variant is used, matching the no-route
			// branch in onCheckedChanged.
			int mapNightMode = UserMsg.getMapNightMode();
			switch (mapNightMode) {
			case 1:
				mNaviManager.setMapNightMode(1);
				break;
			case 2:
				mNaviManager.setMapNightMode(2);
				break;
			case 3:
				mNaviManager.setAutoMapNightMode();
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	public void initView() {
	}

	/**
	 * Treats a key press the same as the close control.
	 */
	public void onKeyDown() {
		onClick(closeSeting);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		resetStartNaviTime();
		switch (group.getId()) {
		case R.id.dayAndNight_rg:
			switch (checkedId) {
			case R.id.dayMode:
				// The same day/night code goes to a different manager call depending on whether a
				// route exists. Codes saved here (1 day, 2 night, 3 auto) are the ones setData and
				// updata read back.
				if(mNaviManager.isRouteExist()){
					mNaviManager.setMapNaviNightMode(1);
				}else{
					mNaviManager.setMapNightMode(1);
				}
				UserMsg.saveMapNightMode(1);
				break;
			case R.id.nightMode:
				if(mNaviManager.isRouteExist())
				{	
					mNaviManager.setMapNaviNightMode(2);
				}else{
					mNaviManager.setMapNightMode(2);
				}
				UserMsg.saveMapNightMode(2);
				break;
			case R.id.autoMode:
				mNaviManager.setAutoMapNightMode();
				UserMsg.saveMapNightMode(3);
				break;
			}
			break;
		case R.id.naviVisualAngle_rg:
			switch (checkedId) {
			case R.id.mode2dNorth:
				// Unlike the other groups, the visual angle is applied but not saved through
				// UserMsg.
				mNaviManager.getMCarItemizedOverlay().setNaviType(0);
				break;
			case R.id.mode2dHead:
				mNaviManager.getMCarItemizedOverlay().setNaviType(1);
				break;
			case R.id.mode3d:
				mNaviManager.getMCarItemizedOverlay().setNaviType(2);
				break;
			}
			break;
		case R.id.spekerMode_rg:
			switch (checkedId) {
			case R.id.detailedMode:
				// Speaker mode codes are 2 detailed, 1 normal and 0 simple, the same mapping
				// setData uses.
				mNaviManager.setSpeakMode(2);
				UserMsg.saveSpekerMode(2);
				break;
			case R.id.nornalMode:
				mNaviManager.setSpeakMode(1);
				UserMsg.saveSpekerMode(1);
				break;
			case R.id.simpleMode:
				mNaviManager.setSpeakMode(0);
				UserMsg.saveSpekerMode(0);
				break;
			}
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.btn_open_mapzoom:
			openMapZoom.setChecked(isChecked);
			mNaviManager.getMCarItemizedOverlay().setAutoZoomMap(isChecked);
			UserMsg.saveHandMapZoomEnable(isChecked);
			break;
		case R.id.btn_open_location:
			openLocation.setChecked(isChecked);
			UserMsg.saveLocationMsgDisturbEnable(isChecked);
			break;
		case R.id.btn_open_offline://是否开启离线
			openOffline.setChecked(isChecked);
			UserMsg.saveSearchRouteOffline(isChecked);
			mNaviManager.setDataPreference();
			// The check runs only for a user change to on; the initial load sets isInitOpen to
			// skip it once.
			if(!isInitOpen){
				if(isChecked)
				{
					if(!WorldManager.getInstance().isInited()){
						//辅助数据未初始化，进行初始化
						WorldManager.getInstance().init();
					}

					// The early returns here leave isInitOpen unchanged, which is already false in
					// this branch.
					Point carPoint = NaviManager.getNaviManager().getCarPoint();
					if(carPoint == null){
						return;
					}
					final int id = WorldManager.getInstance().getPedIdByPosition(carPoint);
					if(id < 0){
						return;
					}
					if(!WorldManager.getInstance().dataExist(id)){
						//判断当前地图区域数据是否存在,如果不存在弹框让用户下载
						PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(new OnDialogListener(){
							@Override
							public void onOk() {
								// Keeps the text before the first ':' and then before the first
								// '.', and turns '/' into '.'; for example "a/b.dat:x" gives
								// "a/b.dat", then "a/b", then the tag "a.b".
								String dataFileWithoutExt = WorldManager.getInstance().getDataFileWithoutExt(
										id).split(":")[0];
								String[] split = dataFileWithoutExt.split("\\.");
								String tag = split[0].replace("/", ".");
								FilterObj obj = new FilterObj();
								obj.setKey("SettingPage");
								obj.setTag(tag);
								((MainActivity) getContext()).showPage(
										20001,
										101, obj,
											false, null, null);
							}
							@Override
							public void onCancel() {
							}
						}, null);
						// The view's context must be MainActivity for the cast in onOk to succeed.
						PopDialogManager.getInstance(getContext()).addDialogID(46);
					}
				}

			}
			isInitOpen = false;
			break;

		default:
			break;
		}
	}
}
