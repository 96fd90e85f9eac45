/*
 * Navigation settings page that loads stored choices from UserMsg into two toggles, three radio
 * groups and three check boxes, then writes every change back. Each handler follows one pattern:
 * if the map has finished initialising, it pushes the change to NaviManager at once; whether or
 * not it did, it saves the value through UserMsg. The offline-route box is handled differently.
 * Its change is undone on the screen and only re-applied inside the permission callback from
 * OutCallNaviManager. When the user switches it on, that callback may also offer to download
 * missing offline data.
 */
package com.ellaza.meldeza.launcher.views.view.settingpage;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;

public class SettingPageNaviView extends BasePageView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,android.widget.CompoundButton.OnCheckedChangeListener {
	private RadioGroup spekerMode, dayNightMode,naviVisualAngle;
	private ToggleButton tmcSpeker,eyeSpeker;
	private View mView;
	private ActivityInterface mAif;
	private NaviManager naviManager;
	private CheckBox openLocation,openMapZoom,openOffline;
	/**
	 * Set to true by setData when the stored offline setting is already on, so the permission
	 * callback that follows this restore does not offer a download; the callback clears it again.
	 */
	private boolean isInitOpen = false;

	public SettingPageNaviView(Context context, ActivityInterface aif,MainActivity activity) {
		super(context);
		this.mAif = aif;
		this.naviManager = NaviManager.getNaviManager();
		setData();
	}

	@Override
	public View initView() {
		mView = View.inflate(mContext, R.layout.layout_setting_navi, null);
		tmcSpeker = (ToggleButton)mView.findViewById(R.id.setpage_tmcSpeker_bt);
		eyeSpeker = (ToggleButton)mView.findViewById(R.id.setpage_electronicEyes_bt);
		tmcSpeker.setOnClickListener(this);
		eyeSpeker.setOnClickListener(this);
		spekerMode = (RadioGroup)mView.findViewById(R.id.setpage_spekerMode_rg);	
		dayNightMode = (RadioGroup)mView.findViewById(R.id.setpage_dayAndNight_rg);
		naviVisualAngle = (RadioGroup)mView.findViewById(R.id.setpage_naviVisualAngle_rg);
		spekerMode.setOnCheckedChangeListener(this);
		dayNightMode.setOnCheckedChangeListener(this);
		naviVisualAngle.setOnCheckedChangeListener(this);
		openLocation = (CheckBox) mView.findViewById(R.id.btn_open_location);
		openLocation.setOnCheckedChangeListener(this);
		openMapZoom = (CheckBox) mView.findViewById(R.id.btn_open_mapzoom);
		openMapZoom.setOnCheckedChangeListener(this);
		openOffline = (CheckBox) mView.findViewById(R.id.btn_open_offline);
		openOffline.setOnCheckedChangeListener(this);
		mView.findViewById(R.id.setpage_location_msg).setVisibility(View.GONE);
		return mView;
	}

