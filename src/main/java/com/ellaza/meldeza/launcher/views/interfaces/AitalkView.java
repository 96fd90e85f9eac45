package com.ellaza.meldeza.launcher.views.interfaces;

import android.view.KeyEvent;
import android.view.ViewGroup;

/** The voice panel as its manager sees it: where it is laid out and how it takes keys. */
public abstract class AitalkView {

    public abstract ViewGroup.LayoutParams getWmParams();

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);
}
