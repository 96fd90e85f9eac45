package com.ellaza.meldeza.launcher.views.interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ellaza.meldeza.launcher.presenters.interfaces.navi.MapObserver;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;

/** A view of the navigation pages: knows the NaviManager before it builds itself, and observes map events. */
public abstract class BaseView extends LinearLayout implements MapObserver {

    protected NaviManager mNaviManager;

    public BaseView(Context context) {
        super(context);
        mNaviManager = NaviManager.getNaviManager();
        initView(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNaviManager = NaviManager.getNaviManager();
        initView(context);
    }

    public abstract void initView(Context context);
}
