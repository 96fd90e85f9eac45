/*
 * Drives the news article screen: it fetches an article by index, lays its text runs and images
 * into the view, reads the article aloud through the TTS player, and scrolls and times the text as
 * playback advances. setNewsContent builds per-paragraph start and end character tables, and
 * onPlayProgressChange uses them to map the player's character offsets to scroll positions. When a
 * car is connected, PCM from the player is cut into packages and queued as START, DATA and END
 * entries that a background worker sends on. Calls, voice input, foreground, door/RVC and standby
 * events pause playback and set a matching flag, so only the matching later event resumes it, and
 * only if isCanStart allows.
 */
package com.ellaza.meldeza.launcher.news.presensters;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fvwcrs.android.launcher.R;
import com.iflytek.tts.TtsService.IWelinkTTSPlayer;
import com.iflytek.tts.TtsService.TTSPlayerImpl;
import com.iflytek.tts.TtsService.TTSUserListener;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.ImageCacheUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.NewsPackagePlasticEngine;
import com.ellaza.meldeza.launcher.common.util.ThreadPoolUtil;
import com.ellaza.meldeza.launcher.models.bean.PcmdataBean;
import com.ellaza.meldeza.launcher.news.models.api.IOnNewsContentResultListener;
import com.ellaza.meldeza.launcher.news.models.bean.ContentBean;
import com.ellaza.meldeza.launcher.news.models.bean.NewsBean;
import com.ellaza.meldeza.launcher.news.models.dao.NewsData;
import com.ellaza.meldeza.launcher.news.views.interfaces.INewsContentView;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.SoundRecordManager;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.ellaza.meldeza.launcher.views.widget.MyImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * The TTS player created in the constructor reports its status, progress and PCM data to this
 * object through the TTSUserListener methods.
 */
public class NewsContentPresenter implements TTSUserListener{
	public static final String TAG = "news";
	private Context mContext;
	private MainActivity mBaseActivity;
	private INewsContentView contentView;
	private AudioManager mAudioManager;
	private ActivityInterface mAif;
	
	/******** 【线程相关】 ********/
	private final int NEWS_TTS_START = 1;
    /**
     * Tags stored in each PcmdataBean: START and END frame one utterance for the car, DATA carries
     * one package of PCM.
     */
    private final int NEWS_TTS_END = 2;
    private final int NEWS_TTS_DATA = 3;
    
	/**
	 * The worker compares itself with this field on every pass, so assigning a new worker or
	 * clearing the field makes the old one exit; volatile makes that write visible to the worker
	 * thread.
	 */
	private volatile TTSPcmThread newsttsPcmThread;//接受讯飞回调数据线程
	/**
	 * Filled by sendMessageToCar from the player callbacks and drained from the front by the
	 * worker thread; Vector's synchronized methods let both threads touch it.
	 */
	private Vector<PcmdataBean> mNewsVector = new Vector<PcmdataBean>();//用于接受讯飞回调数据的队列
	
	/**
	 * Set by startNewsPcmThread and cleared by cancelNewsPcmThread; the worker loop ends once it
	 * reads false.
	 */
	private boolean runnableSwitch = false;//控制news线程是否运行的标志
	/**
	 * The worker sets this false after sending START and true after sending END, so
	 * viewDidDisappear can tell whether an END is still owed to the car.
	 */
	private boolean isSendPcmEndPackage = false;
	/**
	 * Each of these four flags records that playback was paused by one kind of event, so only the
	 * matching reverse event in onReceiveData resumes it.
	 */
	private boolean isNewsMute = false;//新闻暂停的静音标志(唤醒时)
	private boolean isNewsHuAppFront = false;// 判断APP是否在前台的标志
	private boolean isNewsRVC_OPENDOOR = false;// 车辆状态的标志
	private boolean isNewsStandBy = false;// 车机是否待机的标志
	/*********************************/
	
	private IWelinkTTSPlayer mTtsPlayer;//TTS工具类
	
    private NewsPackagePlasticEngine newsPackagePlasticEngine;//打包类
	private List<NewsPackagePlasticEngine.PackageELF> packageELFList;//储放讯飞数据（传给车机）的一个集合
	
	private int mNewsIndex = 0;//当前的索引值 (NewsBean)
	private ArrayList<NewsBean> mNewsArr;//所有新闻内容的集合 (NewsBean)
	/**
	 * Which reply index onSuccess accepts relative to mNewsIndex: 0 the same index, 1 the next, 2
	 * the previous.
	 */
	private int isAdd= 0;//获取内容时的标志
	/**
	 * Cleared while a content request is pending and after goBack; onGetResult sets it again when
	 * any reply arrives.
	 */
	private boolean isOnClick = true;//防止多次点击的标志
	
	/** switch flag */
	private long mLasttimestamp = 0L;
	/** play state */
	private boolean mNewsSwitch = false;
	/** 通话时是否处于播放状态 */
	private boolean isPlayIngWhenCall;
	private HashMap<Integer,Integer> textLength=new HashMap<Integer,Integer>();//存放某个段落结束时的文字总数(因为是边读边滚动所以需要此参数)【参数：下标，总的段落文字长度】
	private HashMap<Integer, Integer> startPositionTextViewIndexMaps = new HashMap<Integer, Integer>();//存放某个段落之前的所有文字总数【参数1：下标，总的段落文字长度】
	private ArrayList<Integer> textViewInParentPosition = new ArrayList<Integer>();//段落TextView在父布局中的位置集合
	private int indexParagraph;//当前的段落序列
	private int percent,startPosition,position,scrollHeight;//读讯飞时出的数据进行跳转点的相关参数
	private int contentLength;//获取的新闻的总长度(总字数参数)
	private boolean hasFocus=false;
	/**
	 * Any message clears hasFocus, which re-enables auto scrolling; the short UI runnables posted
	 * by the play controls also run on this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hasFocus = false;
		}
	};
	
	
	/**
	 * Set on the first viewDidAppear and never reset here, so later calls only update
	 * IS_CURRENT_VIEW.
	 */
	private boolean isFinishedInit = false;
	private boolean IS_CURRENT_VIEW = true;//当前的任务页面是否是新闻页面

	/** 标示是否是自动播放*/
	private boolean isAutoPlay = true;
	/**
	 * nextNews and previousNews clear this, a START status sets it again, and an END status only
	 * advances to the next article while it is true.
	 */
	private void setAutoPlay(boolean isAutoPlay) {
		LogManager.ds(TAG," auto play = " + isAutoPlay);
		this.isAutoPlay = isAutoPlay;
	}

