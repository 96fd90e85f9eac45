package com.ellaza.meldeza.launcher.views.interfaces;

import android.view.View;

/** A child view of the message page. */
public abstract class AbsChildView {

    public abstract View initView();

    public abstract void destroy();

    public abstract void loadingPageData();
}
