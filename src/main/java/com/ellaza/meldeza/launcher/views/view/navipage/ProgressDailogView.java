package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The in-page progress box of the map, search and trip pages: a spinner and a line of text. */
public class ProgressDailogView extends LinearLayout {
	private final TextView mDes;

	public ProgressDailogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
		addView(new ProgressBar(context));
		mDes = new TextView(context);
		mDes.setTextColor(Color.WHITE);
		addView(mDes);
	}

	public void setDes(String des) {
		mDes.setText(des);
	}
}
