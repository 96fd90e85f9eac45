/*
 * Shows a full-screen overlay that records a voice message for one contact and sends it. Recording
 * comes from the phone recorder, or from PCM chunks that the connected car pushes over USB. The
 * AMR file is then uploaded and the returned text goes out as a WeChat-platform message. The class
 * is a Handler singleton: a one-second COUNT_START message counts mCount down from 60, and the
 * upload worker posts UPLOAD_COMPLETE or UPLOAD_FAILURE back to it. showFullScreen must come
 * first; the send click, the exit click, stop() and the countdown end all finish in dismiss(), and
 * release() tears the singleton down.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.FileUploader;
import com.ellaza.meldeza.launcher.common.util.MessageRecord;
import com.ellaza.meldeza.launcher.presenters.control.AudioTransfer;
import com.ellaza.meldeza.launcher.presenters.control.TransferThread;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnRecordListener;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.PlatformManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.SoundRecordManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.welink.message.common.enums.PlatformEnum;
import com.meldeza.welink.message.common.utils.MyThreadPoolExecutor;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;
import com.meldeza.welink.message.views.interfaces.IMessageStatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SenderDialog extends Handler {
	/**
	 * The single shared instance; release() sets it back to null so the next getInstance call
	 * builds a new one.
	 */
	private static SenderDialog sSenderDialog;
	
	public interface OnSendListener{
		public void onPrepared();
		public void onEnd();
		public void onUploadComplete(String filepath);
	}

	/**
	 * Message codes handled in handleMessage; the two UPLOAD codes are posted from the upload
	 * worker thread.
	 */
	private static final int UPLOAD_COMPLETE = 888;
	private static final int UPLOAD_FAILURE = 777;
	private static final int COUNT_START = 111;
	private static final int COUNT_COMPLETE = 999;
	/**
	 * Recording limit in seconds; mCount counts down from this value, one step per second.
	 */
	private final int mTimeLimit = 60;

	protected Context mContext = null;
	private OnSendListener mOnSendListener = null;
	private View mView = null;
	/**
	 * Seconds left; while it still equals mTimeLimit, no one-second tick has elapsed yet.
	 */
	private int mCount = mTimeLimit;
	/**
	 * Elapsed seconds, sent as timeLong with the upload; for example, with mCount at 47, mCost is
	 * 13.
	 */
	private int mCost = 0;
	
	/**
	 * Collects raw PCM chunks from the car; it is downsampled into pcm8, and both files are
	 * deleted once read.
	 */
	private String pcm16 = Environment.getExternalStorageDirectory().toString()+"/Test/record.pcm";
	private String pcm8 = Environment.getExternalStorageDirectory().toString()+"/Test/record8.pcm";
	private FrameLayout mFrameLayout;
	/**
	 * mIsShowFullScreen backs isShowing(); mDismissing blocks repeated exit clicks; mIsShowFailure
	 * lets the too-short toast appear at most once per showing.
	 */
	private boolean mIsShowFullScreen = false;
	private boolean mDismissing = false;
	private boolean mIsShowFailure = false;

	private ContactInfo mContactInfo = null;
	private SenderDialog(Context context) {
		this.mContext = context;
	}

	/**
	 * The context from the first call is kept; contexts passed on later calls are ignored until
	 * release() clears the instance.
	 */
	public static SenderDialog getInstance(Context context) {
		if(sSenderDialog == null){
			synchronized (SenderDialog.class) {
				sSenderDialog = new SenderDialog(context);
			}
		}
		return sSenderDialog;
	}
	/**
	 * Cancels voice wake-up and broadcasts startMute before opening, and registers no send
	 * listener.
	 */
	public void showFullScreenWithPremission(ContactInfo info) {
		SoundRecordManager.getSoundRecordManager().cancalAwakeUp();
		SoundRecordManager.getSoundRecordManager().sendBroadCast("startMute");
		showFullScreen(info,null);
	}
	
	/**
	 * Returns at once if already showing, so a second call cannot inflate a second overlay. The
	 * name shown prefers PlatformManager's record for the userName. Names over 10 characters are
	 * cut: a 12-character group name (userName starting with "@@") keeps 8 characters plus a group
	 * suffix, and other names keep 9 plus "...".
	 */
	public void showFullScreen(ContactInfo info,OnSendListener listener){
		if(mIsShowFullScreen){
			return;
		}
		Configs.isShowWXSendView =true;
		mIsShowFullScreen = true;
		this.mContactInfo = info;
		mOnSendListener = listener;
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sender_fullscreen, null, false);
		TextView content = (TextView) mView.findViewById(R.id.sender_content);
		String nickName = "";
		if(mContactInfo != null){
			String userName = mContactInfo.getUserName();
			ContactInfo info2 = PlatformManager.getInstance(mContext).getUserInfoByUserName(userName);
			nickName =( info2 == null ? mContactInfo : info2).getNickName();
			if(!TextUtils.isEmpty(nickName)){
				int maxLength = 10;
				if (nickName.length() > maxLength) {
					if (userName != null && userName.startsWith("@@")) {
						nickName = nickName.substring(0, 8) + "...群";
					}else{
						nickName = nickName.substring(0, 9) + "...";
					}
				}
			}
		}
		content.setText("主人，请对" + nickName + "尽情的说吧！");
		// The view is attached before recording starts, because the recorder callbacks look up
		// buttons through mView.
		showDialogFullscreen(mView);
		boolean isLiveIn = VoiceBroadcast.getInstance(mContext).isLiveIn();
		boolean isBreakIn = VoiceBroadcast.getInstance(mContext).isBreakIn();
		boolean isWeatherIn = VoiceBroadcast.getInstance(mContext).isWeatherIn();
		if (isLiveIn || isBreakIn || isWeatherIn) {// 正在播报时暂停
			VoiceBroadcast.getInstance(mContext).pause();
		}
		// Tells the car the audio is now muted (state 1), before recording begins.
		PCMManager.getInstance(mContext).notifyCarChangeMuteState(1);
		animationRecordStart();
		actionStartRecord();
		CommonUtil.setFrameLayoutNoClick(true,mView);
	}
	/**
	 * Attaches only when the context is MainActivity; if addView throws, the showing flags are
	 * reset so isShowing() reports false.
	 */
	private void showDialogFullscreen(View v){
		if(mContext instanceof MainActivity){
			mFrameLayout = (FrameLayout) ((MainActivity) mContext)
					.findViewById(R.id.main_container);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			if (v != null) {
				try {
					mFrameLayout.addView(v, param);
				} catch (Exception e) {
					Configs.isShowWXSendView = false;
					mIsShowFullScreen = false;
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean isShowing() {
		return mIsShowFullScreen;
	}
	
	private void animationRecordStart() {
		if (mView != null) {
			ImageView mImageButton = (ImageView) mView.findViewById(R.id.action_message_send);
			AnimationDrawable mAnimationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.audio_recording_frame);
			mImageButton.setBackground(mAnimationDrawable);
			mAnimationDrawable.start();
		}
	}

	/**
	 * Sets the recording-frame drawable as the button background again and calls stop on it.
	 */
	private void animationRecordStop(){
		if (mView != null) {
			ImageView mImageButton = (ImageView) mView.findViewById(R.id.action_message_send);
			AnimationDrawable mAnimationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.audio_recording_frame);
			mImageButton.setBackground(mAnimationDrawable);
			mAnimationDrawable.stop();
		}
	}
	
	/**
	 * Does nothing unless the overlay is showing, so repeated calls after dismissal are harmless.
	 */
	public void stop(boolean sendback) {
		if(isShowing()){
			if(sendback){
				stopAndSend();
			}else{
				stopWithoutSend();
			}
		}
	}
	/**
	 * A recording counts only if at least one tick has elapsed. After 5 ticks mCount is 55, so
	 * mCost is 5 and the file is sent. With no tick, recording stops without upload and the
	 * too-short toast shows at most once.
	 */
	public void stopAndSend(){
		animationRecordStop();
		if (mCount < mTimeLimit) {
			mCost = mTimeLimit - mCount;
			actionCompleteRecord();
		} else {
			if(!mIsShowFailure){
				mIsShowFailure = true;
				if(Configs.isUSBRecordState){
					actionCompleteRecordFromCar();
				}else{
					MessageRecord.getInstance().stopRecord();
				}
				AOAToast.makeText(mContext, "录音时间太短", Toast.LENGTH_SHORT).show();
			}
		}
		clearCount();
		VoiceBroadcast.getInstance(mContext).resume();
		dismiss();
	}
	/**
	 * Ends recording without upload and reports failure through the send callback after the
	 * overlay is gone.
	 */
	public void stopWithoutSend(){
		animationRecordStop();
		if(Configs.isUSBRecordState){
			actionCompleteRecordFromCar();
		}else{
			MessageRecord.getInstance().stopRecord();
		}
		clearCount();
		VoiceBroadcast.getInstance(mContext).resume();
		dismiss();
		wechatSDKSendCallback.onFailure();
	}
	
	/**
	 * Mutes or unmutes the music stream and reports state 1 for muted or 2 for unmuted to the car.
	 */
	private void setStreamMute(boolean mute){
		AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		manager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
		PCMManager.getInstance(mContext).notifyCarChangeMuteState(mute?1:2);
	}
	
	/**
	 * Common teardown: restores clicks and unmutes, removes the overlay and resets the flags,
	 * including mDismissing. Voice wake-up comes back only when no location broadcast is in
	 * progress. It casts mContext to MainActivity without checking.
	 */
	private void dismiss(){
		CommonUtil.setFrameLayoutNoClick(false,mView);
		Configs.isShowWXSendView = false;
		mIsShowFullScreen = false;
		mIsShowFailure = false;;
		setStreamMute(false);
		SoundRecordManager.getSoundRecordManager().sendBroadCast("cancelMute");
		if(mView!=null&&mFrameLayout!=null){
			mFrameLayout.removeView(mView);
		}
		mDismissing = false;
		if(!VoiceBroadcast.getInstance(mContext).isLocationIn())
		{
			SoundRecordManager.getSoundRecordManager().awakeUp();
		}
		((MainActivity)mContext).sendToPage(1, 118,null);
	}
	/**
	 * Teardown used by release(): unlike dismiss(), it sends no cancelMute broadcast, does not
	 * restore wake-up and sends no page message.
	 */
	private void dismissRelease(){
		Configs.isShowWXSendView = false;
		mIsShowFailure = false;;
		mIsShowFullScreen = false;
		setStreamMute(false);
		if(mView!=null){
			mFrameLayout.removeView(mView);
		}
		mDismissing = false;
	}
	/**
	 * Uses the car path only when a car is connected and USB recording is on; every other case
	 * records on the phone.
	 */
	private void actionStartRecord(){
		if(!Configs.isConnectCar){//没连接车机
			actionStartRecordFromPhone();
		}else{
			if(Configs.isUSBRecordState){
				actionStartRecordFromCar();
			}else{
				actionStartRecordFromPhone();
			}
		}
	}
	/**
	 * Deletes the temp, AMR and pcm16 files from any earlier recording before new chunks arrive.
	 * The countdown starts at once, with no prepare step.
	 */
	private void actionStartRecordFromCar() {

		String amrPath = MessageRecord.getInstance().getAMRFilePath();
		String path2 = MessageRecord.getInstance().getAudioTempFilePath();
		File file2 = new File(path2);
		if (file2.exists()) {
			file2.delete();
		}
		File file = new File(amrPath);
		if (file.exists()) {
			file.delete();
		}
		File pcmFile = new File(pcm16);
		if (pcmFile.exists()) {
			pcmFile.delete();
		}
		
		setStreamMute(true);
		ImageView mImageCancel = (ImageView) mView.findViewById(R.id.action_message_send_exit);
		ImageView mImageButton = (ImageView) mView.findViewById(R.id.action_message_send);
		startCount();
		((MainActivity) mContext).setWXRecordListener(new OnRecordListener(){
			@Override
			public void onReceiveRecordChange(byte[] revBuffer) {
				AppUtils.writePcm2File(revBuffer, pcm16, true);
			}
		});
		
		mImageButton.setOnClickListener(onClickListener);
		mImageCancel.setOnClickListener(onClickListener);
	}
	/**
	 * The countdown and button clicks are wired only in onPrepared; until then, taps on the
	 * buttons do nothing.
	 */
	private void actionStartRecordFromPhone() {
		((MainActivity) mContext).sendToPage(1, 117, null);
		MessageRecord.getInstance().startRecord(new MessageRecord.OnRecordListener() {
			@Override
			public void onPrepared() {
				if (mOnSendListener != null) {
					mOnSendListener.onPrepared();
				}
				setStreamMute(true);
				startCount();
				ImageView mImageCancel = (ImageView) mView.findViewById(R.id.action_message_send_exit);
				ImageView mImageButton = (ImageView) mView.findViewById(R.id.action_message_send);
				mImageButton.setOnClickListener(onClickListener);
				mImageCancel.setOnClickListener(onClickListener);
			}
			@Override
			public void onError() {
				animationRecordStop();
				TextView content = (TextView) mView.findViewById(R.id.sender_content);
				ImageView mImageButton = (ImageView) mView.findViewById(R.id.action_message_send);
				content.setText(mContext.getResources().getString(R.string.message_record_error));
				mImageButton.setOnClickListener(null);
				if (mOnSendListener != null) {
					mOnSendListener.onEnd();
				}
				if (mCount < mTimeLimit) {
					mCost = mTimeLimit - mCount;
					actionCompleteRecord();
				} else {
					if(!mIsShowFailure){
						mIsShowFailure = true;
						MessageRecord.getInstance().stopRecord();
						AOAToast.makeText(mContext, "录音时间太短", Toast.LENGTH_SHORT).show();
					}
				}
				clearCount();
			}
			@Override
			public void unavailable(int errCode) {
				clearCount();
				animationRecordStop();
				TextView content = (TextView) mView.findViewById(R.id.sender_content);
				ImageView mImageButton = (ImageView) mView.findViewById(R.id.action_message_send);
				ImageView mImageCancel = (ImageView) mView.findViewById(R.id.action_message_send_exit);
				content.setText(mContext.getResources().getString(R.string.message_record_unavailable));
				mImageButton.setOnClickListener(null);
				mImageCancel.setOnClickListener(onClickListener);
			}
		});
	}

	/**
	 * Cancels any running count first, so the first tick always comes one second after this call.
	 */
	private void startCount() {
		clearCount();
		sendEmptyMessageDelayed(COUNT_START, 1000);
	}

	/**
	 * Computes mCost before resetting mCount. For example, mCount at 42 gives mCost 18, and mCount
	 * goes back to 60.
	 */
	private void clearCount() {
		removeMessages(COUNT_START);
		removeMessages(COUNT_COMPLETE);
		mCost = mTimeLimit - mCount;
		mCount = mTimeLimit;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Counts one second per message; after the 60th tick mCount reaches 0 and COUNT_COMPLETE
		// is posted instead of another tick.
		case COUNT_START:
			mCount--;
			if (mCount > 0) {
				sendEmptyMessageDelayed(COUNT_START, 1000);
			} else {
				sendEmptyMessage(COUNT_COMPLETE);
			}
			break;
		// The limit was reached, so mCost is 60 and the recording is sent automatically before the
		// overlay closes.
		case COUNT_COMPLETE:
			mCost = mTimeLimit - mCount;
			actionCompleteRecord();
			clearCount();
			dismiss();
			VoiceBroadcast.getInstance(mContext).resume();
			break;
		// Runs on the handler's thread with the worker's result; an empty result counts as failure
		// and no message is sent.
		case UPLOAD_COMPLETE:
			mCost = 0;
			Bundle data = msg.getData();
			String result = null;
			String mDestinationId = null;
			if (data != null) {
				result = data.getString("data", "");
				mDestinationId = data.getString("destinationId", "");
			}
			if (!TextUtils.isEmpty(result)) {
				if (mOnSendListener != null) {
					mOnSendListener.onUploadComplete(result);
				}
				WeChatMessageBean messageBean = new WeChatMessageBean();
				messageBean.setContent(result);
				messageBean.setDestinationId(mDestinationId);
				messageBean.setPlatform(PlatformEnum.wechat.type);
				PlatformManager.getInstance(mContext).sendMessage(messageBean, wechatSDKSendCallback);
			} else {
				wechatSDKSendCallback.onFailure();
			}
			break;
		case UPLOAD_FAILURE:
			mCost = 0;
			if (mOnSendListener != null) {
				mOnSendListener.onUploadComplete(null);
			}
			wechatSDKSendCallback.onFailure();
			break;
		}
	}
	/**
	 * A single listener serves both buttons, told apart by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.action_message_send:
				stopAndSend();
				break;
			case R.id.action_message_send_exit:
				// Ignores exit taps while a dismissal is in progress; dismiss() clears the flag.
				if(mDismissing){
					return ;
				}
				mDismissing = true;
				clearCount();
				if(Configs.isUSBRecordState){
					actionCompleteRecordFromCar();
				}else{
					MessageRecord.getInstance().stopRecord();
				}
				VoiceBroadcast.getInstance(mContext).resume();
				dismiss();
				break;
			default :
				break;
			}
		}
	};
	

	/**
	 * Runs the upload on MyThreadPoolExecutor; the worker reports back through this handler's
	 * message queue.
	 */
	private void startUpload(ContactInfo info,File file,int costTime) {
		UploadRunnable runnable = new UploadRunnable(info,file,costTime);
		MyThreadPoolExecutor executor = new MyThreadPoolExecutor(runnable);
		executor.start();
	}
	/**
	 * On both success and failure the contact is moved to the top; failure also queues pop-up
	 * dialog id 19.
	 */
	private IMessageStatusListener wechatSDKSendCallback = new IMessageStatusListener(){
		@Override
		public void onSuccess() {
			if(mContactInfo != null){
				PlatformManager.getInstance(mContext).contactStickTopInArray(mContactInfo);
			}
		}
		@Override
		public void onFailure() {
			if(mContactInfo != null){
				PlatformManager.getInstance(mContext).contactStickTopInArray(mContactInfo);
			}
			PopDialogManager.getInstance(mContext).addDialogID(19);
		}
	};
	/**
	 * Uploads on a worker thread and posts UPLOAD_COMPLETE with the formatted text and destination
	 * id, or UPLOAD_FAILURE when formatting returns nothing.
	 */
	private class UploadRunnable implements Runnable {
		ContactInfo info = null;
		File file = null;
		int time = 0;

		UploadRunnable(ContactInfo info,File file,int time){
			this.info = info;
			this.file = file;
			this.time = time;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("welinklauncher_wxAudioFileUpload");
			Map<String, String> params = new HashMap<String, String>();
			params.put("audioFormat", "amr");
			params.put("type", "2");
			params.put("timeLong", String.valueOf(time));
			JSONObject data = FileUploader.uploadFile(params, file);
			String json = dataFormat(data);
			Message msg = Message.obtain();
			if (!TextUtils.isEmpty(json)) {
				Bundle bundle = new Bundle();
				if(info != null){
					// Without contact info, no destinationId is stored, and the handler falls back
					// to an empty string.
					bundle.putString("destinationId", info.getUserName());
				}
				bundle.putString("data", json);
				msg.setData(bundle);
				msg.what = UPLOAD_COMPLETE;
			} else {
				msg.what = UPLOAD_FAILURE;
			}
			sendMessage(msg);
		}
	}
	/**
	 * Returns null when the response is null, has a status other than 200, or parsing throws. A
	 * non-empty msg is returned with a fixed prefix. Otherwise a link is built from url, or from a
	 * fixed address with the data value appended. The text value is put in front of the link if
	 * present; if not, a sentence with the user's nickname is, or a default name when no user info
	 * exists.
	 */
	private String dataFormat(JSONObject data) {
		if (data == null) {
			return null;
		}
		try {
			if (data.has("status")) {
				int status = data.getInt("status");
				if (status != 200) {
					return null;
				}
			}
			String msg = null;
			if (data.has("msg")) {
				msg = data.getString("msg");
			}
			if(!TextUtils.isEmpty(msg)){
				String second = "{welink}-" + msg;
				String decode = new String(second.getBytes(), "utf-8");
				return decode;
			}
			String vk = null;
			String url = null;
			if (data.has("data")) {
				vk = data.getString("data");
			}
			String text = null;
			if (data.has("url")) {
				url = data.getString("url");
			}
			if (data.has("text")) {
				text = data.getString("text");
			}
			if (TextUtils.isEmpty(url)) {
				url = "https://voice.example/welink/getWelinkJsp?vk=" + vk;
			}
			if (!TextUtils.isEmpty(text)) {
				String second = text + url;
				String decode = new String(second.getBytes(), "utf-8");
				return decode;
			} else {
				String format = null;
				ContactInfo info2 = PlatformManager.getInstance(mContext).getUserInfo();
				String nickName = (info2 != null) ? info2.getNickName() : "我";
				format = (nickName + "正在使用趣驾微信给你发送语音消息：" + url);

				String decode = new String(format.getBytes(), "utf-8");
				return decode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * On the USB path, the car PCM is downsampled and encoded to AMR before upload. On the phone
	 * path, upload happens only if the AMR file exists; otherwise nothing is sent.
	 */
	private void actionCompleteRecord() {
		if(Configs.isUSBRecordState){
			ArrayList<byte[]> pcmData = DownloadSample();
			transferAudio(pcmData);
		}else{
			MessageRecord.getInstance().stopRecord();
			String amrPath = MessageRecord.getInstance().getAMRFilePath();
			File file = new File(amrPath);
			if (file.exists()) {
				startUpload(mContactInfo,file,mCost);
			}
		}
	}

	/**
	 * With USB recording on, a TransferThread encodes the PCM chunks to an audio/3gpp file at the
	 * AMR path and uploads it on success.
	 */
	public void transferAudio(ArrayList<byte[]> PCMData) {
		if(Configs.isUSBRecordState){
			// Encoder setting 2 is passed to TransferThread as given.
			TransferThread.Builder builder = new TransferThread.Builder();
			builder.setCoderDecoder(2);
			String destination = MessageRecord.getInstance().getAMRFilePath();
			builder.setSourcePath(MessageRecord.getInstance().getAudioTempFilePath());
			builder.setDestination(destination);
			builder.setPCMData(PCMData);
			builder.setEncodeType("audio/3gpp");
			builder.setTransferCallback(
							new TransferThread.TransferCallback() {
								public void onSuccess(AudioTransfer.AudioTransferParams params) {
									String amrPath = MessageRecord.getInstance().getAMRFilePath();
									startUpload(mContactInfo,new File(amrPath),mCost);
								}
								public void onFailed(String errorMessage) {
									wechatSDKSendCallback.onFailure();
								}
							});
			builder.create().start();
		}else{
			MessageRecord.getInstance().stopRecord();
			String amrPath = MessageRecord.getInstance().getAMRFilePath();
			File file = new File(amrPath);
			if (file.exists()) {
				startUpload(mContactInfo,file,mCost);
			}
		}
	}

	/**
	 * Downsamples pcm16 into pcm8, reads pcm8 back as chunks, then deletes both files, so each
	 * recording's PCM is used only once.
	 */
	private ArrayList<byte[]> DownloadSample(){
		AppUtils.simpleDownSample(pcm16,pcm8);
		ArrayList<byte[]> PCMData = AppUtils.readFormFile(pcm8);
		deleteFile(pcm16);
		deleteFile(pcm8);
		return PCMData;
	}
	/**
	 * Returns true only when the path named an existing regular file and a delete was attempted.
	 */
	public  boolean deleteFile(String sPath) {   
		boolean flag = false;  
		File file = new File(sPath);
		// 路径为文件且存在则进行删除  
		if (file.isFile() && file.exists()) {   
			file.delete();   
			flag = true;   
		}
		return flag;   
	}
	/**
	 * Unregisters the car buffer listener so that later PCM chunks are no longer written to pcm16.
	 */
	private void actionCompleteRecordFromCar(){
		if(mContext instanceof MainActivity){
			((MainActivity) mContext).setWXRecordListener(null);
		}
	}
	
	/**
	 * Removes every pending count and upload message and releases the recorder. After teardown it
	 * drops the listener and the singleton, so the next getInstance call starts fresh.
	 */
	public void release(){
		mIsShowFailure = false;
		removeMessages(COUNT_START);
		removeMessages(COUNT_COMPLETE);
		removeMessages(UPLOAD_FAILURE);
		removeMessages(UPLOAD_COMPLETE);
		actionCompleteRecordFromCar();
		MessageRecord.getInstance().release();
		dismissRelease();
		mOnSendListener = null;
		sSenderDialog = null;
	}
	
}
