/*
 * Turns system and car broadcasts into launcher actions for one MainActivity. Connectivity changes
 * push status codes to pages through sendToPage and open or close the network dialog. Screen-off
 * and unlock events update the shared Configs foreground flags, and shutdown exits the car link. A
 * COMMAND_SEND query gets a result broadcast, and Home or recent-apps presses close the voice
 * view. Any unmatched action is forwarded with its COMMAND_DATA extra to
 * MainActivity.onCommandReceive; branches compare intent.getAction(), which has to be non-null.
 */
package com.ellaza.meldeza.launcher.common.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.SoundRecordManager;
import com.ellaza.meldeza.launcher.presenters.manager.WmAitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.sendDataToCarManager;
import com.meldeza.android.welink.muapi.WLMuManager;

import org.json.JSONObject;

public class CommandReceive extends BroadcastReceiver {
	private boolean isFirstPower = true;

	private MainActivity mActivity;
	private final static String SYSTEM_DIALOG_REASON_KEY = "reason";
	private final static String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	private final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private final static String SYSTEM_DIALOG_REASON_LOCK = "lock";
	private final static String SYSTEM_DIALOG_REASON_ASSIST = "assist";

	public CommandReceive(MainActivity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Passed as the payload of the (1, 51) page message in both connected branches.
		Integer integer = 1;
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 网络变化广播
			// 获取ConnectivityManager对象对应的NetworkInfo对象
			// 获取WIFI连接的信息
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
			// 获取GPRS连接的信息
			NetworkInfo mobileInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();

			// Branches are tested in order: mobile connected without Wi-Fi, then neither
			// connected, then Wi-Fi connected whatever mobile is; if Wi-Fi info is null none of
			// them runs even with mobile up, and with Wi-Fi connected but mobile info null only
			// the third runs.
			if (wifiState != null && mobileState != null
					&& NetworkInfo.State.CONNECTED != wifiState
					&& NetworkInfo.State.CONNECTED == mobileState) {
				// 移动网络已连接
				mActivity.sendToPage(1, 215, null);
				mActivity.sendToPage(10019, 215, null);
				mActivity.sendToPage(1, 12, null);
				mActivity.sendToPage(10018, 64, null);
				mActivity.sendToPage(10019, 64, null);
				PopDialogManager.getInstance(mActivity).closeNetWorkDialog();
				mActivity.sendToPage(10016, 34, null);
				mActivity.sendToPage(1, 51, integer);

			} else if (wifiState != null && mobileState != null
					&& NetworkInfo.State.CONNECTED != wifiState
					&& NetworkInfo.State.CONNECTED != mobileState) {
				// 手机没有任何的网络
				mActivity.sendToPage(1, 216, null);
				mActivity.sendToPage(10019, 216, null);
				mActivity.sendToPage(1, 11, null);
				mActivity.sendToPage(10018, 65, null);
				// With no network, dialog id 2 is queued, whereas both connected branches close
				// the network dialog instead.
				PopDialogManager.getInstance(mActivity).addDialogID(2);
			} else if (wifiState != null
					&& NetworkInfo.State.CONNECTED == wifiState) {
				// 无线网络已连接
				mActivity.sendToPage(1, 214, null);
				mActivity.sendToPage(10019, 214, null);
				mActivity.sendToPage(1, 12, null);
				mActivity.sendToPage(10018, 64, null);
				mActivity.sendToPage(10019, 64, null);
				PopDialogManager.getInstance(mActivity).closeNetWorkDialog();
				mActivity.sendToPage(10016, 34, null);
				mActivity.sendToPage(1, 51, integer);
			}
		} else if (action.equals("android.intent.action.SCREEN_OFF")) {
			// 屏幕睡眠
			LogManager.e("onReceive(),ACTION_SCREEN_OFF");
			// Marks the app as background only when a pause time is set and lies more than 1500 ms
			// from now in either direction; e.g. pause at 10000 and screen-off at 12000 gives 2000
			// > 1500, so isForeground turns false, while 10800 gives 800 and leaves it as it was.
			if (Configs.Time_Last_Pause != 0
					&& (System.currentTimeMillis() - Configs.Time_Last_Pause > 1500 || Configs.Time_Last_Pause
							- System.currentTimeMillis() > 1500)) {
				Configs.isForeground = false;
			}
			// The recording view is dismissed on screen-off only when no car is connected.
			if(!Configs.isConnectCar){
				SoundRecordManager.getSoundRecordManager().dismiss();
			}
		} else if (action.equals("android.intent.action.SCREEN_ON")) {
			// 屏幕唤醒
			LogManager.e("onReceive(),ACTION_SCREEN_ON");
		} else if (action.equals("android.intent.action.USER_PRESENT")) {
			// 屏幕解锁
			LogManager.e("onReceive(),ACTION_USER_PRESENT");
			// 程序结束的时间放到唤醒时
			Configs.Time_Last_Pause = 0;
			// Clearing the pause time first makes the next screen-off check see zero and leave
			// isForeground alone; unlocking then marks the app foreground.
			Configs.isForeground = true;
		} else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
			// The car side is told to exit before the music link singleton is destroyed.
			sendDataToCarManager.getInstance(context).toExitWelink(false);
			WLMuManager.getInstance(mActivity).destroy();
		} else if (action.equals("com.meldeza.action.COMMAND_SEND")) {// 接收车机指令
			// Expected shape is {"command":{"method":"getWeLinkState"}}; empty data, a missing
			// key, another method or any parse exception ends without a reply.
			String result = intent.getStringExtra("com.meldeza.extra.COMMAND_DATA");
			if (TextUtils.isEmpty(result)) {
				return;
			}
			try {
				JSONObject object = new JSONObject(result);
				if (!(object.isNull("command"))) {
					JSONObject command = object.getJSONObject("command");
					if (!(command.isNull("method"))) {
						String method = command.getString("method");
						if (method.equalsIgnoreCase("getWeLinkState")) {
							// Replies on the result action with the current car connection flag.
							CommonUtil.sendCommandBroadCast(context, "com.meldeza.action.COMMAND_RESULT",
									"WeLink", "onWeLinkState", Configs.isConnectCar);
						}
					}
				}
			} catch (Exception e) {
			}
		} else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// Short Home and recent-apps both close the Aitalk view with argument 0, only while it
			// is shown; lock and assist reasons are accepted but do nothing.
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				// 短按Home键
				if (Configs.isShowAitalkView) {
					WmAitalkManager.getInstance(context).onClose(0);
				}
			} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				// 长按Home键
				if (Configs.isShowAitalkView) {
					WmAitalkManager.getInstance(context).onClose(0);
				}
			} else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
				// 锁屏
			} else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
				// samsung 长按Home键
			}
		} else {
			// 其他指令交给MainActivity处理
			String result = intent.getStringExtra("com.meldeza.extra.COMMAND_DATA");
			// The extra may be null; it is forwarded unchanged with true as the second argument.
			mActivity.onCommandReceive(result, true);
		}
	}
}
