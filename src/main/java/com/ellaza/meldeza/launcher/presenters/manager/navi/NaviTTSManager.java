package com.ellaza.meldeza.launcher.presenters.manager.navi;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.ellaza.mapdal.TTSManager;

/**
 * Spoken navigation texts and where the engine's prompts go: the phone, or the head unit
 * (then the phone's player is muted and the car plays them).
 */
public class NaviTTSManager {
	private final Context mContext;
	private TextToSpeech mTts;
	private boolean mSoundEnabled = true;
	private boolean mToCar;
	private boolean mPcmThread;

	public NaviTTSManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public void outputPcmToCar(boolean toCar) {
		mToCar = toCar;
		TTSManager.setPlayerVolume(toCar ? 0f : 1f, toCar ? 0f : 1f);
	}

	/** Wakes the engine's prompt player after the car finished playing. */
	public void notifyEngine() {
		if (mSoundEnabled && !mToCar) {
			TTSManager.setPlayerVolume(1f, 1f);
		}
	}

	public void enableSound(boolean enable) {
		mSoundEnabled = enable;
	}

	public void speakText(String text) {
		if (!mSoundEnabled || text == null) {
			return;
		}
		if (mTts == null) {
			mTts = new TextToSpeech(mContext, null);
		}
		mTts.speak(text, TextToSpeech.QUEUE_ADD, null, "navi");
	}

	public void startNaviPcmThread() {
		mPcmThread = true;
	}

	public void cancelNaviPcmThread() {
		mPcmThread = false;
	}
}
