/*
 * Draws a dialog as plain views inside an existing FrameLayout rather than in its own window. The
 * constructor picks the host frame, either MainActivity's flyt_dialog or the application's frame,
 * and builds a dimmed full-size background. setContentView supplies the content view and attaches
 * its touch and key listeners. show adds the background and then the content, and dismiss removes
 * both. show does nothing until a content view is set, and it also does nothing when no host frame
 * was found. Cancelling, by the back key or an outside tap, calls the OnCancelListener and then
 * dismisses. setContentView(int) reads the layout root's own width and height from the XML,
 * because inflating without a parent drops them.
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

public class AOADialog {


    private Context mContext;
    /**
     * Host frame that both overlay views are added to and removed from.
     */
    private FrameLayout mFrameLayout;
    /**
     * Guards show against adding the same views twice and blocks content changes while visible.
     */
    private boolean isShowing;
    private View mBgView, mDialogView;
    private boolean isCancelable = true;
    private boolean isCancelableOnTouchOutSide;
    private OnCancelListener mOnCancelListener;
    /**
     * Time of the last show, used to ignore key events during the first 200 ms.
     */
    private long mCurrentTime;

    public AOADialog(Context context) {
        this(context,0);
    }


    public AOADialog(Context context, int themeResId) {
        mContext = context;
        if (context instanceof MainActivity) {
            mFrameLayout = ((MainActivity) context).findViewById(R.id.flyt_dialog);
        } else {
            mFrameLayout = MainApplication.getInstance().getFrameLayout();
        }
        // Without a host frame the background is never built. mBgView then stays null, so show and
        // dismiss both return early.
        if (mFrameLayout == null) {
            return;
        }
        initBgView(context);
    }

    private void initBgView(Context context) {
        mBgView = new LinearLayout(context);
        // Black with alpha 0xCC, about 80% opaque, covering the whole host.
        mBgView.setBackgroundColor(Color.parseColor("#CC000000"));
        mBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the background cancel only when enabled through
                // setCanceledOnTouchOutside, which is off by default.
                if (!isCancelableOnTouchOutSide) return;
                cancel();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mBgView.setLayoutParams(params);
    }

    /**
     * 设置背景颜色
     */
    public void setBackgroundColor(int resId) {
        // The argument goes straight to View.setBackgroundColor, so it is used as a color value.
        if (mBgView != null) mBgView.setBackgroundColor(resId);
    }

    private void cancel() {
        // The listener runs before the views are removed.
        if (mOnCancelListener != null) mOnCancelListener.onCancel();
        dismiss();
    }

    public void dismiss() {
        // isShowing is not checked here, so calling dismiss when not showing still just clears the
        // flag and asks the frame to remove both views.
        if (mFrameLayout == null || isViewNull()) return;
        isShowing = false;
        mFrameLayout.removeView(mBgView);
        mFrameLayout.removeView(mDialogView);
    }

    public void show() {
        if (isShowing || mFrameLayout == null || isViewNull()) return;
        isShowing = true;
        // The background is added first, so the content is drawn above it and gets touches first.
        mFrameLayout.addView(mBgView);
        mFrameLayout.addView(mDialogView);
        // Starts the 200 ms window checked in the key listener.
        mCurrentTime = System.currentTimeMillis();
    }

    /**
     * 设置点击外部销毁
     *
     * @param isCancelOnTouchOutSide true为可以点击外部销毁
     */
    public void setCanceledOnTouchOutside(boolean isCancelOnTouchOutSide) {
        this.isCancelableOnTouchOutSide = isCancelOnTouchOutSide;
    }

    /**
     * 获取矩阵焦点，点击返回与物理按键返回可以销毁
     */
    public void setCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
    }

    public void setContentView(View view) {
        // Ignored while showing or when the view is null. Each accepted view gets fresh listeners
        // and requests focus.
        if (!isShowing && view != null) {
            mDialogView = view;
            initListener();
        }
    }


    public void setContentView(int resId) {
        // Negative ids are rejected. Zero is not rejected here.
        if (isShowing || resId < 0) {
            return;
        }
        // With a null root, the root's layout_width and layout_height are not applied, so the size
        // is rebuilt from the XML below.
        View dialogView = LayoutInflater.from(mContext).inflate(resId, null);
        //接下来需要解决，但是不是很简单。。。。获取该自定义View的大小参数，但是可能会有不同的情况（可能有快捷参数等问题）
        //1、从XmlResourceParser中解析出来宽高数值（只取第一个标签）
        XmlResourceParser parser = mContext.getResources().getLayout(resId);
        String lWidth = "", lHeight = "";
        int lParams;
        try {
            // Walks parser events only until the first named start tag, which is the layout root.
            // It records that tag's width and height attributes and leaves the labeled loop.
            lParams = parser.getEventType();
            parseLoop:
            while (lParams != XmlResourceParser.END_DOCUMENT) {
                switch (lParams) {
                    case XmlResourceParser.START_DOCUMENT:
                        break;
                    case XmlResourceParser.START_TAG:
                        if (!TextUtils.isEmpty(parser.getName())) {
                            lWidth = "";
                            lHeight = "";
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if ("layout_width".equals(attributeName)) {
                                    lWidth = attributeValue;
                                }
                                if ("layout_height".equals(attributeName)) {
                                    lHeight = attributeValue;
                                }
                            }
                            // Only the root tag is read. Nested views keep their own inflated
                            // params.
                            break parseLoop;
                        }
                        break;
                    default:
                        break;
                }
                lParams = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            lWidth = "";
            lHeight = "";
        } catch (IOException e1) {
            e1.printStackTrace();
            lWidth = "";
            lHeight = "";
        }
        //2、tempWidth、tempHeight，用于保存FilmLayout的宽高信息
        int tempWidth, tempHeight;
        // "match_parent" or "-1" gives MATCH_PARENT, and "wrap_content" or "-2" gives
        // WRAP_CONTENT; both spellings are accepted because compiled layouts can report the
        // numeric form. Any other text is converted through StringUtil. If that yields a float, it
        // is treated as dp via dip2px. If it yields null, the width falls back to WRAP_CONTENT.
        switch (lWidth) {
            case "match_parent":
            case "-1":
                tempWidth = FrameLayout.LayoutParams.MATCH_PARENT;
                break;
            case "wrap_content":
            case "-2":
                tempWidth = FrameLayout.LayoutParams.WRAP_CONTENT;
                break;
            default:
                Float aFloat = StringUtil.getFloatFromString(lWidth);
                if (aFloat != null) {
                    tempWidth = CommonUtil.dip2px(mContext, aFloat);
                } else {
                    tempWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                break;
        }
        // Height follows the same rules as width.
        switch (lHeight) {
            case "match_parent":
            case "-1":
                tempHeight = FrameLayout.LayoutParams.MATCH_PARENT;
                break;
            case "wrap_content":
            case "-2":
                tempHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
                break;
            default:
                Float aFloat = StringUtil.getFloatFromString(lHeight);
                if (aFloat != null) {
                    tempHeight = CommonUtil.dip2px(mContext, aFloat);
                } else {
                    tempHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                break;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tempWidth, tempHeight);
        // Centers the content in the host frame.
        params.gravity = Gravity.CENTER;
        dialogView.setLayoutParams(params);
        // Routes through the view overload, so its rules apply: it is ignored while showing, and
        // listeners are attached.
        setContentView(dialogView);
    }

    private void initListener() {
        // Consuming every touch keeps taps on the content from reaching the background's click
        // listener, so touching the content never cancels the dialog.
        mDialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //视图触摸实践消费
                return true;
            }
        });
        mDialogView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The subclass hook sees every key event first, including those inside the 200 ms
                // window and those for non-cancelable dialogs.
                onKeyDown(v, keyCode, event);
                //200ms之内的点击无效
                if (System.currentTimeMillis() - mCurrentTime < 200) return false;
                // A non-cancelable dialog consumes every key after the window, so back cannot
                // escape it.
                if (!isCancelable) return true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancel();
                    return true;
                }
                return false;
            }
        });
        // The content needs focus for its key listener to receive hardware keys.
        mDialogView.setFocusable(true);
        mDialogView.setFocusableInTouchMode(true);
        //获取焦点
        mDialogView.requestFocus();
    }

    /**
     * 在这里处理其他物理按键的事件，避免被销毁了
     */
    public void onKeyDown(View v, int keyCode, KeyEvent event) {

    }

    /**
     * 判断View是否为空
     */
    private boolean isViewNull() {
        return mBgView == null || mDialogView == null;
    }


    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (mDialogView != null) mDialogView.setLayoutParams(params);
    }

    public ViewGroup.LayoutParams getParams() {
        // Returns the content view's current params, either those set from the XML root or any
        // later setLayoutParams value.
        return mDialogView.getLayoutParams();
    }


    public View findViewById(int resId) {
        // Negative ids return null, and the search covers only the content view, not the
        // background.
        if (resId < 0) return null;
        return mDialogView.findViewById(resId);
    }

    /**
     * 设置取消事件回调
     */
    public void setOnCancelListener(OnCancelListener listener) {
        // Called only on cancel, from the back key or an outside tap, and not on a direct dismiss.
        this.mOnCancelListener = listener;
    }

    /**
     * 是否正在显示
     *
     * @return true为正在显示，否则已销毁
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * 销毁时的监听器
     */
    public interface OnCancelListener {
        void onCancel();
    }


}
