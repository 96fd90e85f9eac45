/*
 * Panel for GPS status that becomes visible when a startNavi update arrives; its button, and the
 * OK of the dialog queued by gpsDailog, both call Utils.openGPS. initView inflates the layout and
 * wires the button, so it must run before clicks can reach onClick.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

/**
 * GPS状态窗体
 * 
 * 
 */
public class GpsStateDisplayBoard extends BaseView
		implements View.OnClickListener {

	public GpsStateDisplayBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public GpsStateDisplayBoard(Context context) {
		super(context);
	}
	@Override
	public void updata(MapStatus state, Object prama) {
		// Only startNavi shows the panel; no status hides it again here.
		switch (state) {
		case startNavi:
			setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	public void initView(Context context) {
		View mView = LayoutInflater.from(context).inflate(
				R.layout.gps_state_display_board_layout, null);
		mView.findViewById(R.id.bt_open_os_setting).setOnClickListener(this);
		addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_open_os_setting:
			Utils.openGPS(getContext());
			break;
		default:
			break;
		}
	}

	/**
	 * 未开启gps弹出框
	 */
	public void gpsDailog() {
		// Registers callbacks before queuing the dialog id, so OK opens the GPS settings and
		// cancel does nothing.
		PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(
				new OnDialogListener() {

					@Override
					public void onOk() {
						Utils.openGPS(getContext());
					}

					@Override
					public void onCancel() {
						
					}
			
				},null);
		PopDialogManager.getInstance(getContext()).addDialogID(27);
	}

}
