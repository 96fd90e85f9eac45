/*
 * Handles each reply to the message poll. While the client runs, a status of 0 with a non-empty
 * megs array replaces the client's deviceMsgs with freshly parsed entries and hands that list to
 * the listener as event 5. The next poll is then queued 500 ms later through the client's handler.
 * Failures and thrown exceptions only log, but they still reschedule, so polling continues until
 * stop clears running.
 */
package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback2;
import com.meldeza.android.welink.wechat.model.DeviceMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class MsgCallback implements HttpCallback2<JSONObject> {
	private WechatDeviceClient owner;
	
	MsgCallback(WechatDeviceClient owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(JSONObject data) {
		// A reply that arrives after stop is dropped without rescheduling, and this is what ends
		// the polling loop.
		if (owner.isRunning()) {
	        try {
	            if (DebugLog.isEnabled()) {
	                DebugLog.log("getDevMsg - onSuccess() ---> data = [" + data.toString() + "]");
	            }

	            JSONObject data_obj = data;
	            int status = Integer.valueOf(data_obj.getInt("status"));

	            if (status == 0) {
	                JSONArray megs = data_obj.getJSONArray("megs");
	                int len = megs.length();

	                if (DebugLog.isEnabled()) {
	                    DebugLog.log("getDevMsg - onSuccess() ---> len = [" + len + "]");
	                }

	                // An empty array keeps the previous list and skips the listener, so the
	                // listener is called only when messages arrive.
	                if (len > 0) {
	                    // 清空集合
	                	owner.deviceMsgs = new ArrayList<DeviceMsg>();
	                    DeviceMsg deviceMsg = null;

	                    for (int i = 0; i < len; i++) {
	                        // parseMsg returns null for an entry it cannot read, and that null is
	                        // still added to the list.
	                        deviceMsg = WechatDeviceClient.parseMsg((JSONObject) megs.get(i));
	                        owner.deviceMsgs.add(deviceMsg);
	                    }

	                    owner.listener.onDeviceResponse(5, owner.deviceMsgs);
	                }
	            }
	        } catch (Exception e) {
	            if (DebugLog.isEnabled()) {
	                DebugLog.log("getDevState - Exception() ---> ex = [" + e.toString() + "]");
	            }
	        }

	        // This sits outside the try, so a reply that throws, for example one missing status,
	        // still queues the next poll.
	        owner.handler.sendEmptyMessageDelayed(WechatDeviceClient.EV_GET_MSG, 500);
		}
	}

	@Override
	public void onFail(int status, String info) {
		 if (!owner.isRunning())
	            return;

	        owner.handler.sendEmptyMessageDelayed(WechatDeviceClient.EV_GET_MSG, 500);

	        if (DebugLog.isEnabled()) {
	            DebugLog.log("getDevState - onFail() --->status =  " + status
	                    + ", info = " + info);
	        }
	}
	
}
