package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView of the app's layouts; sizes come from the resources as they are (scale 1). */
public class ScaleListView extends ListView {

    public ScaleListView(Context context) {
        super(context);
    }

    public ScaleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
