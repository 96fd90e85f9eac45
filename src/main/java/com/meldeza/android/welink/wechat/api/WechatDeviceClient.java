/*
 * Drives the device-side exchange with the backend through HttpRequester and a Handler loop. start
 * records the mlink id and shows a QR code, either rebuilt from the ticket saved in prefs or
 * fetched through QrcodeCallback. It then queues the first status and message polls, and each
 * callback reschedules its own poll while running is true. Callbacks reach back into the
 * package-private fields and parse JSON through parseUserInfo and parseMsg. stop clears running,
 * the pending messages and the ids, so a later start begins again.
 */
package com.meldeza.android.welink.wechat.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meldeza.android.welink.wechat.http.HttpCallback2;
import com.meldeza.android.welink.wechat.http.HttpRequester;
import com.meldeza.android.welink.wechat.model.DevUserInfo;
import com.meldeza.android.welink.wechat.model.DeviceInfo;
import com.meldeza.android.welink.wechat.model.DeviceLocInfo;
import com.meldeza.android.welink.wechat.model.DeviceMsg;

import java.util.ArrayList;

import org.json.JSONObject;

public class WechatDeviceClient {
    /**
     * Handler message codes. Callbacks in this package reuse them to reschedule polls, and
     * handleMessage maps each code to one request.
     */
    static final int EV_GET_STATUS = 1;
    static final int EV_GET_MSG = 2;
    static final int EV_GET_USER_INFO = 3;

    // 数据交互部分
    private HttpRequester httpClient;
    SharedPreferences prefs;
    /**
     * parseUserInfo creates this lazily and reuses it, so every result it returns is this same
     * instance.
     */
    private DevUserInfo mDevUserInfo;

    /**
     * This is the key sent with the user-info request, and stop resets it to empty.
     */
    String deviceId = "";
    private String mlinkId = "";
    int lastStatus = -1;
    DeviceInfo mDeviceInfo;
    OnWechatLifeListener listener;
    /**
     * MsgCallback replaces this list rather than clearing it on each non-empty poll, so a list
     * already handed to the listener is not changed by later polls.
     */
    ArrayList<DeviceMsg> deviceMsgs;

    private Context context;

    public WechatDeviceClient(Context context) {
        mDevUserInfo = null;
        this.context = context;

        mDeviceInfo = new DeviceInfo();
        // The wechat_device prefs keep the device id and QR ticket across runs.
        prefs = context.getSharedPreferences("wechat_device", Context.MODE_PRIVATE);
        httpClient = new HttpRequester(context);
    }


    /**
     * 设置接口的事件监听器
     *
     * @param listener
     */
    public final void setListener(OnWechatLifeListener listener) {
        this.listener = listener;
    }

    /**
     * Every callback checks this flag, so replies arriving after stop are dropped and the poll
     * loops end.
     */
    private boolean running = false;

    /**
     * 提供api服务,传入mlink_id号,并创建Client
     * @param mlink_id
     */
    public final void start(final String mlink_id) {
        // An empty id, or a second call while running, returns without touching any state.
        if (TextUtils.isEmpty(mlink_id)) {
            return;
        }

        if (running)
            return;

        running = true;

        mlinkId = mlink_id;

        // 获取已经保存的二维码
        String wechat_qrticket = prefs.getString("wechat_qrticket", "");

        if (!TextUtils.isEmpty(wechat_qrticket)) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("getTaken() ---> qrCode = " + wechat_qrticket + "--mlink_id =" + mlinkId);
            }

