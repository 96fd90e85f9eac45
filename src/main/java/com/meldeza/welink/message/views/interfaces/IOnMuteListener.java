package com.meldeza.welink.message.views.interfaces;

/** Do-not-disturb was switched. */
public interface IOnMuteListener {
    void onMute(boolean isMute);
}
