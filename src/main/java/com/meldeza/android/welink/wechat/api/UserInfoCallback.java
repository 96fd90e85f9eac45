/*
 * Polls for the user bound to the device. While the client runs, a reply that carries openid is
 * parsed through the client's parseUserInfo and sent to the listener as event 8, which ends the
 * loop. Any other reply, a thrown exception or a failure queues another request one second later
 * through the handler.
 */
package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback2;
import com.meldeza.android.welink.wechat.model.DevUserInfo;

import org.json.JSONObject;

class UserInfoCallback implements HttpCallback2<JSONObject> {
	private WechatDeviceClient owner;
	
	UserInfoCallback(WechatDeviceClient owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(JSONObject data) {
		if (owner.isRunning()) {
	        try {
	            if (DebugLog.isEnabled()) {
	                DebugLog.log("getDevUserInfo - onSuccess() ---> data = [" + data.toString() + "]");
	            }

	            if (data.has("openid")) {
	                // This drops any user-info request still queued, so nothing re-triggers the
	                // loop after a match.
	                owner.handler.removeMessages(WechatDeviceClient.EV_GET_USER_INFO);

	                // 解析用户信息
	                DevUserInfo userInfo = owner.parseUserInfo(data);

	                owner.listener.onDeviceResponse(8, userInfo);
	                // Returning here skips the retry below. Execution reaches the retry only when
	                // there is no openid or something threw.
	                return;
	            }
	        } catch (Exception e) {
	            if (DebugLog.isEnabled()) {
	                DebugLog.log("getDevUserInfo - onSuccess() ---> ex = [" + e.toString() + "]");
	            }
	        }

	        owner.handler.sendEmptyMessageDelayed(WechatDeviceClient.EV_GET_USER_INFO, 1 * 1000);
		}
	}

	@Override
	public void onFail(int status, String info) {
		 if (!owner.isRunning())
	            return;

	        owner.handler.sendEmptyMessageDelayed(WechatDeviceClient.EV_GET_USER_INFO, 1 * 1000);

	        if (DebugLog.isEnabled()) {
	            DebugLog.log("getDevUserInfo - onFail() --->status =  " + status
	                    + ", info = " + info);
	        }
	}
	
}
