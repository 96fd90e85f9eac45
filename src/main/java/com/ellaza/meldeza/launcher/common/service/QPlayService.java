/*
 * Bound service that plays QQ music through the shared QPlayer and streams its PCM to the car.
 * onCreate goes foreground, fetches the player and registers this service as its focus,
 * information and PCM listener, so every player-backed method depends on onCreate having run,
 * since qMusicPlayer is only set there. Playback methods delegate to the player and record
 * module-time events with StatisticsManager. PCM chunks arrive in onTransport, get start or end
 * marks in sendMessageToCar and are posted to the Handler given to setHandler, the same one handed
 * to the player.
 */
package com.ellaza.meldeza.launcher.common.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.QPlayUtil;
import com.ellaza.meldeza.launcher.presenters.manager.AitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.qq.QPlayer;
import com.meldeza.welink.music.qq.bean.MusicPackageInfo;

import java.util.HashMap;

public class QPlayService extends Service implements MusicHelper.OnInformationListener,
		MusicHelper.PCMTransportListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * getService returns the running instance, so bound clients call its methods directly; onBind
	 * builds a new binder on each call.
	 */
	public class QPlayBinder extends Binder {
		public QPlayService getService() {
			return QPlayService.this;
		}
	}

	private QPlayer qMusicPlayer;
	

	private Handler messageHandler;
	/**
	 * True between a start packet and the end packet; it decides which PCM chunks are forwarded.
	 */
	private boolean isSendFirst = false;
	/**
	 * Last song id seen in onTransport, reused by the two-argument sendMessageToCar.
	 */
	private String songID = null;

	/**
	 * 获取当前的播放状态
	 */
	public int getPlayState() {
		return qMusicPlayer.getPlayState();
	}
	
	public boolean playPre() {
		LogManager.e("Music", "qq:playPre");
		return qMusicPlayer.playPre();
	}

	public boolean playNext() {
		LogManager.e("Music", "qq:playNext");
		return qMusicPlayer.playNext();
	}
	
	/**
	 * 设置程序退出标志位
	 * 
	 * @param state
	 *            true:可以退出，false:不可退出
	 */
	public void setPlayExitFlagState(boolean state) {
		qMusicPlayer.setPlayExitFlagState(state);
	}

	/**
	 * 获取程序退出标志位
	 */
	public boolean getPlayExitFlagState() {
		return qMusicPlayer.getPlayExitFlagState();
	}
	
	/**
	 * 获取当前播放进度和转态
	 */
	public int getPlayPosition() {
		return qMusicPlayer.getPlayPosition();
	}

	/**
	 * 获取当前播放时间
	 */
	public long getPlayPositionMs() {
		return qMusicPlayer.getPlayPositionMs();
	}

	public void setLyricList(HashMap<String, String> lyricList) {
		qMusicPlayer.setLyricList(lyricList);
	}

	/**
	 * This handler receives both the player's messages and the PCM package messages; until it is
	 * set, packages are built but never posted.
	 */
	public void setHandler(Handler handler) {
		messageHandler = handler;
		qMusicPlayer.setHandler(messageHandler);
	}

	/**
	 * 获取当前播放的总时长
	 */
	public int getTotalTimes() {
		return qMusicPlayer.getTotalTimes();
	}
	
	public void setOnProgressListener(MusicHelper.OnProgressListener listener) {
		qMusicPlayer.setOnProgressListener(listener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new QPlayBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		QPlayUtil.startForeground(QPlayService.this);
		qMusicPlayer = QPlayer.getInstance(QPlayService.this);
		qMusicPlayer.setOnAudioFocusChangeListener(this);
		qMusicPlayer.setOnInformationListener(this);
		qMusicPlayer.setPCMTransportListener(this);
	}
	
	/**
	 * 暂停音乐
	 */
	public void pause() {
		LogManager.e("Music", "pause");
		qMusicPlayer.pause();
		StatisticsManager.getInstance().onEvent_ModuleTime(this, "ModuleTime_Music_QQ",
				false, System.currentTimeMillis());
	}
	
	/**
	 * 播放音乐
	 */
	public void play() {
		LogManager.e("Music", "play");
		// Other music sources are paused with argument 1 before this player resumes.
		MusicHelper.pauseOther(QPlayService.this, 1);
		qMusicPlayer.play();
		// Full volume is restored only when OutCallNaviManager reports no navigation in progress.
		if(!OutCallNaviManager.isNaving()){
			LogManager.d("Music", "setVolume");
			qMusicPlayer.setVolume(1.0f);
		}
		StatisticsManager.getInstance().onEvent_ModuleTime(this, "ModuleTime_Music_QQ",
				true, System.currentTimeMillis());
	}
	
	/**
	 * 停止音乐
	 */
	public void stop() {
		LogManager.e("Music", "stop");
		qMusicPlayer.stop();
		StatisticsManager.getInstance().onEvent_ModuleTime(this, "ModuleTime_Music_QQ",
				false, System.currentTimeMillis());
	}
	
	/**
	 * 退出音乐广播
	 */
	public void exitPlay() {
		qMusicPlayer.exitPlay();
		StatisticsManager.getInstance().onEvent_ModuleTime(this, "ModuleTime_Music_QQ",
				false, System.currentTimeMillis());
	}

	public void startPlay() {
		LogManager.e("Music", "startPlay");
		// Closes the local-music time span and opens the QQ one before playback starts.
		StatisticsManager.getInstance().onEvent_ModuleTime(this, "ModuleTime_Music_Local",
				false, System.currentTimeMillis());
		StatisticsManager.getInstance().onEvent_ModuleTime(this, "ModuleTime_Music_QQ",
				true, System.currentTimeMillis());
		qMusicPlayer.startPlay();
	}

	public void play(int playIndex) {
		MusicHelper.pauseOther(QPlayService.this, 1);
		LogManager.e("Music", "play:index="+playIndex);
		qMusicPlayer.play(playIndex);
		// The shared album icon is recycled before it is replaced so its old bitmap memory is
		// freed, then reset to the placeholder drawable.
		if(MusicConfigs.qqSongAlbumIcon != null) {
			MusicConfigs.qqSongAlbumIcon.recycle();
			MusicConfigs.qqSongAlbumIcon = null;
		}
		MusicConfigs.qqSongAlbumIcon = BitmapFactory.decodeResource(getResources(),  
				R.drawable.qplay_qqmusic_none); 
		StatisticsManager.getInstance().onEvent_ModuleTime(this, "ModuleTime_Music_QQ",
				true, System.currentTimeMillis());
	}
	
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus changes are ignored while a car is connected.
		if (Configs.isConnectCar) {
			return;
		}
		// Gain resumes through play(), which also records statistics, unless the voice view is
		// shown or a navigation broadcast is active; loss and transient loss pause the AudioTrack
		// directly, skipping statistics, and only when it is initialized.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN
				&& !Configs.isShowAitalkView && !Configs.navi_Brocast) {
			play();
			LogManager.d("Music", "setVolume");
			qMusicPlayer.setVolume(1.0f);
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			AudioTrack aTrack = qMusicPlayer.getAudioTrack();
			if (aTrack != null && aTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				aTrack.pause();
			}
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			// Ducks to 0.3 when the voice view is hidden, a navigation broadcast is active, or
			// Aitalk is playing; with the voice view shown and Aitalk idle the volume stays as it
			// is.
			if (!Configs.isShowAitalkView
					|| Configs.navi_Brocast
					|| AitalkManager
							.getInstance(MainApplication.getInstance())
							.isPlaying()) {
				LogManager.d("Music", "setVolume");
				qMusicPlayer.setVolume(0.3f);
			}
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			AudioTrack aTrack = qMusicPlayer.getAudioTrack();
			if (aTrack != null && aTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				aTrack.pause();
			}
		}
	}

	@Override
	public void onNotify(int state) {
		// States 0, 1, 3 and 5 show a short toast from resources; 2 and 4 do nothing.
		switch (state) {
		case 0:
			AOAToast.makeText(
					MainApplication.getInstance(),
					this.getString(R.string.local_last_song),
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			AOAToast.makeText(
					MainApplication.getInstance(),
					this.getString(R.string.local_first_song),
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			AOAToast.makeText(MainApplication.getInstance(),
					this.getString(R.string.not_song), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			
			break;
		case 4:
			
			break;
		case 5:
			AOAToast.makeText(MainApplication.getInstance(),
					this.getString(R.string.xima_no_song_to_play),
					Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}
	
	@Override
	public void onTransport(byte[] data, boolean isFirst, String... songId) {
		// At least one song id must be passed; the first is stored and sent with the chunk.
		songID = songId[0];
		sendMessageToCar(data, songId[0], isFirst);
	}
	
	public void sendMessageToCar(byte[] data, boolean isFirst) {
		sendMessageToCar(data, songID, isFirst);
	}
	
	public void sendMessageToCar(byte[] data, String songId, boolean isFirst) {
		if (!MusicConfigs.isConnectCar)
			return;
		// Chunks before any start packet are dropped; e.g. the sequence first, data, empty, data
		// yields marks 1, 0, 2 and then a drop, because the empty chunk reset isSendFirst.
		if (!isSendFirst && !isFirst){// 如果是首次发送音乐数据需要发送一个开始包给车机
			MusicConfigs.writeLog("qqpcm", "!isSendFirst && !isFirst return");
			return;
		}
		MusicPackageInfo pi = new MusicPackageInfo();
		pi.setData(data);
		pi.setPackageIndex(0);
		pi.setPcmPackageLen(0);
		pi.setPcmReceiveTotalLen(0);
		pi.setTotalLength(0);
		pi.setPcmReceivePackageLen(0);
		pi.setSongID(songId);
		// isFirst is tested before length, so an empty first chunk still counts as a start; each
		// start and end also notifies PCMManager with state 1 or 2.
		if(isFirst){
			isSendFirst = true;
			PCMManager.getInstance(QPlayService.this).notifyCarMediaState(1);
			pi.setAudioNumMark(1);
			MusicConfigs.writeLog("qqpcm", "SOUND_MARK_START");
		} else if(data.length <= 0 && isSendFirst){
			isSendFirst = false;
			PCMManager.getInstance(QPlayService.this).notifyCarMediaState(2);
			pi.setAudioNumMark(2);
			MusicConfigs.writeLog("qqpcm", "SOUND_MARK_END");
		} else {
			pi.setAudioNumMark(0);
		}
		// Posted with what 100 and arg1 2; without a handler the start or end state change above
		// still takes effect, but the package is not sent.
		if (messageHandler != null) {
			messageHandler.obtainMessage(100,
					2,
					0, pi).sendToTarget();
		}
		
	}

	public void setMusicPause() {
		
	}
}
