package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A ImageView of the app's layouts; sizes come from the resources as they are (scale 1). */
public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
