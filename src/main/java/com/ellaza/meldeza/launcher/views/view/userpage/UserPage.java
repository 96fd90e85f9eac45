/*
 * Wires the user page's back button and four entry buttons to the page framework. Back and the
 * hardware back key both return through showPrevious. Each of the other buttons records a
 * statistics click event under its own name and then opens a page through showPage. The
 * offline-map button is first routed through OutCallNaviManager.requestPermission. Inside that
 * callback it shows an alert instead of navigating while NaviManager reports an existing route.
 */
package com.ellaza.meldeza.launcher.views.view.userpage;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;

public class UserPage extends BasePage implements View.OnClickListener {

    private Context mContext;
    /**
     * Page host used for every navigation and alert on this page.
     */
    private ActivityInterface mAif;
    private View mView;

    public UserPage(Context context, View view, ActivityInterface activityInterface) {
        super(context, view, activityInterface);
        mContext = context;
        mAif = activityInterface;
        mView = view;
        initView(view);
    }

    private void initView(View view) {
        // All five buttons share this page as their listener and are told apart by id in onClick.
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.img_offline_map).setOnClickListener(this);
        view.findViewById(R.id.img_route).setOnClickListener(this);
        view.findViewById(R.id.img_setting).setOnClickListener(this);
        view.findViewById(R.id.img_help).setOnClickListener(this);
    }

    @Override
    public int getMyViewPosition() {
        // A fixed value of 2 is reported to BasePage. It matches the first argument of every
        // showPage call made from this page.
        return 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Passes null, so no data is carried back to the previous page.
                mAif.showPrevious(null);
                break;
            case R.id.img_offline_map:
                // The statistics event and navigation happen only if requestPermission invokes
                // filter(). Nothing further runs from this branch directly.
                OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {
                    @Override
                    public void filter() {
                        NaviManager naviManager = NaviManager.getNaviManager();
                        // The route check is made when the callback runs, not when the button is
                        // clicked. If a route exists, neither a statistics event nor navigation
                        // occurs.
                        if (naviManager.isRouteExist()) {
                            mAif.showAlert(mContext.getString(R.string.welink_navi_naving_warnings));
                            return;
                        }
                        StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "User_OfflineMap");
                        mAif.showPage(2, 101, null, false, null, null);
                    }
                });
                break;
            case R.id.img_route:
                // The click is recorded before the page switch, so it is logged even if the new
                // page fails to open.
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "User_MyTrip");
                mAif.showPage(2, 102, null, false, null, null);
                break;
            case R.id.img_setting:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "User_Setting");
                mAif.showPage(2, 10014, null, false, null, null);
                break;
            case R.id.img_help:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "User_Help");
                mAif.showPage(2, 10023, null, false, null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Only forwards to BasePage and adds no behavior of its own.
        super.onResume();
    }

    @Override
    public void viewWillAppear(int who) {
        // Only forwards to BasePage and adds no behavior of its own.
        super.viewWillAppear(who);
    }

    /**
     * Back returns to the previous page and is reported as consumed; other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the iv_back button. Returning true stops the key from reaching any further
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mAif.showPrevious(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
