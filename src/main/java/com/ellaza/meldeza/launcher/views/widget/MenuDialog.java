/*
 * Implements an in-window dialog that is not a real Dialog. It adds a dimmed background view and a
 * content view to a host FrameLayout, and removes them again to close. The host is the activity's
 * flyt_Menudialog or the application's frame layout. If none is found, mBgView stays null and show
 * and dismiss do nothing. The content must be set with setContentView before show().
 * setContentView also installs listeners that absorb touches and handle the back key. cancel runs
 * the cancel listener and then dismisses.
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

import org.xmlpull.v1.XmlPullParserException;

public class MenuDialog {
  private boolean isCancelableOnTouchOutSide;
  private FrameLayout mFrameLayout;
  private View mDialogView, mBgView;
  private Context mContext;
  private boolean isCancelable = true;
  private boolean isShowing;
  private OnCancelListener mOnCancelListener;
  /**
   * This is the time show() was last called. The key listener ignores keys for the first 200 ms
   * after it.
   */
  private long mCurrentTime;

  public MenuDialog(Context context) {
    this(context, 0);
  }

  public MenuDialog(Context context, int theme) {
    mContext = context;
    if (context instanceof MainActivity)
      mFrameLayout = (FrameLayout) ((MainActivity) context).findViewById(R.id.flyt_Menudialog);
    else
      mFrameLayout = MainApplication.getInstance().getFrameLayout();
    if (mFrameLayout == null) return;
    initBgView(context);
  }

  /**
   * The background fills the host with a dark overlay. Clicking it cancels only when
   * setCanceledOnTouchOutside(true) has been called, and that setting is off by default.
   */
  private void initBgView(Context context) {
    mBgView = new LinearLayout(context);
    mBgView.setBackgroundColor(Color.parseColor("#CC000000"));
    mBgView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isCancelableOnTouchOutSide) return;
        cancel();
      }
    });
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    mBgView.setLayoutParams(layoutParams);
  }

  public void setBackgroundColor(int color) {
    if (mBgView != null)
      mBgView.setBackgroundColor(color);
  }

  private void cancel() {
    if (mOnCancelListener != null)
      mOnCancelListener.onCancel();
    dismiss();
  }

  public void dismiss() {
    if (mFrameLayout == null || isViewNull()) return;
    isShowing = false;
    mFrameLayout.removeView(mBgView);
    mFrameLayout.removeView(mDialogView);
  }

  /**
   * The background is added before the content so the content is drawn on top of it. The isShowing
   * guard stops the same views from being added to the host twice.
   */
  public void show() {
    if (isShowing || mFrameLayout == null || isViewNull()) return;
    isShowing = true;
    mFrameLayout.addView(mBgView);
    mFrameLayout.addView(mDialogView);
    mCurrentTime = System.currentTimeMillis();
  }

  public void setCanceledOnTouchOutside(boolean isCancelableOnTouchOutSide) {
    this.isCancelableOnTouchOutSide = isCancelableOnTouchOutSide;
  }

  public void setCancelable(boolean isCancelable) {
    this.isCancelable = isCancelable;
  }

  /**
   * The content view cannot be replaced while the dialog is showing.
   */
  public void setContentView(View view) {
    if (isShowing || view == null) return;
    mDialogView = view;
    initListener();
  }

  @SuppressWarnings("ResourceType")
  public void setContentView(int viewId) {
    if (isShowing || viewId < 0) return;
    View rootView = LayoutInflater.from(mContext).inflate(viewId, null);
    XmlResourceParser xmlResourceParser = mContext.getResources().getLayout(viewId);
    String layoutWidth = "";
    String layoutHeight = "";
    try {
      int eventType = xmlResourceParser.getEventType();
      // Only the first start tag, which is the layout's root element, is examined. The labeled
      // break leaves the loop as soon as its attributes have been read.
      out:
      while (eventType != XmlResourceParser.END_DOCUMENT) {
        if (eventType == XmlResourceParser.START_TAG && !TextUtils.isEmpty(xmlResourceParser.getName())) {
          for (int i = 0; i < xmlResourceParser.getAttributeCount(); i++) {
            String attrName = xmlResourceParser.getAttributeName(i);
            String attrValue = xmlResourceParser.getAttributeValue(i);
            if ("layout_width".equals(attrName)) {
              layoutWidth = attrValue;
            }
            if ("layout_height".equals(attrName)) {
              layoutHeight = attrValue;
            }
          }
          break out;
        }
        eventType = xmlResourceParser.next();
      }
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The values may be the names match_parent or wrap_content, or their numeric forms -1 and -2.
    // Any other value goes to StringUtil.getFloatFromString, and a non-null result is passed to
    // CommonUtil.dip2px. If no number comes back, the size stays WRAP_CONTENT.
    int width = FrameLayout.LayoutParams.WRAP_CONTENT;
    switch (layoutWidth) {
      case "match_parent":
      case "-1":
        width = FrameLayout.LayoutParams.MATCH_PARENT;
        break;
      case "wrap_content":
      case "-2":
        width = FrameLayout.LayoutParams.WRAP_CONTENT;
        break;
      default:
        Float w = StringUtil.getFloatFromString(layoutWidth);
        if (w != null) {
          width = CommonUtil.dip2px(mContext, w);
        }
        break;
    }
    int height = FrameLayout.LayoutParams.WRAP_CONTENT;
    switch (layoutHeight) {
      case "match_parent":
      case "-1":
        height = FrameLayout.LayoutParams.MATCH_PARENT;
        break;
      case "wrap_content":
      case "-2":
        height = FrameLayout.LayoutParams.WRAP_CONTENT;
        break;
      default:
        Float h = StringUtil.getFloatFromString(layoutHeight);
        if (h != null) {
          height = CommonUtil.dip2px(mContext, h);
        }
        break;
    }
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
    layoutParams.gravity = Gravity.CENTER;
    rootView.setLayoutParams(layoutParams);
    setContentView(rootView);
  }

  //监听返回键和阻碍page控件点击事件往下传递
  private void initListener() {
    mDialogView.setOnTouchListener(new View.OnTouchListener() {
      // 将Dialog上的触摸事件全部消耗，免得点击到Dialog时，该事件向其他View传递
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    // onKeyDown runs first, so a subclass sees every key event. During the first 200 ms after
    // show() keys are passed on unhandled. When the dialog is not cancelable, every key is
    // consumed and the back key does not close it. Otherwise the back key cancels the dialog and
    // any other key is passed on.
    mDialogView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        onKeyDown(v, keyCode, event);
        if ((System.currentTimeMillis() - mCurrentTime) < 200) return false;
        if (!isCancelable) return true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          //用户点击back键,消失
          cancel();
          return true;
        } else {
          return false;
        }
      }
    });
    // The content view has to hold focus for its key listener to receive the back key.
    mDialogView.setFocusable(true);
    mDialogView.setFocusableInTouchMode(true);
    mDialogView.requestFocus();
  }

  /**
   * This hook is empty here. It is called for every key event the content view receives, before
   * any cancel handling.
   */
  public void onKeyDown(View v, int keyCode, KeyEvent event) {
  }

  private boolean isViewNull() {
    return mBgView == null || mDialogView == null;
  }

  public void setLayoutParams(ViewGroup.LayoutParams params) {
    if (mDialogView != null)
      mDialogView.setLayoutParams(params);
  }

  public ViewGroup.LayoutParams getParams() {
    return mDialogView.getLayoutParams();
  }

  public View findViewById(int id) {
    if (id < 0) return null;
    return mDialogView.findViewById(id);
  }

  public void setOnCancelListener(OnCancelListener onCancelListener) {
    mOnCancelListener = onCancelListener;
  }

  public boolean isShowing() {
    return isShowing;
  }

  public interface OnCancelListener {
    void onCancel();
  }
}
