package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback2;

import org.json.JSONObject;

/**
 * Polls the device's binding status every second while the client runs; once the device is bound
 * (status 1) the user info is fetched.
 */
class DeviceStatusCallback implements HttpCallback2<JSONObject> {
    static final int STATUS_BOUND = 1;
    private final WechatDeviceClient owner;

    DeviceStatusCallback(WechatDeviceClient owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (!owner.isRunning()) {
            return;
        }
        JSONObject content = data.optJSONObject("content");
        if (data.optInt("status", -1) == 0 && content != null) {
            owner.deviceId = content.optString("deviceid", owner.deviceId);
            int status = content.optInt("status", -1);
            if (status != owner.lastStatus) {
                owner.lastStatus = status;
                if (status == STATUS_BOUND) {
                    owner.handler.sendEmptyMessage(WechatDeviceClient.EV_GET_USER_INFO);
                }
            }
        }
        owner.handler.sendEmptyMessageDelayed(WechatDeviceClient.EV_GET_STATUS, 1000);
    }

    @Override
    public void onFail(int status, String info) {
        if (!owner.isRunning()) {
            return;
        }
        owner.handler.sendEmptyMessageDelayed(WechatDeviceClient.EV_GET_STATUS, 1000);
    }
}
