package com.meldeza.android.welink.wechat.http;

/**
 * Result of one chat-service request. Implementers override onFail; the requester reports errors
 * through onFailure, which hands them on.
 */
public interface HttpCallback {
    void onSuccess(Object data);

    void onFail(Exception e);

    default void onFailure(Exception e) {
        onFail(e);
    }
}
