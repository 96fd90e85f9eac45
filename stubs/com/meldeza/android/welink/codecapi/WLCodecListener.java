/* Stand-in for the link SDK's screen encoder (native H.264, not served by any registry): its callbacks. */
package com.meldeza.android.welink.codecapi;

public interface WLCodecListener {
    /** One encoded frame. */
    void onCallBack(int id, byte[] data);

    /** 2: the video started. */
    void onCodecStatusCallBack(int state, Object objects);

    void onScreenNoUpdate();
}
