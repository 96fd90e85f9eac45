package com.ellaza.meldeza.launcher.common.util.navi;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Turns the compass needle to the map's heading, from where it was before. */
public class CompassAnimation extends Animation {
	private float mFrom;
	private float mTo;
	private float mCurrent;
	private float mPivotX, mPivotY;

	public CompassAnimation() {
		setDuration(300);
		setFillAfter(true);
	}

	/** The map heading in degrees; the needle turns the other way, by the shorter side. */
	public void setRotationDegree(float heading) {
		mFrom = mCurrent;
		float to = -heading;
		float diff = ((to - mFrom) % 360 + 540) % 360 - 180;
		mTo = mFrom + diff;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mCurrent = mFrom + (mTo - mFrom) * interpolatedTime;
		t.getMatrix().setRotate(mCurrent, mPivotX, mPivotY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mPivotX = width / 2f;
		mPivotY = height / 2f;
	}
}
