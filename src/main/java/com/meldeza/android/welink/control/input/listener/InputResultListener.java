package com.meldeza.android.welink.control.input.listener;

/**
 * Receives what the keyboard views type: pinyin letters (PY), numbers (NM), Latin letters (LT),
 * handwriting (HW), symbols (FL), function keys (GN) and mode switches.
 */
public interface InputResultListener {
    void onPYInputResult(String resultStr, String urlStr, int currectPosi);

    void onNMInputResult(String resultStr, int currectPosi);

    void onLTInputResult(String resultStr, int currectPosi);

    void onHWInputResult(String resultStr, int currectPosi);

    void onFLInputResult(String resultStr, String urlStr, int currectPosi);

    void onGNInputResult(int currectPosi);

    void onChangeInputMode(int mCurrentInputType);
}
