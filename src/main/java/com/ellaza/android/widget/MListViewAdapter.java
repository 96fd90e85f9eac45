package com.ellaza.android.widget;

import android.view.View;
import android.widget.BaseAdapter;

/** Adapter of an MListView: told through {@link #recycle(View)} when a row leaves the screen. */
public abstract class MListViewAdapter extends BaseAdapter {

    public void recycle(View convertView) {
    }
}