	public void setData() {
		boolean tmcSpeker = UserMsg.getTmcSpekerEnable();
		 this.tmcSpeker.setChecked(tmcSpeker);
		
		boolean eyeSpeker = UserMsg.getEyeSpekerEnable();
		this.eyeSpeker.setChecked(eyeSpeker);

		// Speaker codes 0, 1 and 2 select simpleMode, nornalMode and detailedMode;
		// onCheckedChanged saves these same codes, and any other value leaves the group as it is.
		int spekerMode = UserMsg.getSpekerMode();
		switch (spekerMode) {
		case 0:
			this.spekerMode.check(R.id.simpleMode);
			break;
		case 1:
			this.spekerMode.check(R.id.nornalMode);
			break;
		case 2:
			this.spekerMode.check(R.id.detailedMode);
			break;
		default:
			break;
		}
		
		// Codes 0, 1 and 2 select mode2dNorth, mode2dHead and mode3d, which are the values written
		// by onCheckedChanged.
		int naviType = UserMsg.getMapNaviType();
		switch (naviType) {
		case 0:
			this.naviVisualAngle.check(R.id.mode2dNorth);
			break;
		case 1:
			this.naviVisualAngle.check(R.id.mode2dHead);
			break;
		case 2:
			this.naviVisualAngle.check(R.id.mode3d);
			break;
		default:
			break;
		}
		
		
		// Night-mode codes start at 1 and 3 means auto; a stored 0 matches no case and leaves the
		// group unchanged.
		int nightMode = UserMsg.getMapNightMode();
		switch (nightMode) {
		case 3:
			this.dayNightMode.check(R.id.autoMode);
			break;
		case 1:
			this.dayNightMode.check(R.id.dayMode);
			break;
		case 2:
			dayNightMode.check(R.id.nightMode);
			break;
		default:
			break;
		}
		openLocation.setChecked(UserMsg.getLocationMsgDisturbEnable());
		openMapZoom.setChecked(UserMsg.getHandMapZoomEnable());
		// The box is only set when the stored value is true, so a stored false never starts the
		// permission flow in onCheckedChanged.
		if (UserMsg.getSearchRouteOffline() ){
			isInitOpen = true;
			openOffline.setChecked(UserMsg.getSearchRouteOffline());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setpage_tmcSpeker_bt:
			// A change is applied live only once the map is initialised, but it is saved in every
			// case.
			if (isMapRuning()) {
				naviManager.setTmcSpeker(tmcSpeker.isChecked());
			}
			UserMsg.saveTmcSpekerEnable(tmcSpeker.isChecked());
			break;
		case R.id.setpage_electronicEyes_bt:
			if (isMapRuning()) {
				naviManager.setEyeSpeker(eyeSpeker.isChecked());
			}
			UserMsg.saveEyeSpekerEnable(eyeSpeker.isChecked());
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Dispatch is first on the group and then on the checked button; a check() call in setData
		// comes through here too and saves the same value again.
		int id = group.getId();
		switch (id) {

		case R.id.setpage_spekerMode_rg:
			switch (checkedId) {
			case R.id.simpleMode:
				if (isMapRuning()) {
					naviManager.setSpeakMode(0);
				}
				UserMsg.saveSpekerMode(0);
				break;
			case R.id.nornalMode:
				if (isMapRuning()) {
					naviManager.setSpeakMode(1);
				}
				UserMsg.saveSpekerMode(1);
				break;
			case R.id.detailedMode:
				if (isMapRuning()) {
					naviManager.setSpeakMode(2);
				}
				UserMsg.saveSpekerMode(2);
				break;
			default:
				break;
			}
			break;
		case R.id.setpage_dayAndNight_rg:
			switch (checkedId) {
			case R.id.autoMode:
				if (isMapRuning()) {
					// Auto mode has its own NaviManager call, but it is stored as code 3 to match
					// setData.
					naviManager.setAutoMapNightMode();
				}
				UserMsg.saveMapNightMode(3);
				break;
			case R.id.dayMode:
				if (isMapRuning()) {
					naviManager.setMapNightMode(1);
				}
				UserMsg.saveMapNightMode(1);
				break;
				case R.id.nightMode:
					if (isMapRuning()) {
						naviManager.setMapNightMode(2);
					}
					UserMsg.saveMapNightMode(2);
					break;
				default:
					break;
			}
			break;
		case R.id.setpage_naviVisualAngle_rg:

			switch (checkedId) {
			case R.id.mode2dNorth:
				if (isMapRuning()) {
					naviManager.getMCarItemizedOverlay().setNaviType(0);
				}
				UserMsg.saveMapNaviType(0);
				break;
			case R.id.mode2dHead:
				// Heading-up is applied live only when a route also exists; otherwise only the
				// stored value changes.
				if( isMapRuning()&&naviManager.isRouteExist() ){
					naviManager.getMCarItemizedOverlay().setNaviType(1);
				}
				UserMsg.saveMapNaviType(1);
				break;
			case R.id.mode3d:
				if (isMapRuning()) {
					naviManager.getMCarItemizedOverlay().setNaviType(2);
				}
				UserMsg.saveMapNaviType(2);
				break;
				default:
					break;
			}
			break;
		default:
			break;
		}
	}
	
	private boolean isMapRuning(){
		return naviManager.isMapInitFinish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.btn_open_location:
				// Setting the same state again does not notify the listener, because
				// CompoundButton only reports real changes.
				openLocation.setChecked(isChecked);
				UserMsg.saveLocationMsgDisturbEnable(isChecked);
				break;
			case R.id.btn_open_mapzoom:
				openMapZoom.setChecked(isChecked);

				if (isMapRuning()) {
					naviManager.getMCarItemizedOverlay().setAutoZoomMap(isChecked);
				}
				UserMsg.saveHandMapZoomEnable(isChecked);
				break;
			case R.id.btn_open_offline:
				// The state is copied into a final local so the anonymous callback below can read
				// it.
				final boolean b = isChecked;
				// The box is forced back to unchecked with its listener detached, so the screen
				// only shows the new state once the permission callback runs; if that never
				// happens, the box stays off and nothing is saved.
				openOffline.setOnCheckedChangeListener(null);
				openOffline.setChecked(false);
				openOffline.setOnCheckedChangeListener(this);
				 OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {
						@Override
						public void filter() {
							// The listener is detached while the box is set, so this does not go
							// through the permission request a second time.
							openOffline.setOnCheckedChangeListener(null);
							openOffline.setChecked(b);
							openOffline.setOnCheckedChangeListener(SettingPageNaviView.this);
							 UserMsg.saveSearchRouteOffline(b);
							NaviManager.getNaviManager().setDataPreference();
							// When switched on by the user, offer to download the offline data for the car's position if it is missing
							if (!isInitOpen && b) {
								// WorldManager is initialised on demand before the position
								// lookups below.
								if (!WorldManager.getInstance().isInited()) {
									WorldManager.getInstance().init();
								}
								Point carPoint = NaviManager.getNaviManager().getCarPoint();
								// The early returns here skip the reset at the end, but isInitOpen
								// is already false in this branch.
								if (carPoint == null) {
									return;
								}
								final int id = WorldManager.getInstance().getPedIdByPosition(carPoint);
								// A negative id means the car position maps to no data region, so
								// no download is offered.
								if (id < 0) {
									return;
								}
								if (!WorldManager.getInstance().dataExist(id)) {
									PopDialogManager.getInstance(mContext)
										.setNavDialogDialogListener(new OnDialogListener() {
											@Override
											public void onOk() {
												String identifier = WorldManager.getInstance().getDataFileWithoutExt(id);
												LogManager.d("download",identifier);
												// Example: "a/b.c:d" becomes "a/b.c" after the colon
												// split, then "a/b" after the dot split, then "a.b"
												// once the slash is replaced.
												String identifiers = identifier.split(":")[0].split("\\.")[0].replace("/", ".");
												FilterObj obj = new FilterObj();
												obj.setKey("SettingPage");
												obj.setTag(identifiers);
												mAif.showPage(10014, 101, obj, false, null,null);
											}

											@Override
											public void onCancel() {
											};
										}, null);
									// The dialog listener is registered before the dialog id is
									// added, so its onOk can open the download page.
									PopDialogManager.getInstance(mContext).addDialogID(46);
								}
							}
							// This is cleared after the first callback, so later toggles count as
							// user actions and can offer a download.
							isInitOpen = false;
						}
					});
				break;
			default:
				break;
		}
	}
}
