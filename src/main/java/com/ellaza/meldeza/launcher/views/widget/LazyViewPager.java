package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** ViewPager of the settings, help and message pages; its pages load their data when selected. */
public class LazyViewPager extends ViewPager {

    /** The listener type the pages hand to setOnPageChangeListener. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
