/*
 * Shows the disclaimer page and passes the user's choice to a callback given at construction.
 * initView inflates the layout, binds the widgets and registers this view as click listener on the
 * two buttons and two text links, so it must run before any click arrives. On agree, the
 * permissions whose checkboxes are ticked are gathered into an array, a preference flag and a
 * static config flag are set, and the array goes to onAgree.
 */
package com.ellaza.meldeza.launcher.views.disclaimer;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;

import java.util.ArrayList;
import java.util.List;

public class DisclaimerView extends BasePageView implements View.OnClickListener {
    private TextView tv_clause, tv_privacy;
    private CheckBox chkbx_location, chkbx_storage, chkbx_information;
    private Button btn_agree, btn_disagree;
    /**
     * Receives every outcome of the page; it is called without a null check, so it must be
     * supplied non-null.
     */
    private onClick mClick;

    public DisclaimerView(Context context, onClick onClick) {
        super(context);
        mClick = onClick;
    }

    @Override
    public View initView() {
        View mRootView = View.inflate(mContext, R.layout.layout_disclaimer, null);
        tv_clause = mRootView.findViewById(R.id.tv_clause);
        tv_privacy = mRootView.findViewById(R.id.tv_privacy);
        chkbx_location = mRootView.findViewById(R.id.chkbx_location);
        chkbx_storage = mRootView.findViewById(R.id.chkbx_storage);
        chkbx_information = mRootView.findViewById(R.id.chkbx_information);
        btn_agree = mRootView.findViewById(R.id.btn_agree);
        btn_disagree = mRootView.findViewById(R.id.btn_disagree);

        // The checkboxes get no listener; their state is only read at the moment agree is pressed.
        btn_disagree.setOnClickListener(this);
        tv_clause.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        btn_agree.setOnClickListener(this);

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                // Permissions are added in checkbox order, e.g. location and storage ticked gives
                // three entries: fine location, read storage, write storage. With nothing ticked
                // the array is empty but onAgree is still called.
                String[] needPermissions;
                List<String> needPermissionList = new ArrayList<>();
                if (chkbx_location.isChecked()) {
                    needPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (chkbx_storage.isChecked()) {
                    needPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    needPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (chkbx_information.isChecked()) {
                    needPermissionList.add(Manifest.permission.READ_PHONE_STATE);
                }
                // Both flags are set before the callback runs, so the disclaimer counts as
                // accepted even if the permissions are later refused.
                MyPreferenceManager.getInstance(mContext).commitBoolean("disclaimer_selected", true);
                Configs.isHideDisclaimer = true;

                // An array sized exactly to the list is filled and returned by toArray, so no
                // trailing null slots appear.
                needPermissions = new String[needPermissionList.size()];
                needPermissions = needPermissionList.toArray(needPermissions);
                mClick.onAgree(needPermissions);
                break;
            case R.id.btn_disagree:
                mClick.onDisagree();
                break;
            case R.id.tv_clause:
                mClick.onClause();
                break;
            case R.id.tv_privacy:
                mClick.onPrivacy();
                break;
        }
    }

    /**
     * Implemented by the page's host; each method maps to one clickable widget.
     */
    public interface onClick {
        void onAgree(String[] permissions);
        void onDisagree();
        void onClause();
        void onPrivacy();
    }
}
