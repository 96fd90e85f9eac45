/*
 * Queues text or custom-view toasts and shows them one at a time as views added to a host
 * FrameLayout. The only instance is shared through makeText, which overwrites static context, text
 * and duration on each call, so settings apply to whichever show follows. show builds a Toast from
 * the current state and appends it to a queue. refresh displays the head of the queue and posts a
 * delayed message. The main-thread handler then removes that toast, clears gravity and offsets,
 * and moves on to the next.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class AOAToast {

	/**
	 * Static and replaced on every makeText call, so each toast is built with the most recent
	 * caller's context.
	 */
	private static Context sContext;
	/**
	 * Show the view or text notification for a short period of time.  This time
	 * could be user-definable.  This is the default.
	 * @see #setDuration
	 */
	public static final int LENGTH_SHORT = 0;

	/**
	 * Show the view or text notification for a long period of time.  This time
	 * could be user-definable.
	 * @see #setDuration
	 */
	public static final int LENGTH_LONG = 1;

	/**
	 * Created lazily under a class lock. Later makeText calls return the same object, so queue,
	 * view and gravity state are shared by all callers.
	 */
	private static AOAToast sInstance;
	private static CharSequence sText;
	private static int sTime;

	private View mView;
	/**
	 * FIFO queue; index 0 is the toast on screen or the next to be shown.
	 */
	private List<Toast> mAOAToasts = new ArrayList<>();
	/**
	 * The toast last shown by refresh, kept after it is dismissed; it is null only before the
	 * first toast.
	 */
	private AOAToast.Toast mToast;
	private int xOff = 0;
	private int yOff = 0;

	/**
	 * Null means bottom-centre; the handler clears it after each toast, so a gravity set for one
	 * toast does not carry over to the next.
	 */
	private Integer mGravity;

	protected AOAToast(Context context) {
		sContext = context;
	}

	public static AOAToast makeText(Context context, CharSequence text, int duration){
		if(sInstance == null){
			synchronized (AOAToast.class){
				if(sInstance == null){
					sInstance = new AOAToast(context);
				}
			}
		}

		// Reset even on the first call, where the constructor has already stored the context.
		sContext = context;
		sText = text;
		sTime = duration;
		return sInstance;

	}

	public static AOAToast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}

	public void setView(View view){
		mView = view;
	}

	public void setGravity(Integer gravity){
		setGravity(gravity, 0, 0);
	}

	public void setGravity(Integer gravity, int xOffset, int yOffset){
		mGravity = gravity;
		xOff = xOffset;
		yOff = yOffset;
	}

	public void setDuration(int duration){
		sTime = duration;
	}

	/**
	 * A view passed to setView is never cleared here, so every later show uses that view instead
	 * of the text.
	 */
	public void show(){
		Toast toast;
		if(mView != null){
			toast = new Toast(sContext, mView, sTime, xOff, yOff);
		}else{
			toast = new Toast(sContext, sText, sTime, xOff, yOff);
		}
		if(mGravity !=null){
			toast.setGravity(mGravity);
		}
		mAOAToasts.add(toast);
		// A new toast is shown at once only when nothing is on screen and no dismiss message is
		// pending; otherwise it waits in the queue for the handler to reach it.
		if(mToast == null){
			refresh();
		}else if(!mToast.isShowing && !mHandler.hasMessages(0)){
			refresh();
		}
	}

	private void refresh(){
		if(!mAOAToasts.isEmpty()){
			mToast = mAOAToasts.get(0);
			mToast.show();
			// LENGTH_LONG keeps a toast for 3500 ms; any other duration value, not only
			// LENGTH_SHORT, gets 2000 ms.
			long duration = 2000;
			if(mToast.showTime == LENGTH_LONG){
				duration = 3500;
			}
			mHandler.sendEmptyMessageDelayed(0, duration);
		}
	}

	/**
	 * Bound to the main looper, so the removal and the next toast's show run on the UI thread, in
	 * queue order.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				// Dismisses the toast shown last, which is also at index 0, then removes it from
				// the queue.
				mToast.dismiss();
				mAOAToasts.remove(0);
				mGravity = null;
				xOff = 0;
				yOff = 0;
				refresh();
			}

		}
	};


	/**
	 * One queued entry, holding its host layout, view, on-screen state and duration.
	 */
	private static class Toast{

		private FrameLayout mFrameLayout;
		private View mDialogView;
		private boolean isShowing;
		private int showTime;
		private Integer mGravity;


		public Toast(Context context, CharSequence text, int duration, int xOffset, int yOffset) {

			showTime = duration;

			// 获得FrameLayout
			if (context instanceof MainActivity) {
				// Uses the activity's dialog layout for a MainActivity context, and otherwise the
				// layout held by the application object.
				mFrameLayout = (FrameLayout) ((MainActivity) context).findViewById(R.id.flyt_dialog);
			} else {
				mFrameLayout = MainApplication.getInstance().getFrameLayout();
			}

			// Without a host layout no view is created. show, dismiss and setGravity then do
			// nothing.
			if (mFrameLayout == null) {
				return;
			}

			mDialogView = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
			//设置文字
			TextView textView = (TextView) mDialogView.findViewById(R.id.message);
			textView.setText(text);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// A new Toast has no gravity yet, so it starts at bottom-centre; a gravity set by the
			// caller arrives afterwards through setGravity.
			if(mGravity == null){
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			}else{
				params.gravity = mGravity;
			}

			// With bottom gravity, the 200 px bottom margin lifts the toast above the screen edge.
			params.setMargins(xOffset, yOffset, 0, 200);
			mDialogView.setLayoutParams(params);
		}

		public Toast(Context context, View view, int duration, int xOffset, int yOffset) {

			showTime = duration;

			// 获得FrameLayout
			if (context instanceof MainActivity) {
				mFrameLayout = (FrameLayout) ((MainActivity) context).findViewById(R.id.flyt_dialog);
			} else {
				mFrameLayout = MainApplication.getInstance().getFrameLayout();
			}

			if (mFrameLayout == null) {
				return;
			}

			mDialogView = view;

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			if(mGravity == null){
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			}else{
				params.gravity = mGravity;
			}

			params.setMargins(xOffset, yOffset, 0, 200);
			mDialogView.setLayoutParams(params);
		}

		/**
		 * Updates the params already attached to the view; the cast holds because both
		 * constructors set FrameLayout params.
		 */
		public void setGravity(int gravity){
			this.mGravity = gravity;
			if(!isViewNull()){
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mDialogView.getLayoutParams();
				lp.gravity = gravity;
				mDialogView.setLayoutParams(lp);
			}
		}

		public void dismiss() {
			if (mFrameLayout != null && !isViewNull()) {
				isShowing = false;
				mFrameLayout.removeView(mDialogView);
			}
		}

		/**
		 * Marks the toast as showing before adding it; AOAToast.show reads this flag to decide
		 * whether to start the queue.
		 */
		public void show() {
			if (mFrameLayout != null && !isViewNull()) {
				isShowing = true;
				mFrameLayout.addView(mDialogView);
			}
		}

		private boolean isViewNull(){
			return mDialogView == null;
		}
	}
}
