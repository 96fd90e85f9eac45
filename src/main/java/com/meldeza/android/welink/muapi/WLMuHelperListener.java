package com.meldeza.android.welink.muapi;

import android.content.Intent;

/**
 * What the app hears from the car through WLMuManager, always on the main thread.
 * State codes raised: 2 connected (obj: the car's frame rate as text), 7 disconnected,
 * 38 the car's serial number arrived, 41 USB link refused, 51 a touch line
 * ("motionevent x y down|move|up"), 55 the car's screen size ({"mWidth":..,"mHeight":..}).
 */
public interface WLMuHelperListener {
    void onStateChanged(int stateCode, Object obj);

    /** A JSON command of the car, {"command":{"method":..,"extData":{..}}}. */
    void onDataReceive(String msgStr);

    /** A car-data frame (len 0: the bytes are a JSON command). */
    void onReceiveDataChanncel(byte[] data, int len);

    /** A frame of the data channel. */
    void receiveCarDataFromHu(byte[] jsonData, Object data);

    /** Microphone PCM of the car while recording (16-bit stereo). */
    void onReceiveRecordDataChanncel(byte[] intBuffer);

    /** A play-state callback of the car for PCM the phone sent. */
    void onStopPlayVoice(byte[] result);

    void onError(int which, Object obj);

    void onTouchReceive(int mLinuxDevId, int touchState, int pos);

    void onDebugText(String obj);

    /** The link asks the app to start an activity for a result (MainActivity answers it). */
    default void requestData(Intent intent, int requestCode) {
    }
}
