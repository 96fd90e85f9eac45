package com.ellaza.meldeza.launcher.views.interfaces;

import android.content.Context;
import android.view.View;

/** A view of a tabbed page (settings, help, consent): its view is built by initView() in the constructor. */
public abstract class BasePageView {

    protected Context mContext;
    private final View mBaseView;

    public BasePageView(Context context) {
        mContext = context;
        mBaseView = initView();
    }

    public abstract View initView();

    public View getBaseView() {
        return mBaseView;
    }

    public void init() {
    }

    /** Called when the tab is selected. */
    public void loadingPageData() {
    }

    /** Called when the tab is left. */
    public void destroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
