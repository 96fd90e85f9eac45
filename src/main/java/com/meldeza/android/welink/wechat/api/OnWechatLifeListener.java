package com.meldeza.android.welink.wechat.api;

/**
 * What the chat client reports to the app: chat events (onWeChatData, codes as WechatBridge sends
 * them), gates it asks before a step (onWeChatAction), group-navigation events and device events.
 */
public interface OnWechatLifeListener {
    void onWeChatData(int status, Object data);

    boolean onWeChatAction(int action, Object msg);

    void onGroupResponse(int status, Object data, String groupIdOrType);

    void onDeviceResponse(int status, Object data);
}
