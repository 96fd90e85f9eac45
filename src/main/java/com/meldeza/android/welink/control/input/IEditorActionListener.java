package com.meldeza.android.welink.control.input;

import android.widget.EditText;

/**
 * Told of editor actions taken on the on-screen keyboard ("DEL", "ENTER") for the current field.
 */
public interface IEditorActionListener {
    void onEditorAction(EditText editText, Object action);
}
