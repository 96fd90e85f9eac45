package com.ellaza.scale;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** A BaseAdapter whose rows come from {@link #getScaleView(int, View, ViewGroup)}. */
public abstract class ScaleAdapter extends BaseAdapter {

    public abstract View getScaleView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getScaleView(position, convertView, parent);
    }
}
