/*
 * Handles the reply to a sync request. A failure is logged and syncCheck is called again, so
 * polling continues. A success is parsed and checked for session expiry. If the bridge is running,
 * a SyncKeyTask is submitted and syncCheck is called immediately, without waiting for the task.
 */
package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.model.SyncResponse;

import org.json.JSONObject;

class SyncKeyCallback implements HttpCallback {
	final WechatBridge manager;
	final OnWechatLifeListener listener;

	SyncKeyCallback(WechatBridge manager, OnWechatLifeListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	public final void onFail(final Exception exception) {
		if (DebugLog.isDebug()) {
			DebugLog.log("updateSyncKey onFail = "
					+ exception.getLocalizedMessage());
		}
		manager.syncCheck(listener);
	}

	public final void onSuccess(Object data) {
		if (DebugLog.isDebug()) {
			DebugLog.log( "updateSyncKey onSuccess = "
					+ "data =" + data);
		}
		SyncResponse response = WeChatJson.parseSyncResponse((JSONObject) data);
		// An expired session or a stopped bridge returns without calling syncCheck, which ends
		// this polling chain.
		if (manager.handleSessionExpired(response.getBaseResponse().getRet(),listener)) {
			return;
		}
		if (!manager.isRunning) {
			return;
		}
		manager.executorService.submit(new SyncKeyTask(this, response));
		manager.syncCheck(listener);
	}
}
