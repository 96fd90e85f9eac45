/*
 * Shows a caller-supplied view as a popup inside the activity's dialog FrameLayout rather than a
 * separate window, optionally over a transparent full-size background view that closes it when
 * clicked. A content view set through setContentView gets wrap_content or parsed layout params and
 * grabs focus. One of the show methods then sets its margins and adds the background and content
 * to the host. dismiss removes both views and notifies the listener. show and the back-key handler
 * share mCurrentTime, so keys pressed just after showing are not handled.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AOAPopWindow {

	/**
	 * Used to find the host layout and to inflate and convert sizes for resource-based content.
	 */
	private Context mContext;

	/**背景*/
	private View mBgView;
	/**内容*/
	private View mContentView;
	/**FrameLayout*/
	private FrameLayout mFrameLayout;
	/**是否显示*/
	private boolean isShowing;
	/**是否点击外部可以关闭,默认开启*/
	private boolean isCancelableOnTouchOutSide = true;
	/**使用返回键是否可以关闭,默认开启*/
	private boolean isCancelable = true;

	/** 是否需要显示背景, 默认显示*/
	private boolean isShowBG = true;
	/**
	 * Called from dismiss, so it fires for a direct dismiss call as well as for an outside click
	 * or the back key.
	 */
	private OnDismissListener mOnCancelListener;

	/**
	 * The host layout and background view exist only when the context is a MainActivity; otherwise
	 * both stay null and the show methods return without adding anything.
	 */
	public AOAPopWindow(Context context) {
		mContext = context;
		if (mContext instanceof MainActivity) {
			mFrameLayout = (FrameLayout) ((MainActivity) mContext).findViewById(R.id.flyt_Menudialog);
			initBgView(context);
		}
	}

	/**
	 * The size given here replaces the wrap_content params that setContentView applies first, so
	 * this order must stay.
	 */
	public AOAPopWindow(View content, int width, int height) {
		this(content.getContext());
		setContentView(content);
		setLayoutParams(new FrameLayout.LayoutParams(width, height));
	}

	/**
	 * Clicks reach this view only where the content view does not cover it, because the content's
	 * touch listener consumes its own touches.
	 */
	private void initBgView(Context context) {
		mBgView = new LinearLayout(context);
		mBgView.setBackgroundColor(Color.TRANSPARENT);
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

	public void setContentView(View contentView) {
		if (isShowing) {
			return;
		}
		if (contentView == null) {
			return;
		}
		// Ignored while showing, so the attached view is never swapped out while it is in the host
		// layout.
		mContentView = contentView;
		// Every new content view starts as wrap_content, which drops any params the view already
		// carried. The resource overload applies its own params after this call.
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		initListener();
	}


	/**
	 * Inflates with no parent, so the layout's root size attributes would be dropped; it reads
	 * them again from the raw layout XML and rebuilds them as centred FrameLayout params.
	 */
	public void setContentView(int resourceId) {
		if (isShowing) {
			return;
		}
		if (resourceId < 0) {
			return;
		}
		View view = LayoutInflater.from(mContext).inflate(resourceId, null);
		XmlResourceParser layout = mContext.getResources().getLayout(resourceId);
		String width = "";
		String height = "";

		try {
			int eventType = layout.getEventType();
			// Walks the parser only until the first start tag with a name, which is the layout
			// root; a parse error leaves width and height empty, so both fall back to
			// WRAP_CONTENT.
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
					// Stops after the root tag, so size attributes on child elements are never
					// read.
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
			// Any other value goes through StringUtil as a number of dp; for example, if it yields
			// 100f the size becomes dip2px(context, 100). A value it cannot turn into a number
			// gives WRAP_CONTENT.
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
		// Must run before the next line, because setContentView(View) resets the params to
		// wrap_content and would overwrite the parsed size and centre gravity.
		setContentView(view);
		view.setLayoutParams(layoutParams);

	}

	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (mContentView != null) {
			mContentView.setLayoutParams(params);
		}
	}

	public ViewGroup.LayoutParams getParams(){
		return mContentView == null ? null : mContentView.getLayoutParams();
	}

	public void setBackgroundDrawable(Drawable background){
		if(mBgView != null){
			mBgView.setBackground(background);
		}
	}

	/**
	 * Assumes the content view already has params, which setContentView always sets.
	 */
	public void setWidth(int width) {
		if(mContentView != null){
			ViewGroup.LayoutParams params = mContentView.getLayoutParams();
			params.width = width;
			mContentView.setLayoutParams(params);
		}
	}

	public void setHeight(int height) {
		if(mContentView != null){
			ViewGroup.LayoutParams params = mContentView.getLayoutParams();
			params.height = height;
			mContentView.setLayoutParams(params);
		}
	}

	/**是否需要显示背景*/
	public void isShowBackground(boolean isShow){
		isShowBG = isShow;
	}

	public void setOnDismissListener(OnDismissListener onCancelListener) {
		mOnCancelListener = onCancelListener;

	}

	public void showAsDropDown(View view) {
		showAsDropDown(view, 0, 0);
	}


	/**
	 * Places the popup's top-left corner just under the anchor's bottom edge, measured in window
	 * coordinates. For example, an anchor at (100, 300) with height 50 and offsets (10, 5) gives
	 * margins left 110 and top 355.
	 */
	public void showAsDropDown(View view, int offsetX, int offsetY) {
		if (isShowing) {
			return;
		}

		if (mFrameLayout == null) {
			return;
		}

		if (isViewNull()) {
			return;
		}

		int[] location = new int[2];
		view.getLocationInWindow(location);
		int h = view.getHeight();
		isShowing = true;

		// The cast relies on the FrameLayout params set by setContentView or setLayoutParams.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
		params.setMargins(location[0] + offsetX, location[1] + h + offsetY, 0, 0);
		mContentView.setLayoutParams(params);
		if(isShowBG){
			mFrameLayout.addView(mBgView);
		}
		mFrameLayout.addView(mContentView);
		// Start time for the key listener's 200 ms guard.
		mCurrentTime = System.currentTimeMillis();

	}

	/**
	 * The parent argument is not read; position comes only from gravity and margins within the
	 * host layout.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (isShowing) {
			return;
		}

		if (mFrameLayout == null) {
			return;
		}

		if (isViewNull()) {
			return;
		}

		isShowing = true;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
		FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(params);
		newParams.gravity = gravity;
		// For bottom-anchored gravities y is used as the bottom margin, so positive y lifts the
		// popup. For example, BOTTOM|LEFT with x=20, y=40 gives margins (20, 0, 0, 40); any other
		// gravity uses y as the top margin.
		if(gravity == Gravity.BOTTOM || gravity == (Gravity.BOTTOM | Gravity.LEFT) || gravity == (Gravity.BOTTOM | Gravity.RIGHT)){
			newParams.setMargins(x, 0, 0, y);
		}else{
			newParams.setMargins(x, y, 0, 0);
		}

		mContentView.setLayoutParams(newParams);
		if(isShowBG){
			mFrameLayout.addView(mBgView);
		}
		mFrameLayout.addView(mContentView);
		mCurrentTime = System.currentTimeMillis();

	}

	/**
	 * Only redraws the content; it does not re-apply size or position.
	 */
	public void update() {
		if (mContentView != null) {
			mContentView.invalidate();
		}

	}

	/**
	 * Runs whether or not the popup is showing. Removing a view that is not attached does nothing,
	 * but the listener is still called.
	 */
	public void dismiss() {
		if (mFrameLayout != null && !isViewNull()) {
			isShowing = false;
			mFrameLayout.removeView(mBgView);
			mFrameLayout.removeView(mContentView);

			if(mOnCancelListener != null){
				mOnCancelListener.onDismiss();
			}
		}
	}

	public boolean isShowing() {
		return isShowing;
	}

	private boolean isViewNull(){
		return mBgView == null || mContentView == null;
	}

	/**
	 * Sets up input on each new content view so that touches stop there and key events reach it.
	 */
	private void initListener() {
		// Consuming every touch keeps clicks inside the content from falling through to the
		// background view and closing the popup.
		mContentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mContentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//防抖动处理
				//界面加载时可能按键事件由于默认的autofocus会自动获得焦点，键盘按时会导致界面显示和动画不同步
				if (System.currentTimeMillis() - mCurrentTime < 200) {
					// Inside the first 200 ms after showing, keys are not handled here and pass on
					// to other handlers.
					return false;
				}

				// When back-key closing is off, every key is consumed here, including keys other
				// than back.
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

		// Without focus the key listener above would never receive events.
		mContentView.setFocusable(true);
		mContentView.setFocusableInTouchMode(true);
		mContentView.requestFocus();
	}

	/**
	 * Written by both show methods and read by the key listener; it is zero until the first show.
	 */
	private long mCurrentTime;

	/**
	 * Through this path the listener is called once, inside dismiss.
	 */
	private void cancel() {
		dismiss();
	}


	public interface OnDismissListener{

		public void onDismiss();
	}
}
