/*
 * Shows a modal loading view over a mostly opaque black background inside a host FrameLayout. The
 * host is the loading layout of a MainActivity, or otherwise the application's layout. A content
 * view is set first; show then adds the background and the content, and dismiss removes both. Back
 * key and, if enabled, a tap on the background go through cancel, which calls the cancel listener
 * and then dismisses. A key hook, onKeyDown, sees every key before the 200 ms guard that follows
 * show.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseLoadingDialog {

	/**背景*/
	private View mBgView;
	/**主界面添加的View*/
	private View mDialogView;
	/**FrameLayout*/
	private FrameLayout mFrameLayout;
	/**是否显示*/
	private boolean isShowing;
	/**是否点击外部可以关闭,默认关闭*/
	private boolean isCancelableOnTouchOutSide;
	/**使用返回键是否可以关闭,默认开启*/
	private boolean isCancelable = true;
	private OnCancelListener mOnCancelListener;

	private Context mContext;

	/**
	 * Passes theme 0; the two-argument constructor stores no theme.
	 */
	public BaseLoadingDialog(Context context) {
		this(context,0);
	}

	/**
	 * With no host layout no background view is made, so show and dismiss then do nothing.
	 */
	public BaseLoadingDialog(Context context, int theme) {
		mContext = context;
		// 获得FrameLayout
		if (context instanceof MainActivity) {
			mFrameLayout = (FrameLayout) ((MainActivity) context).findViewById(R.id.flyt_loadingdialog);
		} else {
			mFrameLayout = MainApplication.getInstance().getFrameLayout();
		}

		if (mFrameLayout == null)
			return;

		initBgView(context);
	}

	/**
	 * The background fills the host, covering everything behind the dialog.
	 */
	private void initBgView(Context context) {
		mBgView = new LinearLayout(context);
		// An ARGB string with alpha CC (about 80%) over black.
		mBgView.setBackgroundColor(Color.parseColor("#CC000000"));
		// Closing on outside taps is off until setCanceledOnTouchOutside(true).
		mBgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isCancelableOnTouchOutSide) return;
				cancel();

			}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mBgView.setLayoutParams(params);

	}

	public void setBackgroundColor(int color){
		if(mBgView != null){
			mBgView.setBackgroundColor(color);
		}
	}

	/**
	 * Runs the listener before removing the views. A plain dismiss call does not notify it.
	 */
	private void cancel() {
		if (mOnCancelListener != null) {
			mOnCancelListener.onCancel();
		}
		dismiss();
	}

	/**
	 * Leaves the content view in place, so the same dialog can be shown again.
	 */
	public void dismiss() {
		if (mFrameLayout != null && !isViewNull()) {
			isShowing = false;
			mFrameLayout.removeView(mBgView);
			mFrameLayout.removeView(mDialogView);
		}
	}

	/**
	 * Each guard returns silently: already showing, no host, or no content set yet.
	 */
	public void show() {
		if (isShowing) {
			return;
		}

		if (mFrameLayout == null) {
			return;
		}

		if (isViewNull()) {
			return;
		}

		// The background is added first so that the content is drawn above it.
		isShowing = true;
		mFrameLayout.addView(mBgView);
		mFrameLayout.addView(mDialogView);
		// Start time for the key listener's 200 ms guard.
		mCurrentTime = System.currentTimeMillis();
	}

	public void setCanceledOnTouchOutside(boolean isCancelableOnTouchOutSide) {
		this.isCancelableOnTouchOutSide = isCancelableOnTouchOutSide;
	}

	/**是否可以使用返回键关闭*/
	public void setCancelable(boolean flag) {
		isCancelable = flag;
	}

	/**
	 * Unlike the resource overload, this keeps whatever params the view already carries.
	 */
	public void setContentView(View v) {
		if (isShowing) {
			return;
		}

		if (v == null) {
			return;
		}

		mDialogView = v;

		initListener();
	}

	/**
	 * Rebuilds the root element's size from the raw layout XML, because inflating with no parent
	 * drops it. The result is centred in the host.
	 */
	public void setContentView(int resourceId) {
		if (isShowing) {
			return;
		}

		if (resourceId < 0)
			return;

		// Inflated with no parent, so the root's layout_width and layout_height are not applied
		// and are parsed below instead.
		View v = LayoutInflater.from(mContext).inflate(resourceId, null);
		XmlResourceParser layout = mContext.getResources().getLayout(resourceId);
		String width = "";
		String height = "";

		try {
			int eventType = layout.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (TextUtils.isEmpty(layout.getName())) {
						eventType = layout.next();
						continue;
					}
					width = "";
					height = "";
					for (int i = 0; i < layout.getAttributeCount(); i++) {
						String attributeName = layout.getAttributeName(i);
						String attributeValue = layout.getAttributeValue(i);
						if("layout_width".equals(attributeName)){
							width = attributeValue;
						}

						if("layout_height".equals(attributeName)){
							height = attributeValue;
						}
					}
					break;
				}
				eventType = layout.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		int widthAttributeValue;
		switch(width){
			case "match_parent":
				widthAttributeValue = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
			case "wrap_content":
				widthAttributeValue = ViewGroup.LayoutParams.WRAP_CONTENT;
				break;

			// Numeric forms of the two constants are also accepted: "-1" maps to MATCH_PARENT and
			// "-2" to WRAP_CONTENT.
			case "-1":
				widthAttributeValue = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
			case "-2":
				widthAttributeValue = ViewGroup.LayoutParams.WRAP_CONTENT;
				break;
			// Any other value is read by StringUtil as dp and converted with dip2px. A value it
			// cannot turn into a number falls back to WRAP_CONTENT.
			default:
				Float widthFl = StringUtil.getFloatFromString(width);
				if(widthFl!=null){
					widthAttributeValue = CommonUtil.dip2px(mContext, widthFl);
				}else{
					widthAttributeValue = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				break;

		}
		int heightAttributeValue;
		switch(height){
			case "match_parent":
				heightAttributeValue = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
			case "wrap_content":
				heightAttributeValue = ViewGroup.LayoutParams.WRAP_CONTENT;
				break;

			case "-1":
				heightAttributeValue = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
			case "-2":
				heightAttributeValue = ViewGroup.LayoutParams.WRAP_CONTENT;
				break;
			default:
				Float heightFl = StringUtil.getFloatFromString(height);
				if(heightFl!=null){
					heightAttributeValue = CommonUtil.dip2px(mContext, heightFl);
				}else{
					heightAttributeValue = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				break;
		}

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthAttributeValue,heightAttributeValue);
		layoutParams.gravity = Gravity.CENTER;
		// Safe to set before setContentView, because that overload keeps existing params.
		v.setLayoutParams(layoutParams);
		setContentView(v);
	}

	/**
	 * Runs for each new content view so that touches stop there and key events can reach it.
	 */
	private void initListener() {

		// Consuming every touch keeps taps on the content from falling through to the background's
		// click handler.
		mDialogView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});


		mDialogView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The hook runs for every key event, including during the 200 ms guard and when
				// the key is then consumed.
				onKeyDown(v, keyCode, event);
				//防抖动处理
				//界面加载时可能按键事件由于默认的autofocus会自动获得焦点，键盘按时会导致界面显示和动画不同步
				if (System.currentTimeMillis() - mCurrentTime < 200) {
					return false;
				}

				if (!isCancelable) {//如果不允许按键返回关闭,则消费该事件
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancel();
					return true;
				}

				return false;
			}
		});

		mDialogView.setFocusable(true);
		mDialogView.setFocusableInTouchMode(true);
		mDialogView.requestFocus();
	}

	/**
	 * Empty by default; a subclass can override it to observe keys while the dialog has focus.
	 */
	public void onKeyDown(View v, int keyCode, KeyEvent event) {

	}

	/**
	 * Both views are required; mBgView is null when no host layout was found.
	 */
	private boolean isViewNull() {
		return mBgView == null || mDialogView == null;
	}

	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (mDialogView != null) {
			mDialogView.setLayoutParams(params);
		}
	}

	public ViewGroup.LayoutParams getParams() {
		return mDialogView.getLayoutParams();
	}

	/**
	 * Negative ids return null before the lookup.
	 */
	public View findViewById(int id) {
		if (id < 0)
			return null;
		return mDialogView.findViewById(id);
	}

	/**
	 * Set by show; keys within 200 ms of it return false and pass to other handlers.
	 */
	private long mCurrentTime;

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		mOnCancelListener = onCancelListener;
	}

	public boolean isShowing() {
		return isShowing;
	}


	public interface OnCancelListener {
		public void onCancel();
	}
}