            mDeviceInfo.setDeviceid(prefs.getString("wechat_device_id", ""));
            mDeviceInfo.setQrticket(wechat_qrticket);
            // The listener must be set before start, because this path calls it synchronously. The
            // saved device id is loaded as it is, empty if it was never stored.
            listener.onDeviceResponse(4, QrCodeUtils.createQrCode(mDeviceInfo.getQrticket(), 300, 300));
        } else {
            httpClient.requestQrcode(mlinkId, new QrcodeCallback(this));
        }

        // Both polls are queued whichever QR path ran, so status and messages are polled even
        // while the QR request is still pending.
        handler.sendEmptyMessageDelayed(EV_GET_STATUS, 500);
        handler.sendEmptyMessageDelayed(EV_GET_MSG, 500);
    }

    /**
     * 获取用户头像信息
     */
    public final void getUserHeadImage(String iconUrl) {
        // The request is sent whether or not the client is running, but results are delivered only
        // while running. Event 9 carries the raw bytes, or null.
        httpClient.requestImage(iconUrl, new HttpCallback2<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                if (running) {
                    try {
                        listener.onDeviceResponse(9, data);
                    } catch (Exception e) {
                        // If the listener throws on the bytes, it is called a second time with
                        // null.
                        listener.onDeviceResponse(9, null);
                    }

                    if (DebugLog.isEnabled()) {
                        DebugLog.log("getUserHeadImage - onSuccess() ---> data = [" + data + "]");
                    }
                }
            }

            @Override
            public void onFail(int status, String info) {
                if (!running)
                    return;

                listener.onDeviceResponse(9, null);

                if (DebugLog.isEnabled()) {
                    DebugLog.log("getUserHeadImage - onFail() --->status =  " + status
                            + ", info = " + info);
                }
            }
        });
    }








    /**
     * 解析用户信息
     *
     * @param data
     * @return
     */
    DevUserInfo parseUserInfo(JSONObject data) {
        // Keys are read in order. A missing key throws and leaves the remaining fields as the last
        // parse set them, yet the partly filled object is still returned.
        if (mDevUserInfo == null) {
            mDevUserInfo = new DevUserInfo();
        }

        try {
            mDevUserInfo.setSubscribe(data.getInt("subscribe"));
            mDevUserInfo.setOpenid(data.getString("openid"));
            mDevUserInfo.setNickname(data.getString("nickname"));
            mDevUserInfo.setSex(data.getInt("sex"));
            mDevUserInfo.setLanguage(data.getString("language"));
            mDevUserInfo.setCity(data.getString("city"));
            mDevUserInfo.setProvince(data.getString("province"));
            mDevUserInfo.setCountry(data.getString("country"));
            mDevUserInfo.setHeadimgurl(data.getString("headimgurl"));
            mDevUserInfo.setSubscribe_time(data.getInt("subscribe_time"));
            mDevUserInfo.setUnionid(data.getString("unionid"));
            mDevUserInfo.setRemark(data.getString("remark"));
            mDevUserInfo.setGroupid(data.getInt("groupid"));
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("analysisUserInfo() ---> ex = [" + e.getMessage() + "]");
            }
        }

        return mDevUserInfo;
    }

    /**
     * 解析消息列表的位置信息
     *
     * @param data
     */
    static DeviceMsg parseMsg(JSONObject data) {
        // Reads the top-level ids and then the wxmsg_poi location under services. Any missing key
        // or wrong type makes the method return null instead of a partial message.
        DeviceMsg deviceMsg = new DeviceMsg();
        DeviceLocInfo info = new DeviceLocInfo();

        try {
            deviceMsg.setMsg_id(data.getString("msg_id"));
            deviceMsg.setMsg_type(data.getString("msg_type"));
            deviceMsg.setDevice_id(data.getString("device_id"));
            deviceMsg.setDevice_type(data.getString("device_type"));
            deviceMsg.setUser(data.getString("user"));

            JSONObject service = data.getJSONObject("services");
            JSONObject wxmsg_poi = service.getJSONObject("wxmsg_poi");
            info.setLabel(wxmsg_poi.getString("label"));
            info.setLatitude(wxmsg_poi.getDouble("latitude"));
            info.setLongitude(wxmsg_poi.getDouble("longitude"));
            info.setScale(wxmsg_poi.getDouble("scale"));

            // Converts degrees to integer micro-degrees, with x as longitude and y as latitude,
            // truncating toward zero. For example, longitude 120.5 gives x 120500000 and latitude
            // 30.25 gives y 30250000. The full ±180 degree range still fits in an int.
            info.setPoint(new Point((int) (info.getLongitude() * 1e6),
                    (int) (info.getLatitude() * 1e6)));
            deviceMsg.setInfo(info);

            // 输出解析结果
            if (DebugLog.isEnabled()) {
                DebugLog.log("analysisMsg() ---> deviceMsg = [" + deviceMsg.toString() + "]");
            }

            return deviceMsg;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("analysisMsg() ---> EX = [" + e + "]");
            }
        }

        return null;
    }

    /**
     * 查询状态
     */
    private void getDeviceStatus() {
        httpClient.requestDeviceStatus(mlinkId, new DeviceStatusCallback(this));

    }

    /**
     * 获取地理位置信息
     */
    private void getDevMsg() {
        httpClient.requestMessages(mlinkId, new MsgCallback(this));
    }

    /**
     * 获取用户信息
     */
    private void getDevUserInfo() {
        // This request is keyed by deviceId, not by mlinkId.
        httpClient.requestUserInfo(deviceId, new UserInfoCallback(this));
    }

    /**
     * The handler is created at construction without an explicit Looper, so it is bound to the
     * constructing thread's looper, and every queued request is issued on that thread. Unknown
     * codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EV_GET_STATUS: // 获取状态
                    getDeviceStatus();
                    break;

                case EV_GET_MSG: // 获取位置信息
                    getDevMsg();
                    break;

                case EV_GET_USER_INFO: // 获取用户信息
                    getDevUserInfo();
                    break;
            }
        }
    };

    /**
     * 关闭接口客户端服务
     */
    public final void stop() {
        if (!running)
            return;

        // running is cleared before the messages are removed, so replies still in flight return
        // without queueing new polls.
        running = false;
        handler.removeMessages(EV_GET_STATUS);
        handler.removeMessages(EV_GET_MSG);
        handler.removeMessages(EV_GET_USER_INFO);
        // The ids and the status go back to their initial values. mDeviceInfo, deviceMsgs, the
        // cached user info and the saved prefs are kept.
        lastStatus = -1;
        deviceId = "";
        mlinkId = "";
    }

    public final boolean isRunning() {
        return running;
    }
}
