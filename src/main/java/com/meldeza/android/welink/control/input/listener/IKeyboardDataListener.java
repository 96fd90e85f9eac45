package com.meldeza.android.welink.control.input.listener;

/** Gets every piece of text the keyboard puts into the field (extra: pinyin letters replaced, or null). */
public interface IKeyboardDataListener {
    void onKeyboardData(String data, Object extra);
}
