/*
 * Shows the app version with a check-update button, a progress area for an update, and a map
 * number. The constructor asks a SearchProvider for the map number when online. The reply is
 * parsed, shown, and cached in preferences under "censirshipNo". initView shows the cached value,
 * or a built-in default when nothing is cached. The button sends message code 3 to the update
 * process, and progress comes back through an OnPhoneUpdateListener registered in initView, which
 * switches between the idle layout and the progress layout. The Context must be a MainActivity,
 * since it is cast for the network check.
 */
package com.ellaza.meldeza.launcher.views.view.helppage;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.provider.SearchProvider;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.UpdateProcessManager;
import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPageAboutView extends BasePageView implements View.OnClickListener {
    /**
     * Assigned in initView. The map-number reply writes to it, so initView must have run before
     * that reply arrives.
     */
    private TextView mTvMapNo;

    public SettingPageAboutView(Context context) {
        super(context);
        getMapDescription(context);
    }

    public interface OnPhoneUpdateListener {
         /**
          * updatePhoneView treats code 0 as idle and any other code as update in progress, with a
          * hint text and a 0–100 progress value.
          */
         void onGetMessage(int code, String hint, int progress);
    }

    private ScaleTextView mTvPhoneVersion, mTvPhoneHint;
    private Button mBtnPhoneUpdate;
    private ProgressBar mPhoneProgress;
    /**
     * True while the progress layout is shown, so the layout switch happens once per update run
     * rather than on every progress report.
     */
    private boolean isPhoneInit = false;

    private void getMapDescription(Context context) {
        // When offline, no request is made and the label keeps the cached or default number.
        if(!((MainActivity)context).checkNetworkState()){
            return;
        }
        SearchProvider searchProvider = new SearchProvider(context);
        searchProvider.setOnProviderListener(new OnProviderListener() {
            @Override
            public void onReadResponse(int i, int i1) {
            }

            @Override
            public void onProviderResponse(int what, int errorNo, ProviderResult result) {
                // The reply is used only on error number 0 with a result. Only the first entry of
                // the "versions" array is read.
                if (errorNo == 0 && result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResponseStr());
                        if (jsonObject.has("versions")) {
                            JSONArray jsonArray = (JSONArray) jsonObject.get("versions");
                            if (jsonArray.length() > 0) {
                                JSONObject object = jsonArray.getJSONObject(0);
                                if (object.has("censirshipNo")) {
                                    String mapno = object.getString("censirshipNo");
                                    if (!TextUtils.isEmpty(mapno)) {
                                        // Removes every "号" character, so "X号" is shown and stored
                                        // as "X".
                                        if (mapno.contains("号"))
                                            mapno = mapno.replace("号", "");
                                        mTvMapNo.setText(context.getString(R.string.help_about_mapNo, mapno));
                                        // Caching the number lets a later initView show it without
                                        // network.
                                        MyPreferenceManager.getInstance(context).commitString("censirshipNo", mapno);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the label keeps its earlier text.
                        e.printStackTrace();
                    }
                }
            }
        });
        searchProvider.getMapNo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.help_about_phone_check_update) {
            StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Help_AboutUs_PhoneUpdate");
            // Shows a checking toast, then sends message code 3 with the client messenger as
            // replyTo. Without network only a toast is shown.
            if(((MainActivity) mContext).checkNetworkState()){
                CommonUtil.showToast(mContext,mContext.getResources().getString(R.string.toast_checking));
                Message msg = Message.obtain();
                msg.what = 3;
                msg.replyTo = UpdateProcessManager.getInstance(mContext).mClientMessenger;
                try {
                    UpdateProcessManager.getInstance(mContext).mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else {
                CommonUtil.showToast(mContext, mContext.getResources().getString(R.string.toast_no_net));
            }
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.layout_setting_about, null);
        mTvPhoneVersion = view.findViewById(R.id.help_about_phone_version);
        mTvPhoneVersion.setText(CommonUtil.getVersion(mContext));
        mBtnPhoneUpdate = view.findViewById(R.id.help_about_phone_check_update);
        mBtnPhoneUpdate.setOnClickListener(this);
        mTvPhoneHint = view.findViewById(R.id.help_about_phone_hint);
        mPhoneProgress = view.findViewById(R.id.help_about_phone_progress);
        // With a maximum of 100, the progress reported through the listener is read as a
        // percentage.
        mPhoneProgress.setMax(100);
        mTvMapNo = view.findViewById(R.id.mapNo);
        // Uses the number cached by getMapDescription, or the default when none is stored yet.
        mTvMapNo.setText(
                MainApplication.getInstance().getString(
                        R.string.help_about_mapNo,
                        MyPreferenceManager.getInstance(MainApplication.getInstance())
                                .getString("censirshipNo", "GS（2018）943")
                )
        );
        // Progress reports from the update process reach updatePhoneView through this listener.
        UpdateProcessManager.getInstance(mContext).setPhoneUpdateListener(new OnPhoneUpdateListener() {
            @Override
            public void onGetMessage(int code, String hint, int progress) {
                updatePhoneView(code, hint, progress);
            }
        });
        return view;
    }

    private void updatePhoneView(int code, String hint, int progress) {
        // Code 0 returns to the idle layout: the hint and progress bar are hidden, the button is
        // shown, and the version text is re-anchored to the bottom of the icon instead of above
        // the progress bar.
        if(code == 0){
            isPhoneInit = false;
            mTvPhoneHint.setVisibility(View.GONE);
            mBtnPhoneUpdate.setVisibility(View.VISIBLE );
            mPhoneProgress.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvPhoneVersion.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
            params.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.help_about_phone_iv);
            mTvPhoneVersion.setLayoutParams(params);
        }else {
            // Example: reports (1, hint, 40) then (1, hint, 70). The first switches the layout and
            // shows 40, the second only updates the text and the bar to 70, and a later code 0
            // restores the idle layout.
            if (!isPhoneInit) {
                isPhoneInit = true;
                mTvPhoneHint.setVisibility(View.VISIBLE);
                mBtnPhoneUpdate.setVisibility(View.GONE);
                mPhoneProgress.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvPhoneVersion.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                params.addRule(RelativeLayout.ABOVE,R.id.help_about_phone_progress);
                mTvPhoneVersion.setLayoutParams(params);
            }
            mTvPhoneHint.setText(hint);
            // postInvalidate asks for a redraw, and unlike invalidate it can also be called off
            // the UI thread.
            mTvPhoneHint.postInvalidate();
            mPhoneProgress.setProgress(progress);
            mPhoneProgress.postInvalidate();
        }
    }
}
