/*
 * Voice settings page with a wake-up switch and, when connected to a car, a choice between car and
 * phone recording. The switch saves Configs.isOpenArouse and a preference, then schedules work on
 * WakeUpHandler. Message 1 starts wake-up after 400 ms, message 0 stops it at once, and message 2
 * runs skipAitalk. Choosing a recording source updates Configs and starts or stops WLMuManager
 * recording. If the choice differs from the saved ordinal, skipAitalk is scheduled one second
 * later. It calls setAwake directly for car recording, or first asks for RECORD_AUDIO; setAwake
 * saves the type and restarts wake-up.
 */
package com.ellaza.meldeza.launcher.views.view.settingpage;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.manager.AitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.SoundRecordManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.WmAitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.lang.ref.WeakReference;

public class SettingPageVoiceView extends BasePageView implements
        RadioGroup.OnCheckedChangeListener {

	private RadioGroup recordingMode;
	private RelativeLayout recording_layout;
	private CheckBox btn_open_arouse;
	private View mView;
	private View mLine;

	/* Posts wake-up changes with a delay so quick repeated toggles collapse into one */
	private WakeUpHandler mWakeUpHandler = null;

	public SettingPageVoiceView(Context context, ActivityInterface aif,MainActivity activity) {
		super(context);
		
		mWakeUpHandler = new WakeUpHandler(activity);

	}

	private void skipAitalk() {
			// Car recording does not depend on the phone microphone permission, so setAwake runs
			// without a request.
			if (Configs.isUSBRecordState) {
				setAwake();
		} else {
			XPermissionManager.getInstance(MainActivity.getInstance()).requestPermissions(102, new String[]{Manifest.permission.RECORD_AUDIO}, new XPermissionManager.OnPermissionListener() {
				@Override
				public void onPermissionGranted() {
					LogManager.e("permissions", "\u6253\u5f00VR,\u6709\u6743\u9650");
					WmAitalkManager.getInstance(MainActivity.getInstance());
					// Configs.isOpenPCM guards the PCM thread, so it is started at most once until
					// that flag is cleared, and only while connected to a car.
					if (Configs.isConnectCar && Configs.isOpenPCM == false) {
						LogManager.e("permissions", "\u6253\u5f00PCM!!!");
						Configs.isOpenPCM = true;
						PCMManager.getInstance(MainActivity.getInstance()).startPcmThread();
						AitalkManager.getInstance(MainActivity.getInstance()).onConnectStateChanged(true);
					}
					setAwake();
				}

				@Override
				public void onPermissionDenied(String[] permissions, boolean neverAsk, String mPermission) {
					LogManager.e("permissions", "\u6253\u5f00VR,\u5f55\u97f3\u6743\u9650\u88ab\u62d2\u7edd");
					// The settings dialog appears only when the user has chosen never to be asked
					// again; its OK button opens the system settings page.
					if (neverAsk) {
						PopDialogManager.getInstance(MainActivity.getInstance()).showPermissionDialog(104, mPermission, new OnDialogListener() {
							@Override
							public void onOk() {
								XPermissionManager.getInstance(MainActivity.getInstance()).openSettingsPage();
							}

							@Override
							public void onCancel() {
							}
						});

					}
				}

				@Override
				public void onShowTips(int requestCode, boolean needShow) {
					LogManager.e("permissions", "onShowTips: requestCode: " + requestCode + "needShowTips:: " + needShow);
					// Tips are shown only when connected to a car, but they are dismissed whenever
					// needShow is false.
					if (needShow) {
						if (Configs.isConnectCar) {
							PermissionLimitViewManager.getInstance(MainActivity.getInstance()).showPermissonTips(requestCode);
						}
					} else {
						PermissionLimitViewManager.getInstance(MainActivity.getInstance()).dismissPermissionTips();
					}
				}
			});
		}
	}

	@Override
	public View initView() {
		mView = View.inflate(mContext, R.layout.layout_setting_voice, null);
		mLine = mView.findViewById(R.id.line);
		recordingMode = (RadioGroup) mView.findViewById(R.id.recordingMode);
		recording_layout = (RelativeLayout) mView.findViewById(R.id.recording_layout);
		TextView tv = (TextView) mView.findViewById(R.id.tips);
		Resources res = mContext.getResources();
		String tip1 = res.getString(R.string.setting_voice_weakup_tips1);
		String tip2 = res.getString(R.string.setting_voice_weakup_tips2);
		String weakword = AppUtils.getWakeUpWord();
		// The tip text places the current wake word between the two string resources.
		String tipFinal = tip1 + weakword + tip2;
		tv.setText(tipFinal);

		if (Configs.isConnectCar) {
			mLine.setVisibility(View.VISIBLE);
			recording_layout.setVisibility(View.VISIBLE);
			recordingMode.setOnCheckedChangeListener(this);
			boolean isHuSupportRecording = WLMuManager.getInstance(mContext.getApplicationContext()).isHuSupportRecording();
			// The car-recording button is enabled only when the head unit reports recording
			// support; otherwise it keeps its layout state.
			if (isHuSupportRecording) {
				RadioButton rb = (RadioButton) recordingMode.findViewById(R.id.carrecordingtype);
				rb.setEnabled(true);
			}
			// The listener is attached just above, so a change made by check() in recordingMode
			// runs onCheckedChanged at once.
			recordingMode();
		} else {
			mLine.setVisibility(View.GONE);
			recording_layout.setVisibility(View.GONE);
		}
		btn_open_arouse = (CheckBox) mView.findViewById(R.id.btn_open_arouse);
		// The listener is attached after inflation, so the setChecked call in loadingPageData or
		// soundRecordAvailable runs it and saves and schedules wake-up.
		btn_open_arouse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean b) {
				Configs.isOpenArouse = b;
				MyPreferenceManager.getInstance(SettingPageVoiceView.this.mContext).commitBoolean("isOpenArouse", b);
				if (b) {
					openAwakeUp();

				} else {
					closeAwakeUp();
				}
			}
		});

		return mView;
	}

	private void openAwakeUp() {
		if (mWakeUpHandler != null) {
			mWakeUpHandler.removeMessages(1);
			mWakeUpHandler.sendEmptyMessageDelayed(1, 400);
		} else
			SoundRecordManager.getSoundRecordManager().cancalAwakeUp();

	}

	private void recordingMode() {

		// When car recording is stored but unsupported, checking the phone button runs
		// onCheckedChanged, which sets phoneRecording; the next line then sets carRecording again.
		if (Configs.recordingType == AppUtils.RecordType.carRecording) {
			if (WLMuManager.getInstance(mContext.getApplicationContext()).isHuSupportRecording())
				recordingMode.check(R.id.carrecordingtype);
			else {
				recordingMode.check(R.id.phonerecordingtype);
				Configs.recordingType = AppUtils.RecordType.carRecording;
			}

		} else if (Configs.recordingType == AppUtils.RecordType.phoneRecording) {
			recordingMode.check(R.id.phonerecordingtype);
		}

	}

	private void closeAwakeUp() {
		if (mWakeUpHandler != null) {
			// Stopping is sent at once, and a pending delayed start is removed so it cannot run
			// after it.
			mWakeUpHandler.removeMessages(1);
			mWakeUpHandler.sendEmptyMessage(0);
		} else
			SoundRecordManager.getSoundRecordManager().cancalAwakeUp();

	}

	public void soundRecordAvailable(boolean result) {
		if (btn_open_arouse != null)
		{
			// This setChecked goes through the listener, so the result also updates Configs, the
			// preference and wake-up scheduling.
			btn_open_arouse.setChecked(result);
			btn_open_arouse.setEnabled(true);
		}

	}

	@Override
	public void loadingPageData() {
		btn_open_arouse.setEnabled(true);
		btn_open_arouse.setChecked(Configs.isOpenArouse);
	}

	private class WakeUpHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The activity is held weakly and only checked here, so messages that arrive after it
			// is collected are dropped.
			MainActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 0:

				SoundRecordManager.getSoundRecordManager().cancalAwakeUp();
				break;
			case 1:
				SoundRecordManager.getSoundRecordManager().awakeUp();
				break;
			case 2:
				skipAitalk();
				break;
			}
		}

		WeakReference<MainActivity> weakReference = null;

		WakeUpHandler(MainActivity activity) {
			weakReference = new WeakReference<MainActivity>(activity);
		}
	}

	public void updateButton() {
		if (Configs.isConnectCar) {

			recording_layout.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
			recordingMode();
		} else {
			recording_layout.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		}

	}

	public void setAwake() {
		SoundRecordManager.getSoundRecordManager().setParameters(Configs.isUSBRecordState);
		// The ordinal is stored so that onCheckedChanged can tell a real change of source from a
		// repeated selection.
		MyPreferenceManager.getInstance(mContext).commitInt("recordingtype", Configs.recordingType.ordinal());
		SoundRecordManager.getSoundRecordManager().awakeUp();
		// Restart wake-up so the new recording source takes effect
		if (Configs.isOpenArouse)
		{
			SoundRecordManager.getSoundRecordManager().cancalAwakeUp();
			SoundRecordManager.getSoundRecordManager().awakeUp();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int id = group.getId();
		switch (id) {

		case R.id.recordingMode:
			if (checkedId == R.id.carrecordingtype) {
				StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Voice_Car_Record");
				Configs.recordingType = AppUtils.RecordType.carRecording;
				// Configs.isUSBRecordState follows the chosen source, and skipAitalk and setAwake
				// read it later.
				Configs.isUSBRecordState = true;
				WLMuManager.getInstance(mContext).startRecord();
			} else if (checkedId == R.id.phonerecordingtype) {
				StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Voice_Phone_Record");
				Configs.recordingType = AppUtils.RecordType.phoneRecording;
				Configs.isUSBRecordState = false;
				WLMuManager.getInstance(mContext).stopRecord();
			}

			// The default of -1 matches no ordinal, so the first selection ever made always
			// schedules skipAitalk.
			int carTempType = MyPreferenceManager.getInstance(mContext).getInt("recordingtype", -1);
			CommonUtil.writeTxtToFile("\u5f55\u97f3\u6a21\u5f0f==" +carTempType);
			if(carTempType != Configs.recordingType.ordinal()){
				if(mWakeUpHandler != null){
				// Removing pending message 2 before posting again means quick switches lead to one
				// skipAitalk, one second after the last choice.
				mWakeUpHandler.removeMessages(2);
				mWakeUpHandler.sendEmptyMessageDelayed(2, 1000);
				}
			}
			break;
		default:
			break;
		}

	}
}
