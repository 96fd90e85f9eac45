/*
 * Shows two on/off buttons on a message-settings view: one flips a stored isActionTanChu flag, the
 * other flips the hint voice mode kept by MyPreferenceManager. initView builds the layout and
 * wires both buttons, and it must run before setButtonStyle or loadingPageData, which redraw the
 * second button from the stored mode. Switching that mode to true also abandons the audio focus
 * held through AitalkManager's listener and clears and stops VoiceBroadcast. Either direction then
 * passes the new mode to MainActivity.sendToPage with arguments 1 and 226 when the context is that
 * activity.
 */
package com.ellaza.meldeza.launcher.views.view.settingpage;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageButton;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.manager.AitalkManager;
import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;

public class SettingPageMessageView extends BasePageView implements View.OnClickListener {
    private View mView;
    private ImageButton button;
    private ImageButton message_action_tiaojie;// 消息开关
    private boolean isActionTanChu = true;
    private ActivityInterface mAif;

    public SettingPageMessageView(Context context, ActivityInterface aif) {
	super(context);
	mAif = aif;
    }

    @Override
    public View initView() {
	mView = View.inflate(mContext, R.layout.layout_setting_message, null);
	button = (ImageButton) mView.findViewById(R.id.message_btn_auto_adjust);
	message_action_tiaojie = (ImageButton) mView.findViewById(R.id.message_action_tiaojie);
	// The first button's image comes from the stored flag and defaults to on when nothing has been
	// saved yet.
	if (MyPreferenceManager.getInstance(mContext).getBoolean("isActionTanChu", true)) {
	    message_action_tiaojie.setBackgroundResource(R.drawable.setting_btn_on);
	} else {
	    message_action_tiaojie.setBackgroundResource(R.drawable.setting_btn_off);
	}

	button.setOnClickListener(this);
	message_action_tiaojie.setOnClickListener(this);
	return mView;
    }

    public void setButtonStyle(boolean isOpen) {
	if (isOpen) {
	    button.setBackgroundResource(R.drawable.setting_btn_on);
	} else {
	    button.setBackgroundResource(R.drawable.setting_btn_off);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.message_action_tiaojie:
	    // Flips the in-memory field, saves it under the key initView reads, then redraws the
	    // button to match.
	    isActionTanChu = !isActionTanChu;
	    MyPreferenceManager.getInstance(mContext).commitBoolean("isActionTanChu", isActionTanChu);
	    if (isActionTanChu) {
		message_action_tiaojie.setBackgroundResource(R.drawable.setting_btn_on);
	    } else {
		message_action_tiaojie.setBackgroundResource(R.drawable.setting_btn_off);
	    }
	    break;
	case R.id.message_btn_auto_adjust:
	    // The stored mode, not the button image, decides which way this toggle goes.
	    if (!MyPreferenceManager.getInstance(mContext).getHintVoiceMode()) {// 关闭交互提示
		MyPreferenceManager.getInstance(mContext).setHintVoiceMode(true);
		// 关闭交互提示的时候，取消使用声音焦点
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(AitalkManager.getInstance(mContext).mAudioFocusChangeListener);
		button.setBackgroundResource(R.drawable.setting_btn_on);
		VoiceBroadcast.getInstance(mContext).clearMessageQueue();
		VoiceBroadcast.getInstance(mContext).stop();
		VoiceBroadcast.getInstance(mContext).clearPlayingSid();
	    } else {
		MyPreferenceManager.getInstance(mContext).setHintVoiceMode(false);
		button.setBackgroundResource(R.drawable.setting_btn_off);
	    }
	    if (mContext instanceof MainActivity) {
		// Read again after the change, so the activity receives the value just stored.
		boolean isplay = MyPreferenceManager.getInstance(mContext).getHintVoiceMode();
		((MainActivity) mContext).sendToPage(1, 226, isplay);
	    }

	    break;
	}
    }

    @Override
    public void loadingPageData() {
	super.loadingPageData();
	// Each load redraws the button from the stored mode, so a change made elsewhere shows up here.
	setButtonStyle(MyPreferenceManager.getInstance(mContext).getHintVoiceMode());
    }
}
