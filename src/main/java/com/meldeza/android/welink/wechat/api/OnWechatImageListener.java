package com.meldeza.android.welink.wechat.api;

/** Result of an image fetch: resultCode 1 with the bytes, or 2 with null on failure. */
public interface OnWechatImageListener {
    void onWeChatData(int resultCode, Object bytes);
}
