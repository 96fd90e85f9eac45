/*
 * Handles the reply to the QR-code request that start makes when no ticket is saved. With status 0
 * it copies deviceid and qrticket from content into the client's DeviceInfo and sends the listener
 * a QR code built from the ticket as event 4. It then saves both values in prefs so the next start
 * can reuse them without a request. Nothing is rescheduled here, and a failure sends event 4 with
 * null.
 */
package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback2;

import org.json.JSONObject;

class QrcodeCallback implements HttpCallback2<JSONObject> {
	private WechatDeviceClient owner;
	
	 QrcodeCallback(WechatDeviceClient owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(JSONObject data) {
		// The check guards the whole try, so a reply after stop is ignored.
		if (owner.isRunning())
	        try {
	            if (DebugLog.isEnabled()) {
	                DebugLog.log("getQrcodeUrl - onSuccess() ---> data = [" + data.toString() + "]");
	            }

	            // A reply without status, or with a non-zero status, does nothing, and the
	            // listener is not told.
	            if (data.has("status")) {
	                int status = data.getInt("status");

	                if (status == 0) {
	                    JSONObject data_obj = data.getJSONObject("content");
	                    owner.mDeviceInfo.setDeviceid(data_obj.getString("deviceid"));
	                    owner.mDeviceInfo.setQrticket(data_obj.getString("qrticket"));

	                    owner.listener.onDeviceResponse(4,
	                    		QrCodeUtils.createQrCode(owner.mDeviceInfo.getQrticket(), 300, 300));

	                    // 保存deviceId
	                    owner.prefs.edit().putString("wechat_device_id", owner.mDeviceInfo.getDeviceid()).commit();

	                    // 保存二维码ticket
	                    owner.prefs.edit().putString("wechat_qrticket",
	                    		owner.mDeviceInfo.getQrticket()).commit();
	                }
	            }
	        } catch (Exception e) {
	            if (DebugLog.isEnabled()) {
	                DebugLog.log("getQrcodeUrl- onSuccess() ---> ex = [" + e.toString() + "]");
	            }
	        }
	}

	@Override
	public void onFail(int status, String info) {
		 if (!owner.isRunning())
	            return;

	        // Listeners must accept a null payload for event 4 when the request fails.
	        owner.listener.onDeviceResponse(4, null);

	        if (DebugLog.isEnabled()) {

	            DebugLog.log("getQrcodeUrl - onFail() --->status =  " + status
	                    + ", info = " + info);
	        }
	}
	
}
