package com.ellaza.meldeza.launcher.views.view.navipage.download;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** A row of a tree list, with its views looked up once. */
public class ViewHolder extends RecyclerView.ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();

	public ViewHolder(View itemView) {
		super(itemView);
	}

	public View getView(int id) {
		View v = mViews.get(id);
		if (v == null) {
			v = itemView.findViewById(id);
			mViews.put(id, v);
		}
		return v;
	}

	public void setText(int id, String text) {
		((TextView) getView(id)).setText(text);
	}

	public void setTextColor(int id, int color) {
		((TextView) getView(id)).setTextColor(color);
	}

	public void setVisible(int id, int visibility) {
		getView(id).setVisibility(visibility);
	}

	public void setImageResource(int id, int resId) {
		((ImageView) getView(id)).setImageResource(resId);
	}
}
