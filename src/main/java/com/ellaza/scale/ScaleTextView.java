package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView of the app's layouts; sizes come from the resources as they are (scale 1). */
public class ScaleTextView extends TextView {

    public ScaleTextView(Context context) {
        super(context);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
