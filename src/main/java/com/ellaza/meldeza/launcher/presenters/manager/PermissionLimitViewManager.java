package com.ellaza.meldeza.launcher.presenters.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.fvwcrs.android.launcher.R;

/**
 * While a runtime permission is being asked on the phone, covers the projected screen with a
 * hint to answer it there (the car shows what the activity draws). Configs.isShowRequestPermission
 * tells setBitmapOnCar that the app is only behind the system's permission dialog.
 */
public class PermissionLimitViewManager {
    private static PermissionLimitViewManager sInstance;
    private Activity mActivity;
    private TextView mTipsView;

    private PermissionLimitViewManager(Activity activity) {
        mActivity = activity;
    }

    public static synchronized PermissionLimitViewManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new PermissionLimitViewManager(activity);
        } else if (sInstance.mActivity != activity) {
            sInstance.dismissPermissionTips();
            sInstance.mActivity = activity;
        }
        return sInstance;
    }

    /** requestCode: the XPermissionManager request the hint is for. */
    public void showPermissonTips(int requestCode) {
        Configs.isShowRequestPermission = true;
        if (mTipsView == null) {
            mTipsView = new TextView(mActivity);
            mTipsView.setBackgroundColor(Color.argb(230, 0, 0, 0));
            mTipsView.setTextColor(Color.WHITE);
            mTipsView.setTextSize(22);
            mTipsView.setGravity(Gravity.CENTER);
            mTipsView.setClickable(true);
        }
        mTipsView.setText(R.string.str_permission_tips);
        mTipsView.setTag(requestCode);
        if (mTipsView.getParent() == null) {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            content.addView(mTipsView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mTipsView.setVisibility(View.VISIBLE);
    }

    public void dismissPermissionTips() {
        Configs.isShowRequestPermission = false;
        if (mTipsView != null && mTipsView.getParent() != null) {
            ((ViewGroup) mTipsView.getParent()).removeView(mTipsView);
        }
    }
}
