package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A Button of the app's layouts; sizes come from the resources as they are (scale 1). */
public class ScaleButton extends Button {

    public ScaleButton(Context context) {
        super(context);
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
