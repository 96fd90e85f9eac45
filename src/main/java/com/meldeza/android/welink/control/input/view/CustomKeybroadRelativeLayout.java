package com.meldeza.android.welink.control.input.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of the keyboard panel: touches on the panel that no key takes stay in the panel, so they do
 * not reach the page underneath.
 */
public class CustomKeybroadRelativeLayout extends RelativeLayout {

    public CustomKeybroadRelativeLayout(Context context) {
        super(context);
    }

    public CustomKeybroadRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
