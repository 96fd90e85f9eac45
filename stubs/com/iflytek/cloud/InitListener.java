package com.iflytek.cloud;

/** Stand-in for the speech SDK's init callback (outside SDK). */
public interface InitListener {
    void onInit(int code);
}
