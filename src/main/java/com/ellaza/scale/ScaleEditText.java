package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A EditText of the app's layouts; sizes come from the resources as they are (scale 1). */
public class ScaleEditText extends EditText {

    public ScaleEditText(Context context) {
        super(context);
    }

    public ScaleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
