/*
 * Fills in and sends one statistics event. An event with no appId is dropped, and an empty userId
 * is looked up by appId. A session is created on demand when the app has none, so events arriving
 * before saveInitInfo still share one id until saveInitInfo replaces it.
 */
package com.ellaza.android.statistics;

import android.text.TextUtils;

/**
 * 统计事件任务类
 */
public final class UdsEventInfoTask implements Runnable {

	// 存储控制对象
	private UDSStorageController storage;
	// 事件对象
	private EventWrapper eventInfo;

	/**
	 * 构造器
	 * 
	 * @param storage
	 *            对象
	 * @param eventInfo
	 *            事件信息
	 */
	public UdsEventInfoTask(UDSStorageController storage, EventWrapper eventInfo) {
		this.storage = storage;
		this.eventInfo = eventInfo;
	}

	/**
	 * 任务执行
	 */
	public void run() {
		if (DebugLog.isEnabled()) {
			DebugLog.error("UDSStorageController", "addEventInfo2-mUDSEventInfo2=" + eventInfo);
		}
		// 当userid为空时，按appid取之前的userid进行记录。当appid为空时，直接不进行记录
		if (eventInfo != null) {
			UdsEvent event = eventInfo.event;
			if(event!=null){
				String appId = event.appId;
				String userId = event.userId;

				if (CommonUtils.isEmpty(appId)) {

					if (DebugLog.isEnabled()) {
						DebugLog.error("UDSStorageController", "addEventInfo2-appid为空，埋点失败=");
					}
					return;
				}

				// 当userid为空时，进行补充
				if (CommonUtils.isEmpty(userId)) {
					// 通过appid去取user id
					userId = storage.getUserIdByAppId(appId);
					if (DebugLog.isEnabled()) {
						DebugLog.error("UDSStorageController", "addEventInfo2-lastUserId=" + userId);
					}
					// 进行重新设值
					event.userId = userId;
				}
			}

			// A wrapper whose event is null is not sent.
			if (storage.adapterController != null && eventInfo.event != null) {
				String appId = eventInfo.event.appId;
				// 获取sessionID
				String sessionID = storage.getSessionId(appId);

				if (DebugLog.isEnabled()) {
					DebugLog.error("UDSStorageController", "addEventInfo2-sessionID=" + sessionID);
				}
				// An empty or missing session id is generated and stored for this appId, so later
				// events of the same app reuse it.
				if (TextUtils.isEmpty(sessionID)) {
					sessionID = storage.generateSessionId();
					storage.setSessionId(appId, sessionID);
				}
				storage.adapterController.addEventData(eventInfo, sessionID);
			}
		}
	}

}
