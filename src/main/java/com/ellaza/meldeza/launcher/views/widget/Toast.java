/*
 * Shows a text message in a window added directly to WindowManager as a non-focusable,
 * non-touchable toast window, anchored at the bottom centre 200 px up. makeText inflates the
 * layout and sets up the parameters, show adds the window and schedules its removal on a Timer
 * after the given number of seconds, and cancel removes it at once and stops the timer.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;

import java.util.Timer;
import java.util.TimerTask;

public class Toast {
	
	/**
	 * Durations are in seconds; show multiplies them by 1000 for the Timer.
	 */
	public static final double LENGTH_LONG = 4;
	public static final double LENGTH_SHORT = 2;
	
	private View mView;

	private WindowManager mWindowManager;
	private Timer mTimer;
	private WindowManager.LayoutParams mParams;
	

	private double mTime;
	
	private Toast(Context context, String text, double time) {
		mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_toast, null);
		((TextView) mView.findViewById(R.id.message)).setText(text);
				
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mTimer = new Timer();		
		
		mParams = new WindowManager.LayoutParams();
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.windowAnimations = -1; 
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST; 
		mParams.setTitle("Toast"); 
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; 
		mParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// With bottom gravity, y is an offset upward from the bottom edge, in pixels.
		mParams.y = 200;
		mTime = time;
	}
	
	public static Toast makeText(Context context, String text, double time) {
		return new Toast(context, text, time);
	}
	
	public View getView() {
		return mView;
	}
	
	public void show() {
		// A view can be added to the window manager only once, so each instance is meant to be
		// shown a single time.
		mWindowManager.addView(mView, mParams);
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer thread, so the removal is handed to the UI thread that owns
				// the view; a cancel in between has removed it already.
				final View view = mView;
				view.post(new Runnable() {
					@Override
					public void run() {
						if (view.getParent() != null) {
							mWindowManager.removeView(view);
						}
					}
				});
			}
		}, (long) (mTime * 1000));
	}
	
	/**
	 * Nulling both fields ends this instance's use; it cannot be shown again after cancel.
	 */
	public void cancel() {
		if (mView != null) {
			if (mView.getParent() != null) {
				mWindowManager.removeView(mView);
			}
			mView = null;
		}
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}



}
