/*
 * Drives the launcher's phone screen. Three tab icons (call logs, contacts and dial pad) switch a
 * shared CustomView through an index of 0, 1 or 2, and each switch records a statistics event. The
 * active tab is held in both index and currentMenu, which onClick always moves together. onResume
 * and onReceiveData reuse them to refresh only the tab that the granted permissions allow.
 * Lifecycle hooks report module statistics and send this page's fixed position, 3, to the channel
 * senders, while filter flags and received codes trigger delayed refreshes or simulated tab
 * clicks.
 */
package com.ellaza.meldeza.launcher.views.view.phonepage;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.presenters.manager.sendDataToCarManager;

/**
 * 电话
 *
 */
public class PhonePage extends BasePage implements View.OnClickListener {
	private Context mContext;
	private ActivityInterface mAif;
	private View currentMenu;
	private ImageView imvDialPad;
	private ImageView imvContacts;
	private ImageView imvCallLogs;
	private CustomView mCustomView;
	/**
	 * Set only inside the posted runnable below, so it stays 0 until the title layout has been
	 * measured.
	 */
	private int measuredHeight;
	/**
	 * Stays 0 when the context is not a MainActivity or no screen size is returned.
	 */
	private int screenHeight;
	/**
	 * Mirrors currentMenu: 0 is call logs, 1 contacts, 2 dial pad; starting at 0 matches the
	 * call-log icon selected at the end of the constructor.
	 */
	private int index = 0;

	public PhonePage(Context context, View frame, ActivityInterface aif) {
		super(context, frame, aif);
		mContext = context;
		mAif = aif;
		if (mContext instanceof MainActivity) {
			Point sSize = CommonUtil.getScreenSize((MainActivity) mContext);
			if (sSize != null) {
				screenHeight = sSize.y;
			}
		}
		mCustomView = (CustomView) frame.findViewById(R.id.custom_view);
		imvDialPad = (ImageView) frame.findViewById(R.id.imv_dial_pad);
		imvContacts = (ImageView) frame.findViewById(R.id.imv_contacts);
		imvCallLogs = (ImageView) frame.findViewById(R.id.imv_call_log);
		final ScaleLinearLayout lnlytTitle = (ScaleLinearLayout) frame.findViewById(R.id.lnlyt_phone_title);
		// Posted so it runs after layout, when getMeasuredHeight is meaningful; read directly in
		// the constructor it would be 0.
		lnlytTitle.post(new Runnable() {
			@Override
			public void run() {
				measuredHeight = lnlytTitle.getMeasuredHeight();
				int nigationBarHeight = ((MainActivity) mContext).getNavigationBarHeight();

				// One quarter of the space left under the title, minus a margin. For example, a
				// height of 1920, a title of 120, a bar of 96 and dip2px values of 87 and 30 give
				// (1920-120-96-87)/4-30 = 404-30 = 374.
				mCustomView.setDialOneKeyHeight((screenHeight - measuredHeight - nigationBarHeight
						- CommonUtil.dip2px(mContext, 29))  / 4 - CommonUtil.dip2px(mContext, 10));
			}
		});
		
		frame.findViewById(R.id.imv_back).setOnClickListener(this);
		imvDialPad.setOnClickListener(this);
		imvContacts.setOnClickListener(this);
		imvCallLogs.setOnClickListener(this);
		currentMenu = imvCallLogs;
		currentMenu.setSelected(true);
	}

	/**
	 * Any index outside 0 to 2 sends an empty title, yet still passes the index on to updateView.
	 */
	public void update(int index) {
		/*** 阿拉丁统计 ***/
		String title = "";
		switch (index) {
			case 0:
				title = "Phone_CallRecords";
				break;
			case 1:
				title = "Phone_Contacts";
				break;
			case 2:
				title = "Phone_DialPhone_DialPhone";
				break;
		}
		StatisticsManager.getInstance().onEvent_View_OnClick(mContext, title);
		mCustomView.updateView(index);
	}

	@Override
	public void viewDidAppear(int oldViewPos) {
		// The superclass runs first, and then the position is sent through MainActivity, which
		// mAif must be for the cast to succeed.
		super.viewDidAppear(oldViewPos);
		// 发送通道
		((MainActivity) mAif).sendMuChannelByViewPos(this.getMyViewPosition());
	}
	
	@Override
	public void viewWillAppear(int oldViewPos) {
		super.viewWillAppear(oldViewPos);
		/*** 阿拉丁统计 ***/
		StatisticsManager.getInstance().onEvent_ModuleOpen(mContext, "Phone");
		StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Phone_CallRecords");
		StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Phone_CallRecords_AllCalls");
		// The page position is also sent here through the car data manager, before the page
		// appears.
		sendDataToCarManager.getInstance(mContext).onMuChannel(this.getMyViewPosition());
	}

