package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A short message shown inside a page (map, search) for two seconds. */
public class ToastView extends TextView {
	private static final int SHOW_MS = 2000;
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.GONE);
		}
	};

	public ToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
		setVisibility(View.GONE);
	}

	public void showToast(String text) {
		setText(text);
		setVisibility(View.VISIBLE);
		removeCallbacks(mHide);
		postDelayed(mHide, SHOW_MS);
	}
}