	/**
	 * While true, resumePlaying does nothing; it is set on leaving the page and on manual article
	 * changes, and cleared 500 ms after the next START status.
	 */
	private boolean needAbortResume = false;
	private void setNeedAbortResume(boolean needAbortResume) {
		LogManager.is(TAG," need = " + needAbortResume);
		this.needAbortResume = needAbortResume;
	}

	private static final int START_PLAY = 1;
	private static final int END_PLAY = 2;
	/**记录本条新闻播放时长的辅助变量*/
	private static final int UPDATE_TIME = 3;
	/**
	 * Carries UI changes triggered by player callbacks onto this handler's thread; goBack and
	 * onDestroy remove its pending messages so a queued END_PLAY cannot advance after leaving.
	 */
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PLAY:
				contentView.switchPlayButton(true);
				break;
			case END_PLAY:
				contentView.switchPlayButton(false);
				contentView.setProgress(100);
				// Shows the total time as the finish time, e.g. contentLength 1500 gives 1500 / 5
				// = 300 seconds, formatted as 5 and 0.
				contentView.setCurrentTime(getNewsTime(contentLength / 5));
				autoNextNews();
				break;
			case UPDATE_TIME:
				// arg1 is the character offset from onPlayProgressChange, so the shown time is
				// characters read divided by 5, e.g. offset 620 gives 124 seconds.
				contentView.setCurrentTime(getNewsTime(msg.arg1 / 5));
				break;
			default:
				break;
			}
		}
	};
	
	/** 初始化操作 */
	public NewsContentPresenter(Context context,ActivityInterface mAif,INewsContentView view){
		// mAif is cast to MainActivity below, so it must be one; the player is created and
		// registered here, so its callbacks can arrive as soon as play is called.
		this.mContext = context;
		this.mAif = mAif;
		this.contentView = view;
		mBaseActivity = (MainActivity) mAif;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		imageCacheUtil = new ImageCacheUtil(context);
		newsData = new NewsData();
		
		/** TTS工具类 初始化 */
		mTtsPlayer = new TTSPlayerImpl();
		mTtsPlayer.init(2);//TTS初始化（type）
        mTtsPlayer.setTTSUserListener(this);//TTS设置播放回调监听
   }
	
	/**
	 * Does not react to focus changes; it serves as the key for both requesting and abandoning
	 * focus in requestAudioFocus.
	 */
	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener(){
		public void onAudioFocusChange(int focusChange) {
		}
	};
	
	//新闻详情部分
	private ImageCacheUtil imageCacheUtil ;
	
	private NewsData newsData;
	
	private ContentBean mContentBean;
	
	/**
	 * UI回调接口
	 */
	private IOnNewsContentResultListener onResultListener = new IOnNewsContentResultListener() {

		@Override
		public void onSuccess(int index, int total, String json) {
			// The dialog closes and the buttons unlock for every reply, including a stale one that
			// the index test below then ignores.
			onGetResult();
			// Accepts only the reply for the article asked for last: with mNewsIndex 3 and isAdd 1
			// only index 4 is taken, so an earlier reply for 3 arriving late is dropped.
			if((isAdd == 1) && (index == mNewsIndex+1) || (isAdd == 0) && (index == mNewsIndex) ||
					(isAdd == 2) && (index == mNewsIndex-1)){
				mNewsIndex = index;
				
				mContentBean = newsData.resolveContentData(json);
				if(mContentBean != null && mContentBean.getContent() != null){
					contentView.setNewsTitle(mContentBean.getTitle());
					setNewsContent(mContentBean.getContent());
					// The article is freshly laid out, so scrolling starts from the top to match
					// indexParagraph being reset in updateNewContent.
					contentView.scrollTo(0, 0);
					updateNewContent();
				} else {
					// A reply without an article (status other than "0") is a failed request.
					onError("no article: " + json);
				}
			}
		}

		@Override
		public void onError(String errorMsg) {
			// Any failure shows an alert and leaves the page through goBack, which also stops
			// playback and releases focus.
			LogManager.e(TAG,errorMsg);
			onGetResult();
			contentView.showAlert(mContext.getResources().getString(R.string.news_content_failed));
			goBack();
		}
	};

	public void onScrollViewTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// While a finger is down, onPlayProgressChange skips auto scrolling.
		case MotionEvent.ACTION_DOWN:
			hasFocus=true;
			break;
		case MotionEvent.ACTION_UP:
			// Removing the pending message first restarts the countdown, so auto scrolling resumes
			// 3 seconds after the last lift.
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, 3000);
			break;
		}
	}
	
	/**
	 * 新闻页面跳转传值的回调
	 */
	public void setFilterObj(int pageCode, FilterObj mFilterObj) {
		// The PCM worker must be running before playback starts so START packets from onPlayStatus
		// are consumed.
		if(Configs.isConnectCar){
			startNewsPcmThread();//新闻线程
		}
		if(mFilterObj != null){
			// The flag carries the starting index and the first object is the article list;
			// without a FilterObj, the list and index from an earlier call are reused.
			mNewsIndex = mFilterObj.getFlag();
			mNewsArr = (ArrayList<NewsBean>) mFilterObj.getObjs().get(0);
		}
		contentView.showProgressDialog();
		if(mTtsPlayer != null){
			// mNewsArr must be set and mNewsIndex within it, otherwise get throws.
			getNewsContent(mNewsArr.get(mNewsIndex),mNewsIndex);
			updateBtnState(mNewsIndex);
		}
		
		IS_CURRENT_VIEW = true;
	}
	
	public void viewDidAppear(int pageCode) {
		IS_CURRENT_VIEW = true;
		if (isFinishedInit) {
			return;
		}
		isFinishedInit = true;
	}

	/**
	 * Setting needAbortResume stops late resume requests from restarting audio after the page is
	 * gone.
	 */
	public void viewDidDisappear(int pageCode) {
		IS_CURRENT_VIEW = false;
		mNewsSwitch = false;
		setNeedAbortResume(true);
		LogManager.e(TAG, "viewDidDisappear isNewsPlayingPCM="+
		Configs.isNewsPlayingPCM+" & isSendPcmEndPackage="+isSendPcmEndPackage);
		if(Configs.isNewsPlayingPCM && ( !isSendPcmEndPackage)){//退出之前必须要保证最后一个包的END已经发送
			PCMManager.getInstance(mContext).sendPackageToCar(new byte[0], 16000, 16, 1, 5, 2);
		}
		// The worker and PCM delivery are stopped before the player is stopped and destroyed, so
		// no more packets are queued for the car.
		cancelNewsPcmThread();// 解除注册的TTS回调
		if (mTtsPlayer != null) {
			LogManager.d(TAG, "stop");
			mTtsPlayer.stop();
			mTtsPlayer.destroy();
		}
		
	}
	
	/**
	 * 返回上一页面
	 */
	public void goBack() {
		destroyPlayHandler();
		mNewsSwitch = false;//退出时，还原标志位
		contentView.goBack();
		if (mTtsPlayer != null) {
			// Stops both while playing and while in status 4, the state resumePlaying treats as
			// paused, so nothing can resume from this page.
			if (isPlaying()) {
				LogManager.d(TAG, "stop");
				mTtsPlayer.stop();
			} else {
				if (mTtsPlayer.getPlayerStatus() == 4) {
					LogManager.d(TAG, "stop");
					mTtsPlayer.stop();
				}
			}
		}
		requestAudioFocus(false);
		// Blocks the play button until the next content reply calls onGetResult.
		isOnClick = false;
		mAif.showPrevious(null);
	}
	
	public void onDestroy(){
		destroyPlayHandler();
		if (mTtsPlayer != null) {
			LogManager.d(TAG, "stop");
			mTtsPlayer.stop();
		}
		requestAudioFocus(false);
	}

	private void destroyPlayHandler() {
		if (playHandler != null) {
			playHandler.removeCallbacksAndMessages(null);
		}
	}
	
	public void onClick(View v) {
		
		// The previous and next buttons optimistically enable the opposite button; updateBtnState
		// in nextNews or previousNews then sets both from the new index.
		switch(v.getId()){
		case R.id.btn_news_previous: //上一篇
			if(isOnClick){
				contentView.setBtnNextEnable(true);
			}
			previousNews();
			break;
		case R.id.btn_news_next: //下一篇
			if(isOnClick){
				contentView.setBtnPreviousEnable(true);
			}
			nextNews();
			break;
		case R.id.btn_news_play_switch: //播放停止
			LogManager.i(TAG," --> isOnClick = " + isOnClick);
			// checkSwitch shares one timestamp with nextNews and previousNews, so a play toggle
			// within 500 ms of a page change is ignored.
			if(isOnClick && !checkSwitch() ){
				switchPlay();
			}
			break;
		case R.id.lnlyt_news_back://返回按钮
			goBack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 转换查询到的时间
	 * 
	 * @param timelong
	 * @return
	 */
	private String getNewsTime(int timelong) {
		// The format receives minutes and seconds, e.g. 125 gives 2 and 5.
		String time = String.format(mContext.getString(R.string.news_time_show), timelong / 60, timelong % 60);
		return time;
	}

	private void onGetResult(){
		contentView.closeProgressDialog();
		isOnClick = true;
		// When the page is no longer current, the progress and time displays are left alone.
		if(!IS_CURRENT_VIEW){
			return;
		}
		contentView.setProgress(0);
		contentView.setTime("00:00", "00:00");
	}
	
	/**
	 * 获取新闻的具体内容页面
	 * @param bean
	 * @param index
	 */
	private void getNewsContent(NewsBean bean,int index){
		// While navigation audio is playing, no article is requested and the dialog opened by the
		// caller is closed here.
		if(Configs.isNaviPlayingPCM){
			contentView.closeProgressDialog();
			AOAToast.makeText(mContext, CommonUtil.getString(R.string.toast_navi_broadcasting), Toast.LENGTH_SHORT).show();
			return ;
		}
		// Stops a playing or paused article before loading another; mNewsSwitch keeps the
		// resulting status from queuing an END packet.
		if (mTtsPlayer != null && (mTtsPlayer.getPlayerStatus() == 2||mTtsPlayer.getPlayerStatus() == 4)){
			mNewsSwitch = true;
			LogManager.d(TAG, "stop");
			mTtsPlayer.stop();
			contentView.switchPlayButton(false);
		}
		// The request is asynchronous; its result arrives in onResultListener with this index for
		// the stale-reply check.
		newsData.requestNewsContent(mContext,bean.getNewsId(),index,onResultListener);
		isOnClick = false;
	}
	
	/**
	 * 设置新闻的显示内容
	 * @param content
	 */
	private void setNewsContent(String content){
		// Image markers split the text into runs, e.g. "AB。[IMG_1]CD" gives "AB。" and "CD"; split
		// drops trailing empty strings, so a run list never ends in an empty string.
		String[] texts = content.split("\\[IMG_\\d+\\]");
		textViewInParentPosition.clear();
		startPositionTextViewIndexMaps.clear();
		scrollHeight=0;
		percent=0;position=0;//重置参数
		// i counts non-empty runs (paragraphs), j is the start offset and k the end offset of the
		// current paragraph in the spoken text.
		int i = 0, j = 0,k = 0;
		String last = "";
		for(int x = 0; x < texts.length; x++){
			if(texts[x] != null && texts[x].length() != 0){
				// Each paragraph after the first starts where the previous one ended.
				if(i>0){
					j=k;
				}
				last = "" + texts[x].charAt(texts[x].length() - 1);
				// Adds one for runs ending in a CJK ideograph or Latin letter because
				// updateNewContent turns the marker after such a run into an extra comma, whereas
				// a listed punctuation mark like 。 absorbs the marker; for "AB。" then "CD" the
				// tables become 0→(0,3) and 1→(3,6).
				if(last.matches("[\\u4e00-\\u9fa5]+") || last.matches("[a-zA-Z]+")){//中英文
					k+=texts[x].length()+1;
				}else{
					k+=texts[x].length();
				}
				startPositionTextViewIndexMaps.put(i, j);//放入成员变量，用于标志某个段落之前的所有文字总数
				textLength.put(i, k);//放入成员变量，用于标记一个段落的所有文字结束标识
				i++;
				
				TextView textView = new TextView(mContext);
				LinearLayout.LayoutParams lvobj = new LinearLayout.LayoutParams(
						-1,
						-2);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.white80));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,MainActivity.TEXT_SIZE);
				textView.setText(texts[x]);
				contentView.newsContentAddView(textView, lvobj);
				//添加进textViewInParentPostion集合中去，便于后期的滚动
				textViewInParentPosition.add(contentView.getNewsContentChildViewPosition(textView));
				
				// An image goes after every run but the last, one for each marker that split the
				// text, using run index x to pick the URL.
				if(x != texts.length -1){//这行判断避免出现最后图片被显示了
					MyImageView image = new MyImageView(mContext);
					SoftReference<MyImageView> imageReference = new SoftReference<MyImageView>(image);
					image = imageReference.get();
					LinearLayout.LayoutParams lvimage = new LinearLayout.LayoutParams(
							-2,
							-2);
					lvimage.gravity = Gravity.CENTER_HORIZONTAL;
					if(image != null){
						image.setImageResource(R.drawable.ic_launcher);
					}
					/** 根据图片集合的大小可能报错(图片集合可能为空)*/
					if(image != null && mContentBean.getUrlList() != null && 
							mContentBean.getUrlList().size() > x){
						// The image URL is taken by run index x; a marker without a picture
						// keeps the placeholder.
						final String urlString = mContentBean.getUrlList().get(x).getURL();
						image.setTag(urlString+"@0");
						imageCacheUtil.disPlayNewsImage(image, urlString);
					}
					contentView.newsContentAddView(image, lvimage);
				}	
			}else{
				// An empty run comes from a leading marker or two adjacent markers; it adds no
				// paragraph entry, only the image that follows it.
				if(x != texts.length -1){//这行判断避免出现最后图片被显示了
					MyImageView image = new MyImageView(mContext);
					SoftReference<MyImageView> imageReference = new SoftReference<MyImageView>(image);
					image = imageReference.get();
					LinearLayout.LayoutParams lvimage = new LinearLayout.LayoutParams(
							-2,
							-2);
					lvimage.gravity = Gravity.CENTER_HORIZONTAL;
					if(image != null){
						image.setImageResource(R.drawable.ic_launcher);
					}
					/** 根据图片集合的大小可能报错(图片集合可能为空)*/
					if(image != null && mContentBean.getUrlList() != null && 
							mContentBean.getUrlList().size() > x){
						final String urlString = mContentBean.getUrlList().get(x).getURL();
						image.setTag(urlString+"@0");
						imageCacheUtil.disPlayNewsImage(image, urlString);
					}
					contentView.newsContentAddView(image, lvimage);
				}
			}
		}
	}
	
	/**
	 * 语音通知接口，用户取消等等的功能
	 */
	public void onCommandReceive(CommandInfo commandInfo){
		// Only voice recognition results are handled; the other methods are accepted without
		// action.
		if(commandInfo.getMethod().equals("onStartSpeek")){
		}else if(commandInfo.getMethod().equals("onStartDiscern")){
			
		}else if(commandInfo.getMethod().equals("onDiscernResult")){
			
			JSONObject result = (JSONObject) commandInfo.getExtData();
    		if(result == null){
    			return;
    		}
    		
		   try {
				if(result.has("index")){
					int index = result.getInt("index");
					// Routes the recognized command index to page navigation, resume, leaving the
					// page or a failure toast.
					switch (index) {
					case 62:
						previousNews();
						break;
					case 61:
						nextNews();
						break;
					case 83:
						resumePlaying();
						break;
					case 63:
					case 77:
					case 91:
					case 68://退出
						// Stops the player before goBack, which stops again if still playing or
						// paused.
						if(isPlaying()){
							LogManager.d(TAG, "stop");
							mTtsPlayer.stop();
						}
						goBack();
						break;
					case 0:
					case 25:
					case 24:
					case 55:
					case 56:
					case 57:
					case 58:
					case 59:
					case 60:
					case 135:
					case 136:
					case 137:
					case 138:
						AOAToast.makeText(mContext, CommonUtil.getString(R.string.record_fail2), Toast.LENGTH_LONG).show();
						break;

					default:
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}
	

    /*==========【新闻相关功能、方法】=======*/
    
	/**
	 * TTSPlayer 停止播放 （停止播放，恢复到初始状态）
	 */
	public void stopPlaying(){
		// The button is switched 10 ms later on mHandler, as the comment inside explains.
		if(mTtsPlayer != null){
			LogManager.d(TAG, "stop");
			mTtsPlayer.stop();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {//这个延迟，是为了让底层处理的时间与UI的变化相同
					contentView.switchPlayButton(false);
				}
			},10);
		}
	}
	
	/**
	 * TTSPlayer 暂停播放
	 */
	public void pausePlaying(){
		// Pausing releases audio focus first; nothing happens unless isPlaying is true.
		if(isPlaying()){
			LogManager.d(TAG, "pause");
			requestAudioFocus(false);
			mTtsPlayer.pause();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					contentView.switchPlayButton(false);
				}
			},10);
		}
	}
	
	/**
	 * TTSPlayer 恢复上次停止状态
	 */
	private void resumePlaying(){
		// Resumes only from player status 4 and only while needAbortResume is false, so a resume
		// request during a page change or after leaving is dropped.
		if(mTtsPlayer != null&&!needAbortResume){
			boolean  isPause = mTtsPlayer.getPlayerStatus() == 4;
			LogManager.d(TAG, "isPause:" + isPause);
			if (isPause) {
				LogManager.d(TAG, "resume");
				requestAudioFocus(true);
				mTtsPlayer.resume();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						contentView.switchPlayButton(true);
					}
				},10);
			}
		} else {
			LogManager.e(TAG, "mTtsPlayer " +( mTtsPlayer == null ? "=" : "!") + "= null, needAbortResume = " + needAbortResume);
		}
	}
	
	/**
	 * check 不能连续快速点击翻页
	 */
	private boolean checkSwitch() {
		// Debounce: with a last accepted click at 1000 ms, a click at 1300 is rejected and one at
		// 1600 is accepted; rejected clicks do not move the timestamp.
		long time = System.currentTimeMillis();
		if (time - mLasttimestamp < 500) {
			return true;
		} else {
			mLasttimestamp = System.currentTimeMillis();
			return false;
		}
	}
	
	/**
	 * next news
	 */
	private void nextNews(){
		// Manual navigation turns off auto advance and blocks resumes until the new article's
		// START.
		if(checkSwitch()){
			return;
		}
		if(mNewsIndex < mNewsArr.size()-1){
			setAutoPlay(false);
			setNeedAbortResume(true);
			SoundRecordManager manager = SoundRecordManager.getSoundRecordManager();
			manager.dismiss();
			mNewsSwitch = true;
			isAdd = 1;
			int index = mNewsIndex + 1;
			// Buttons are updated before the request, so they reflect the requested index even if
			// the request later fails.
			updateBtnState(index);
			contentView.showProgressDialog();
			getNewsContent(mNewsArr.get(index),index);
			manager.dismiss();
		}else{
			 SoundRecordManager manager = SoundRecordManager.getSoundRecordManager();
			 // At the last article, a spoken prompt is played instead of navigating.
			 manager.playSceneData(mContext.getString(R.string.nextnews_txt), null, 1029);
		}
	}
	
	/**
	 * previous news
	 */
	private void previousNews(){
		if(checkSwitch()){
			return;
		}
		// Same flow as nextNews with isAdd 2 so onSuccess accepts the previous index.
		if(mNewsIndex>0){
			setAutoPlay(false);
			setNeedAbortResume(true);
			mNewsSwitch = true;
			SoundRecordManager manager = SoundRecordManager.getSoundRecordManager();
			manager.dismiss();
			isAdd = 2;
			int index = mNewsIndex - 1;
			contentView.showProgressDialog();
			getNewsContent(mNewsArr.get(index),index);
			updateBtnState(index);
			manager.dismiss();
		}else{
			 SoundRecordManager manager = SoundRecordManager.getSoundRecordManager();
			 manager.playSceneData(mContext.getString(R.string.prenews_txt), null, 1029);
		}
	}
	/**
	 * auto news 
	 */
	private void autoNextNews(){
		
		LogManager.i(TAG," autoNextNews --> mNewsIndex = " + mNewsIndex);
		// Called from END_PLAY; at the last article playback is stopped and mNewsSwitch cleared so
		// the stop can report END to the car.
		if(mNewsIndex < mNewsArr.size()-1){
			mNewsSwitch = true;
			isAdd = 1;
			int index = mNewsIndex + 1;
			updateBtnState(index);
			contentView.showProgressDialog();
			getAutoNewsContent(mNewsArr.get(index),index);
		}else{
			if(mTtsPlayer != null && (mTtsPlayer.getPlayerStatus() == 2||mTtsPlayer.getPlayerStatus() == 4)){
				mNewsSwitch = false;
				LogManager.d(TAG, "stop");
				mTtsPlayer.stop();
				contentView.switchPlayButton(false);
			}
		}
	}
	
	private void getAutoNewsContent(NewsBean bean,int index){
		// Unlike getNewsContent, this does not check navigation audio or set mNewsSwitch;
		// autoNextNews already set it.
		if (mTtsPlayer != null && (mTtsPlayer.getPlayerStatus() == 2||mTtsPlayer.getPlayerStatus() == 4)){
			LogManager.d(TAG, "stop");
			mTtsPlayer.stop();
			contentView.switchPlayButton(false);
		}
		newsData.requestNewsContent(mContext,bean.getNewsId(),index,onResultListener);
		isOnClick = false;
	}
	
	/**
	 * 左右切换的时候，更新按钮状态
	 * @param index
	 */
	private void updateBtnState(int index){
		// A one-article list disables both buttons, since index 0 is also the last index.
		if(index == 0){
			contentView.setBtnPreviousEnable(false);
		}else{
			contentView.setBtnPreviousEnable(true);
		}
		if(index == mNewsArr.size()-1){
			contentView.setBtnNextEnable(false);
		}else{
			contentView.setBtnNextEnable(true);
		}
	}
	
	/**
	 * 当新的内容获取到时，更新当前新闻信息
	 */
	private void updateNewContent(){
	if(mContentBean != null){
		// Builds the spoken text: "你好[IMG_1][IMG_2]世界。[IMG_3]再见" becomes "你好##世界。#再见", then
		// "你好#世界。#再见", then "你好#世界，再见" and finally "你好，世界，再见".
		String content = mContentBean.getContent().replaceAll("\\[IMG_\\d+\\]", "#");//所有图片（不显示）的下标都变成#
		String str = "";
        int beforeMarker;
        // Only the first leading marker is removed; the run of markers it starts was not yet
        // collapsed, so getPlayText reduces any remainder.
        if (content.startsWith("#") ){//首位置是#的处理
            str = content.replaceFirst("#", "");
        }else{
            str = content;
        }
		str = getPlayText(str);//连续的#合并为一个
		//所有的句尾符。后面如果跟着#的，都换成逗号。
		str =str.replaceAll("。#", "，");
		str =str.replaceAll("！#", "，");
		str =str.replaceAll("↓#", "，");
		str =str.replaceAll("…#", "，");
		str =str.replaceAll("：#", "，");
		str =str.replaceAll("”#", "，");
		str =str.replaceAll("~#", "，");
		str =str.replaceAll("？#", "，");
		str =str.replaceAll("）#", "，");
		str =str.replaceAll("》#", "，");
		str =str.replaceAll("】#", "，");
		
		//英文. 特殊处理
		if (str.contains("#") && str.indexOf("#") != 0){
            beforeMarker = str.indexOf("#") - 1;
            if (beforeMarker >= 0){
                String word = "" + str.charAt(beforeMarker);
                if (word.equals(".")){
                    str = str.replaceAll(".#", "，");
                }
            }
        }
		
		// Every marker still left, for example after a letter or ideograph, becomes an added
		// comma.
		str = str.replaceAll("#", "，");
        String playText = str;

        // contentLength is the denominator for progress percent and the base of the estimated
        // total time.
        contentLength = playText.length();//获取总文字长度
        contentView.setProgress(0);
        contentView.setTotalTime(getNewsTime(contentLength/5));
        contentView.switchPlayButton(true);
		// play starts playback; the START status then brings the play button, car packets and auto
		// play state in line.
		mTtsPlayer.play(playText);
		LogManager.d(TAG, "play:content.length = " + playText.length());
		// Paragraph tracking restarts at the first paragraph for the new article.
		indexParagraph=0;
        requestAudioFocus(true);
	}
	}
	 /**
	  * Collapses runs of markers by repeating the replacement until no "##" remains, e.g. "###"
	  * becomes "##" and then "#".
	  */
	 private String getPlayText(String str){ 
		 String word = str;
	        if (str.contains("##")){
	            word = word.replaceAll("##", "#");
	            str = getPlayText(word);
	        }
	        return  str;
	    }
	/**
	 * 播放/暂停切换
	 */
	private void switchPlay(){
		// Toggle from the play button: pause if playing, otherwise resume only from status 4 and
		// only when isCanStart allows.
		if(Configs.isNaviPlayingPCM){
			AOAToast.makeText(mContext, CommonUtil.getString(R.string.toast_navi_broadcasting), Toast.LENGTH_SHORT).show();
			return ;
		}
		
		LogManager.i(TAG," --> isPlaying = " + isPlaying() + ", ttsPlayerStatus = " + mTtsPlayer.getPlayerStatus() );
		if(isPlaying()){
			mTtsPlayer.pause();
			playStateChanged(false);
		} else {
			boolean  isPause = mTtsPlayer.getPlayerStatus() == 4;
			if (isPause && isCanStart()) {
				mTtsPlayer.resume();
				playStateChanged(true);
			}
		}
	}

	/**
	 * 只在点击控件时使用
	 */
	private void playStateChanged(boolean isPlaying){
		// Keeps mNewsSwitch, audio focus and the button in step with a user toggle.
		mNewsSwitch = isPlaying;
		requestAudioFocus(mNewsSwitch);
		contentView.switchPlayButton(mNewsSwitch);
	}
	
	/**
	 * 判断段落索引
	 * @param offset
	 * @return
	 */
	private boolean isParagraph(int offset){
		// Returns true when the offset has reached the current paragraph's start or lies inside
		// its range; the size check stops lookups past the last paragraph.
		boolean flag=false;
		if(indexParagraph>startPositionTextViewIndexMaps.size()-1)//避免下面造成空指针异常
			return false;
		if(offset == startPositionTextViewIndexMaps.get(indexParagraph)){//当前段落跳到了下一段落
			flag=true;
			LogManager.d(TAG,"paragraph,normal,start = "+offset);
		}else if(startPositionTextViewIndexMaps.get(indexParagraph)<offset && offset<textLength.get(indexParagraph)){//当前段落已经读完了，但是还无法达到下一段落。
			flag=true;
            LogManager.e(TAG,"indexParagraph = "+indexParagraph);
			LogManager.e(TAG,"paragraph,cur start = " + offset + 
					",start = " + startPositionTextViewIndexMaps.get(indexParagraph) + 
					",end = " + textLength.get(indexParagraph));
		}
		return flag;
	}
    /**
     * 处理车机传过来的新闻控制事件
     */
    private void onNewsContentReceive(int type) {
        // Handles command codes forwarded from onReceiveData type 25; these codes differ from the
        // onReceiveData event types with the same numbers.
        switch (type) {
            case 61:
                nextNews();
                break;
            case 62:
                previousNews();
                break;
            case 31:
            	LogManager.e(TAG, "收到---NEW_PLAY");
    			 if(isCanStart()){
            		 // Marks PCM playback to the car as active before resuming, so isPlaying
            		 // reports true from then on.
            		 Configs.isNewsPlayingPCM = true;
            		 resumePlaying();
        		}
                break;
            case 83:
            	resumePlaying();
                break;
            case 30:
            	LogManager.e(TAG, "收到---NEW_PAUSE");
            	pausePlaying();
                break;
            case 29:
            	mAif.showPrevious();
            	break;
            case 68:
                stopPlaying();
                mAif.showPrevious();
            	break;
            case 77:
            	goBack();
            	break;
            case 78:
            	mAif.showPrevious();
            	// Steps back two pages.
            	mAif.showPrevious();
            	break;
            case 63:
            	goBack();
            	break;
            case 91:
            	goBack();
            	break;
            default:
                break;
        }
    }
    
	/*数据回调接口实现*/
    public void onReceiveData(int pageId, int type, Object object) {
        // Dispatches events by type; each pause branch records its own flag so the opposite event
        // of the same kind resumes playback only if isCanStart allows.
        LogManager.e("code:"+type);
        if (type == 26) {
            goBack();
        } else if (type == 25 && object != null) {
            int code = (Integer) object;
            onNewsContentReceive(code);
        }
        else if(type == 210){
        	// 注册
        	if (isPlaying()) {
                LogManager.d(TAG, "pause");
                mTtsPlayer.pause();
                requestAudioFocus(false);
                contentView.switchPlayButton(false);
                startNewsPcmThread();
                mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isCanStart()) {
							LogManager.d(TAG, "resume");
							mTtsPlayer.resume();
							requestAudioFocus(true);
							contentView.switchPlayButton(true);
						}
					}
				}, 100);
            } else {
            	startNewsPcmThread();
            }
        }else if(type == 211){
        	// 解除注册
        	cancelNewsPcmThread();
        }
        else if (type == 101) {
        	Log.e("news_tel", "@@@@TELPHONE_IDLE");
        	// After a call, playback resumes only if it was paused by the call in type 102 or 103.
        	if(mTtsPlayer != null && mTtsPlayer.getPlayerStatus() == 4 && isPlayIngWhenCall){
        		isPlayIngWhenCall = false;
        		if(isCanStart()){
        			LogManager.d(TAG, "resume");
        			mTtsPlayer.resume();
        			requestAudioFocus(true);
        			contentView.switchPlayButton(true);
        		}
        	}
        }
        else if (type == 102) {
            if (isPlaying()) {
                LogManager.d(TAG, "pause");
                mTtsPlayer.pause();
                requestAudioFocus(false);
                contentView.switchPlayButton(false);
                isPlayIngWhenCall = true;
            }
        }
        else if (type == 103) {
            if (isPlaying()) {
                LogManager.d(TAG, "pause");
                mTtsPlayer.pause();
                requestAudioFocus(false);
                contentView.switchPlayButton(false);
                isPlayIngWhenCall = true;
            }
        }
        else if (type == 117) {
            if (isPlaying()) {
                LogManager.d(TAG, "pause");
                mTtsPlayer.pause();
                requestAudioFocus(false);
                contentView.switchPlayButton(false);
                // isNewsMute is also set by isCanStart when a voice or message view blocks a
                // start, so type 118 then retries the resume.
                isNewsMute = true;
            }
        } else if (type == 118) {
            if (isNewsMute) {
                isNewsMute = false;
                if (isCanStart()) {
                	resumePlaying();
                }
            }
        }
        /** HU应用不在前台，暂停 */
		else if(type == 61){
			// Pauses when the head unit app leaves the foreground and resumes when it returns, if
			// this handler paused it.
			if(!Configs.isHuForeground){
	        	if (isPlaying()) {
	                LogManager.d(TAG, "pause");
                    mTtsPlayer.pause();
					requestAudioFocus(false);
                    contentView.switchPlayButton(false);
	                isNewsHuAppFront = true;
	            }
			}else{
				if (isNewsHuAppFront) {
		               isNewsHuAppFront = false;
		               if (isCanStart()) {
		                   resumePlaying();
		               }
		           }
			}
		}
		/** RVC/车门打开，暂停*/
		else if(type == 62){
			// Pauses while the door or RVC state is set and resumes once both are clear, if this
			// handler paused it.
			if(Configs.isSwitchDoorState || Configs.isRVCState){
				if (isPlaying()) {
	                LogManager.d(TAG, "pause");
					mTtsPlayer.pause();
					requestAudioFocus(false);
					contentView.switchPlayButton(false);
	                isNewsRVC_OPENDOOR = true;
	            }
			}else{
				if (isNewsRVC_OPENDOOR) {
		               isNewsRVC_OPENDOOR = false;
		               if (isCanStart()) {
		                   resumePlaying();
		               }
		           }
			}
		}
		/** STANDBY 如果进入待机，讯飞暂停*/
		else if(type == 63){
			// Pauses on entering standby and resumes on leaving it, if this handler paused it.
			if(Configs.isStandbyState){
				if (isPlaying()) {
	                LogManager.d(TAG, "pause");
	                mTtsPlayer.pause();
					requestAudioFocus(false);
	                contentView.switchPlayButton(false);
	                isNewsStandBy = true;
	            }
			}else{
				if (isNewsStandBy) {
		               isNewsStandBy = false;
		               if (isCanStart()) {
                           resumePlaying();
		               }
		          }
			}
		}
    }
    
	@Override
	public void onPlayingData(int index, byte[] pcm) {
		// Navigation audio takes priority: news pauses instead of forwarding PCM and records
		// source state 5 in Configs.
		if (Configs.isNaviPlayingPCM) {
				LogManager.d(TAG, "onPlayingData() --> Configs.isNaviPlayingPCM = " + Configs.isNaviPlayingPCM  +
						", isPlayying = " + isPlaying());
					pausePlaying();
					Configs.pcmCurSourceState = 5;
					return;
		}
		else
			if (newsPackagePlasticEngine != null) {
				// The engine regroups the incoming PCM into packages; each finished package is
				// queued as one DATA entry for the worker.
				packageELFList = newsPackagePlasticEngine.plastic(pcm);
				if (packageELFList != null && packageELFList.size() > 0) {
					for (NewsPackagePlasticEngine.PackageELF packageELF : packageELFList) {
						sendMessageToCar(packageELF.packageData, NEWS_TTS_DATA);
                	}
				}
			}
	}
	
	@Override
	public void onPlayStatus(PlayStatus playStatus) {
		// START and RESUME begin a new utterance for the car with a fresh 8192 engine; PAUSE and
		// END close it.
		switch (playStatus) {
			case START:
			case RESUME:
				
				if(Configs.isConnectCar){
					if(newsPackagePlasticEngine != null){
						newsPackagePlasticEngine.destroy();
						newsPackagePlasticEngine = null;//销毁上次的实例，释放底层空间
					}
					newsPackagePlasticEngine = new NewsPackagePlasticEngine(8192);
					mNewsSwitch = false;
					
					sendMessageToCar(new byte[0], NEWS_TTS_START);
				}
				break;
			case PAUSE:
			case END:
				
				if(Configs.isConnectCar){
					if(newsPackagePlasticEngine != null)
					{
						AppUtils.writeTxtToFile("btcallback", "----news_PAUSE == ");
						// No END is queued while an article change is in progress, as set by
						// getNewsContent, nextNews, previousNews or autoNextNews.
						if(!mNewsSwitch)
							sendMessageToCar(new byte[0], NEWS_TTS_END);
					}
				}
				break;
			default:
				break;
		}
		
		/**【监听播放状态】*/
		if(playStatus == PlayStatus.START){
			// A START re-enables auto advance and, after 500 ms, allows resumes again so late
			// callbacks from the previous article cannot resume it.
			setAutoPlay(true);
			if (playHandler != null) {
				playHandler.sendEmptyMessage(START_PLAY);
				// 给缓冲时间，保证最后一些回调能够成功
				playHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						setNeedAbortResume(false);
					}
				}, 500);
			}
		}
		LogManager.d(TAG," playHandler = " + playHandler + ", playstatus = " + 
		playStatus + ", isAutoPlay = " + isAutoPlay + ", IS_CURRENT_VIEW = " + IS_CURRENT_VIEW);
		// Auto advance needs auto play on and the news page still current.
		if (playHandler != null && playStatus == PlayStatus.END && isAutoPlay && IS_CURRENT_VIEW) {
			LogManager.i(TAG," --> end play and auto play next.");
			playHandler.sendEmptyMessage(END_PLAY);
		}
	}

	/**
	 * 根据播放进度更新进度条、时间，并滚动新闻内容
	 */
	@Override
	public void onPlayProgressChange(int startPosition, int end, int curTime) {
		// Percent from character offset, e.g. offset 300 of 1500 gives 20; no progress is shown
		// while contentLength is 0.
		if (contentLength != 0) {
			percent = startPosition * 100 / contentLength;
			contentView.setProgress(percent);
			if (playHandler != null) {
				playHandler.obtainMessage(UPDATE_TIME, startPosition, curTime).sendToTarget();
			}
		}
		if (hasFocus) {//用户正在触摸滚动时不自动滚动
			return;
		}
		// With fewer than three children there is no usable paragraph layout, so the scroll
		// follows the overall percent of the content height minus the title.
		if (contentView.getNewsContentChildCount() < 3) {
			contentView.scrollTo(0, (contentView.getNewsContentHeight() - contentView.getNewsContentTitleHeight()) * percent / 100);
		} else {
			if (isParagraph(startPosition)) {
				indexParagraph++;
				this.startPosition = startPosition;
				// position is the paragraph just entered; for the first paragraph no jump is made.
				position = indexParagraph - 1;
				if (position > 0) {
					int childIndex = textViewInParentPosition.get(position);
					if (childIndex > 0) {
						int height = 0;
						// The scroll target is the summed height of all children above the
						// paragraph's TextView, i.e. its top edge.
						for (int i = 0; i < childIndex; i++) {
							height += contentView.getNewsContentChildHeight(i);
						}
						contentView.scrollTo(0, height);
						scrollHeight = height;
						percent = 0;
						return;
					}
				}
			}
			// Within a paragraph the scroll moves by the read fraction minus 0.009 times that
			// TextView's height, e.g. (150 - 100) / 500 = 0.1, minus 0.009 is 0.091, times 800 px
			// adds 72 px.
			percent = (int) (((double) (startPosition - this.startPosition) / textLength.get(position) - 0.009)
					* contentView.getNewsContentChildHeight(textViewInParentPosition.get(position)));
			contentView.scrollTo(0, scrollHeight + percent);
		}
	}

    /**
     * Worker that drains mNewsVector in FIFO order and forwards START, DATA and END packets to the
     * car as 16 kHz, 16-bit mono. DATA sends are spaced 165 ms apart. It polls every 1 ms while
     * runnableSwitch is true and it is still the current worker.
     */
    private class TTSPcmThread implements Runnable {
    	
		@Override
		public void run() {
			// Raised priority keeps the pacing of packets to the car steady.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			while (runnableSwitch && newsttsPcmThread == this) {
				while (newsttsPcmThread == this && mNewsVector.size() != 0) {
					// Entries are sent in the order queued, so START precedes its DATA and END.
					PcmdataBean bean = mNewsVector.remove(0);
					
					if(bean.getPos() == NEWS_TTS_START){
						LogManager.e(TAG,"===NEWS_TTS_START ===  ");
						isSendPcmEndPackage = false;
						PCMManager.getInstance(mContext).sendTTSPackageToCar(new byte[0], 16000, 16, 1, 5, 1);
					}
					else if(bean.getPos() == NEWS_TTS_DATA){
						LogManager.e(TAG,"sendPcmToCar,TTS_DATA,type:" + bean.getType());
						PCMManager.getInstance(mContext).sendTTSPackageToCar(bean.getPcm(), 16000, 16, 1, 5, 0);
						try {
							// Each DATA send is followed by a 165 ms wait before the next entry.
							Thread.sleep(155 + 10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					else if(bean.getPos() == NEWS_TTS_END){
						LogManager.e(TAG,"sendPcmToCar,TTS_END,type:" + bean.getType());
						isSendPcmEndPackage = true;
						PCMManager.getInstance(mContext).sendPackageToCar(new byte[0], 16000, 16, 1, 5, 2);
					}
				}

				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * Entries are only queued while a car is connected; otherwise they are dropped.
     */
    private void sendMessageToCar(byte[] pcm, int pos){
    	if(!Configs.isConnectCar){
    		return;
    	}
    	PcmdataBean pcmDataobj = new PcmdataBean(pcm, pos);
    	mNewsVector.add(pcmDataobj);
    }

    /**
     * 开启向车机发送新闻PCM数据的线程
     */
    public void startNewsPcmThread() {
    	if (mTtsPlayer != null) {
    		// Asks the player to deliver PCM through onPlayingData.
    		mTtsPlayer.needPcmData(true);
    	}
    	runnableSwitch = true;
    	// When an engine already exists, no new worker is started; runnableSwitch is still set, so
    	// a running worker keeps looping.
    	if (newsPackagePlasticEngine != null) {
    		return;
    	}
    	newsttsPcmThread = new TTSPcmThread();
    	ThreadPoolUtil.getsInstance().execute(newsttsPcmThread);
    }

    /**
     * 停止发送新闻PCM数据的线程并清空队列
     */
    public void cancelNewsPcmThread() {
    	// Stops PCM delivery, drops the engine and any queued entries, then ends the worker
    	// through runnableSwitch and the pool's cancel.
    	if (mTtsPlayer != null) {
    		mTtsPlayer.needPcmData(false);
    	}
    	if (newsPackagePlasticEngine != null) {
    		newsPackagePlasticEngine.destroy();
    		newsPackagePlasticEngine = null;
    	}
    	if (mNewsVector != null) {
    		mNewsVector.clear();
    	}
    	runnableSwitch = false;
    	Configs.isNewsPlayingPCM = false;
    	ThreadPoolUtil.getsInstance().cancel(newsttsPcmThread);
    }

    /**
     * 判断当前车机状态下是否可以开始播放
     */
    private synchronized boolean isCanStart() {
    	LogManager.d(TAG, "isCanStart");
    	// Playback may start only when the page is shown, the app is in front and no standby, RVC,
    	// door, call or navigation audio state is set.
    	if (contentView.isShowView() && Configs.isHuForeground && !Configs.isStandbyState && !Configs.isRVCState
    			&& !Configs.isSwitchDoorState && !Configs.isTelphoneState && !Configs.isNaviPlayingPCM) {
    		if (!Configs.isShowAitalkView && !Configs.isShowWXSendView) {
    			return true;
    		}
    		// When only a voice or message view blocks the start, isNewsMute is set so a later
    		// type 118 event retries.
    		isNewsMute = true;
    		LogManager.e(TAG, "return-->" + Configs.isShowAitalkView + Configs.isShowWXSendView);
    		return false;
    	}
    	LogManager.e(TAG, "return-->" + !contentView.isShowView() + !Configs.isHuForeground + Configs.isStandbyState
    			+ Configs.isRVCState + Configs.isSwitchDoorState + Configs.isTelphoneState + Configs.isNaviPlayingPCM);
    	return false;
    }

    private boolean isPlaying() {
    	if (mTtsPlayer == null) {
    		return false;
    	}
    	// Playing means either PCM is flagged as going to the car or the player reports status 2.
    	boolean playing = false;
    	if (Configs.isNewsPlayingPCM) {
    		LogManager.e(TAG, "Configs.isNewsPlayingPCM = true");
    		playing = true;
    	}
    	if (mTtsPlayer.getPlayerStatus() == 2) {
    		LogManager.e(TAG, "mTtsPlayer = true");
    		playing = true;
    	}
    	return playing;
    }
	
	public void requestAudioFocus(boolean isFocus)
    {
		// Requests transient focus that lets other music streams duck; false abandons focus held
		// with the same listener.
		if(isFocus)
        mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,  
        		AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK); 
		else mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
    }
}