	@Override
	public void viewWillDisappear(int oldViewPos) {
		Log.e("message", "viewWillDisappear");
		super.viewWillDisappear(oldViewPos);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("message", "onDestroy");
		/*** 阿拉丁统计 ***/
		StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Phone", false, System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean checkLogs = XPermissionManager.getInstance((AppActivity) mContext).checkPermissions(new String[] { Manifest.permission.READ_CALL_LOG });
		boolean checkContacts = XPermissionManager.getInstance((AppActivity) mContext).checkPermissions(new String[] { Manifest.permission.READ_CONTACTS });
		// With only one permission, only its own tab refreshes. For example, with contacts granted
		// and index 2, nothing updates, and the dial pad refreshes only when both permissions are
		// held.
		if (checkLogs || checkContacts) {
			if (checkLogs && checkContacts) {
				TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				int callState = mTelephonyManager.getCallState();
				// With both permissions, update runs once when the phone is idle or when tab 0 or
				// 1 is shown; each call also logs a statistics event.
				if (callState == TelephonyManager.CALL_STATE_IDLE) {
					update(index);
				} else if (index == 0 || index == 1) {
					update(index);
				} 
			} else if (checkLogs && index == 0) {
				update(index);
			} else if (checkContacts && index == 1) {
				update(index);
			}
		} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to the previous page and is consumed; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mAif.showPrevious(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Each tab case ignores a click on the icon that is already selected, so no duplicate
		// statistics event is sent. Deselecting before swapping keeps exactly one icon selected.
		switch (v.getId()) {
			case R.id.imv_back:
				// Unlike the back key path, this also closes the soft keyboard before leaving.
				CommonUtil.closeSoftBoard(mContext);
				mAif.showPrevious(null);
				break;
			case R.id.imv_dial_pad:
				if (currentMenu != v) {
					index = 2;
					currentMenu.setSelected(false);
					currentMenu = imvDialPad;
					currentMenu.setSelected(true);
					update(index);
				}
				break;
			case R.id.imv_contacts:
				if (currentMenu != v) {
					index = 1;
					currentMenu.setSelected(false);
					currentMenu = imvContacts;
					currentMenu.setSelected(true);
					update(index);
				}
				break;
			case R.id.imv_call_log:
				if (currentMenu != v) {
					index = 0;
					currentMenu.setSelected(false);
					currentMenu = imvCallLogs;
					currentMenu.setSelected(true);
					update(index);
				}
				break;
		}
	}

	@Override
	public void setFilterObj(int oState, final FilterObj obj) {
		super.setFilterObj(oState, obj);
		// A null object is ignored, and flags other than 401 to 404 only reach the superclass.
		// Each Handler is bound to the calling thread's looper.
		if (obj != null) {
			switch (obj.getFlag()) {
				case 401:
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mCustomView.getMissCall();
						}
					}, 200);
					break;
				case 402:
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// Changes the view only: index and currentMenu keep their values,
							// unlike performClick below, which goes through onClick.
							mCustomView.updateView(0);
						}
					}, 200);
					break;
				case 403:
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// Simulating the click keeps index, selection and statistics in step
							// with the shown tab.
							imvContacts.performClick();
						}
					}, 200);
					break;
				case 404:
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							mCustomView.updateView(0);
						}
					}, 200);
					break;
			}
		}
	}

	@Override
	public void onReceiveData(int page, int what, Object object) {
		super.onReceiveData(page, what, object);
		// Only messages addressed to this page's position are handled.
		if (page == this.getMyViewPosition()) {
			switch (what) {
				// Refreshes only while the call-log tab is shown and call log permission is held.
				case 101:
					if (index == 0) {
						if (XPermissionManager.getInstance((AppActivity) mContext).checkPermissions(new String[]{Manifest.permission.READ_CALL_LOG})) {
							update(index);
						}
					}
					break;
				case 400:
					// Refreshes the current tab without any permission or call state check.
					update(index);
					break;
				case 401:
					// Here the delay is 100 ms, while the same flag in setFilterObj waits 200 ms.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mCustomView.getMissCall();
						}
					}, 100);
					break;
				case 402:
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							imvCallLogs.performClick();
						}
					}, 200);
					break;
				case 403:
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							imvContacts.performClick();
						}
					}, 200);
					break;
			}
		}
	}

	@Override
	public int getMyViewPosition() {
		// Used as this page's address in viewDidAppear, viewWillAppear and onReceiveData.
		return 3;
	}
}
