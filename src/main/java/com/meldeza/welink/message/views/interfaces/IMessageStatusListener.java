package com.meldeza.welink.message.views.interfaces;

/** Result of sending one message. */
public interface IMessageStatusListener {
    void onSuccess();

    void onFailure();
}
