/*
 * Display settings page with one button that switches automatic brightness. The stored
 * MyPreferenceManager flag decides the state: initView draws the button on or off from it. Each
 * click flips it, updates the background, copies the new value to
 * MainActivity.isAutoChangeBrightness, and starts or stops the activity's brightness task, but
 * only while connected to a car.
 */
package com.ellaza.meldeza.launcher.views.view.settingpage;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;

public class SettingPageShowView extends BasePageView implements View.OnClickListener {

	private MainActivity mActivity;

	private ImageButton btn_auto_adjust;

	public SettingPageShowView(Context context) {
		super(context);
		// The context must be a MainActivity; any other context makes this cast throw
		// ClassCastException.
		mActivity = (MainActivity) mContext;
	}

	@Override
	public View initView() {
		View view = View.inflate(mContext, R.layout.layout_setting_show, null);

		btn_auto_adjust = (ImageButton) view.findViewById(R.id.show_btn_auto_adjust);

		if (MyPreferenceManager.getInstance(mContext).getBrightnessShow()) {
			btn_auto_adjust.setBackgroundResource(R.drawable.setting_btn_on);
		} else {
			btn_auto_adjust.setBackgroundResource(R.drawable.setting_btn_off);
		}
		
		btn_auto_adjust.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.show_btn_auto_adjust) {

			boolean brightnessShow = MyPreferenceManager.getInstance(mContext)
					.getBrightnessShow();

			// The drawable is chosen for the new state, so a flag that was on gives the off
			// background.
			int backgroud = brightnessShow ? R.drawable.setting_btn_off : R.drawable.setting_btn_on;

			btn_auto_adjust.setBackgroundResource(backgroud);

			mActivity.isAutoChangeBrightness = !brightnessShow;
			
			if(Configs.isConnectCar){
			if (brightnessShow) {
		
				mActivity.stopBrightnessTask();
			} else {
								mActivity.startBrightnessTask();
			}
			}

			// The preference is written last, because every step above reads the old value.
			MyPreferenceManager.getInstance(mContext).setBrightnessShow(!brightnessShow);
		}
	}

}
