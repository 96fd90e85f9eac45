package com.meldeza.android.welink.wechat.http;

/**
 * Result of one group- or device-server request. The requesters report errors through onFailure;
 * an implementer overrides either onFailure or onFail.
 */
public interface HttpCallback2<T> {
    void onSuccess(T data);

    default void onFail(int status, String info) {
    }

    default void onFailure(int status, String info) {
        onFail(status, info);
    }
}
