package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ellaza.navi.TmcSections;

/**
 * The traffic bar of a route: one colour per section (green free, yellow slow, red jammed, blue
 * unknown), drawn vertically (map) or horizontally (trip cards).
 */
public class CustomTmcView extends View {
	private final Paint mPaint = new Paint();
	private TmcSections mSections;
	private boolean mHorizontal;

	public CustomTmcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void update(TmcSections sections) {
		update(sections, false);
	}

	public void update(TmcSections sections, boolean horizontal) {
		mSections = sections;
		mHorizontal = horizontal;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mSections == null || mSections.states == null) {
			return;
		}
		int size = mHorizontal ? getWidth() : getHeight();
		float start = 0;
		for (int i = 0; i < mSections.length && i < mSections.states.length; i++) {
			float end = mSections.ends != null && i < mSections.ends.length ? mSections.ends[i] * size : size;
			mPaint.setColor(color(mSections.states[i]));
			if (mHorizontal) {
				canvas.drawRect(start, 0, end, getHeight(), mPaint);
			} else {
				// The start of the route is at the bottom.
				canvas.drawRect(0, size - end, getWidth(), size - start, mPaint);
			}
			start = end;
		}
	}

	private static int color(int state) {
		switch (state) {
		case 1:
			return Color.rgb(0x3C, 0xB3, 0x4A);
		case 2:
			return Color.rgb(0xF5, 0xC2, 0x1B);
		case 3:
			return Color.rgb(0xD9, 0x30, 0x25);
		default:
			return Color.rgb(0x3A, 0x7B, 0xD5);
		}
	}
}
