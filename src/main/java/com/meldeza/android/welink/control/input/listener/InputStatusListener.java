package com.meldeza.android.welink.control.input.listener;

/** Told when the keyboard panel opens or closes. */
public interface InputStatusListener {
    void onInputOpen(int type);

    void onInputClose(int type);
}
