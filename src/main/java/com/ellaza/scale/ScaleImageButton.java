package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A ImageButton of the app's layouts; sizes come from the resources as they are (scale 1). */
public class ScaleImageButton extends ImageButton {

    public ScaleImageButton(Context context) {
        super(context);
    }

    public ScaleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
