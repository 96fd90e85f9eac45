/*
 * Runs a phone-based manual navigation flow. The user registers a mobile number, the page uploads
 * the car position, dials the call center that the server returns, and after the call ends it
 * fetches a destination and starts route planning to it. Each HttpHandler reply posts a numbered
 * message to myHandler. myHandler switches the page between the registration form and the status
 * panel and chains the next step. Fields carry state between steps: phoneNo and CID from
 * registration, callCenterNum from the upload, and poiName, latitude and longitude from the
 * destination fetch. Login flag, phone number and CID persist in MyPreferenceManager, so a later
 * page instance can skip registration.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.scale.ScaleButton;
import com.ellaza.scale.ScaleEditText;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.navi.MapHttpHandler;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.sendDataToCarManager;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ManNaviPage extends BasePage implements View.OnClickListener{

	ScaleEditText registerEdt;//注册·手机号输入框
	ScaleButton submit;//注册·注册
	ScaleTextView titleTv;//预约状态
	ScaleTextView displayTv;//状态·提示信息
	ScaleImageView statusImg;//状态·状态图
	ScaleTextView layout;//状态·注销
	ScaleButton actionBt;//状态·按钮

	private View view;
	private long oldTime = 0L;
	/**
	 * Set from a successful register reply and persisted as "cid" by message 1; the upload and
	 * fetch requests read the stored preference, not this field.
	 */
	String CID = "";
	/**
	 * Filled by a successful upload reply and dialled by callRunnable; a redial reuses the last
	 * value.
	 */
	String callCenterNum  = "";//调度中心号码
	String phoneNo = "";
	String poiName;
	/**
	 * Reset to 0 on each registration, then set by the destination reply already multiplied by
	 * 100000, and truncated to int when message 11 builds the route target.
	 */
	double latitude,longitude;
	Context mContext;
	public ManNaviPage(Context context, View view, ActivityInterface mainInterface) {
		super(context, view, mainInterface);
		mContext = context;
		initView(view);
		// initView runs before tele is assigned, but initView only posts message 4 and never
		// touches tele synchronously, so the order is harmless.
		tele = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
	@Override
	public void setFilterObj(int myViewPosition, FilterObj filterObj) {
		super.setFilterObj(myViewPosition, filterObj);
		// Flag 1 acts like a press of actionBt, so whatever its current label selects runs at
		// once, e.g. the location upload when the page shows the logged-in panel.
		if(filterObj != null){
			if (filterObj.getFlag() == 1) {
				this.onClick(actionBt);
			}
		}
	}
	private void initView(View view) {
		this.view = view;
		initTitleBar(view);
		registerEdt = (ScaleEditText) view.findViewById(R.id.ecar_register_phoneno);
		// The shared static flag lets the input controller start only for the first page that
		// finds it false.
		if(!Configs.isKeyboardStart){
			Configs.isKeyboardStart = true;
			((MainActivity) mContext).mMainController.mInputController.start(this.registerEdt);
		} 
		// Returning true consumes the touch, so the field's default touch handling does not run
		// and text entry goes through the app's input controller instead.
		registerEdt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((MainActivity) mContext).mMainController.mInputController.setCurrentEditText(registerEdt,event);
				return true;
			}
		});
		submit = (ScaleButton) view.findViewById(R.id.ecar_register_subscribe);
		submit.setOnClickListener(this);

		titleTv = (ScaleTextView) view.findViewById(R.id.title_tv);
		displayTv = (ScaleTextView) view.findViewById(R.id.display_tv);
		statusImg = (ScaleImageView) view.findViewById(R.id.status_img);
		layout = (ScaleTextView) view.findViewById(R.id.layout);
		layout.setOnClickListener(this);
		actionBt = (ScaleButton) view.findViewById(R.id.action_bt);
		actionBt.setOnClickListener(this);
		// A stored login restores the phone number and posts message 4, which shows the welcome
		// panel instead of the empty form; posting defers the view changes until after the
		// constructor.
		if(MyPreferenceManager.getInstance(mContext).getBoolean("login", false)){
			phoneNo = MyPreferenceManager.getInstance(mContext).getString("phone_no", "");
			myHandler.sendEmptyMessage(4);
		}
		
		registerEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
			
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
		        // 6 is EditorInfo.IME_ACTION_DONE; the keyboard's done key registers just like the
		        // submit button, as a first registration.
		        if( actionId == 6){ 
					doRegisterTask(registerEdt.getText().toString(),false);

		            InputMethodManager imm = (InputMethodManager) mContext .getSystemService(Context.INPUT_METHOD_SERVICE); 
		            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
		            return true; 
		        }
				return false; 
		    } 
		}); 
		
	}
	
	private void initTitleBar(final View view){
		TitleBarView titleBar = (TitleBarView) view.findViewById(R.id.ll_title_bar);
		titleBar.setLeftAndRightImageButton(R.drawable.setting_back, R.drawable.navi_man_call);
		titleBar.setLeftMiddleRightTitle("人工导航", "", "");
		titleBar.setTitleBarClickListener(new TitleBarView.TitleBarClickListener() {
			
			@Override
			public void rightClick() {
			}
			
			@Override
			public void leftClick() {
				onBack();
			}
		});
	}
	
	/**
	 * 处理返回事件
	 */
	private void onBack() {
		hideSoftInput();
		((MainActivity)mContext).showPrevious(null);
	}
	@Override
	public void viewDidAppear(int enterWhere) {
		super.viewDidAppear(enterWhere);
		((MainActivity)mContext).sendMuChannelByViewPos(20005);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ecar_register_subscribe:
			doRegisterTask(registerEdt.getText().toString(),false);
			break;
			
		case R.id.layout:
			showLayoutDialog(mContext);
			break;
		case R.id.action_bt:
			// The button label acts as the page state: messages 1 and 4 set "use now", 6 and 10
			// set "redial", and 0 sets "re-register". Editing those strings in myHandler means
			// editing these comparisons too.
			if (actionBt.getText().equals("立即使用人工导航")) {
				doUploadTask();
			}else if (actionBt.getText().equals("重新拨打")) {
				if(!Utils.checkNetState(mContext)) {
					String txt = mContext.getString(R.string.navi_please_check_net);
					MyToast.makeToast(mContext, txt); 
				   return ;
				}else{
					// Redial skips the upload and dials the call-center number from the previous
					// upload reply.
					myHandler.sendEmptyMessage(5);
				}
			}else if (actionBt.getText().equals("重新注册")) {
				doRegisterTask(registerEdt.getText().toString(), true);
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * @param phoneNo 手机号
	 * @param flag true为重新注册，false为注册
	 */
	public void doRegisterTask(String phoneNo,final boolean flag) {
		// Checks run in order (empty, number format, network, SIM present), and each failure shows
		// an in-page toast and sends no request.
		if (TextUtils.isEmpty(phoneNo)){
			showToastView("手机号为空，请重新输入!");
			return;
		}
		if (!Utils.isMobileNO(phoneNo)) {
			showToastView("请您输入正确的手机号码！");
			return;
		}
		if (!Utils.checkNetState(mContext)) {
			showToastView(mContext.getString(R.string.navi_please_check_net));
			return;
		}
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimSerialNumber()==null) {
			showToastView("请插入sim卡后再试！");
			return;
		}
		
		MyProgressDialog.showDialog(mContext,"请稍后...");

		// phoneNo must be set before the URL is built, because getRegisterParam reads it as the
		// mobile parameter; the old destination is cleared at the same time.
		this.phoneNo = phoneNo;
		poiName = null;
		latitude = 0;
		longitude = 0;
		HttpHandler httpHandler = new MapHttpHandler(mContext);
		getRegisterParam();
		httpHandler.setRequest("http://203.0.113.10:9090/ecar/tsp/register"+getRegisterParam(), HttpHandler.HttpRequestType.GET);
		httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			
			@Override
			public void onResponse(int responseCode, String message, byte[] data) {
				MyProgressDialog.dissmisDialog();
				
				// Only HTTP 200 with success == 1 counts. Any other result, a non-200 code or a
				// parse error posts 0 on a first registration (failure panel) or 13 on a
				// re-registration (back to an empty form).
				if (responseCode == 200) {
					try {
						String s = new String(data,"UTF-8");
						JSONObject j = new JSONObject(s);
						boolean success = j.getInt("success") == 1;
						if (success) {
							JSONObject j2 = j.getJSONObject("data");
							CID = j2.getString("CID");
							myHandler.sendEmptyMessage(1);
						}else {
							if (!flag) {
								myHandler.sendEmptyMessage(0);
							}else {
								myHandler.sendEmptyMessage(13);
							}
						}
					} catch (Exception e) {
						if (!flag) {
							myHandler.sendEmptyMessage(0);
						}else {
							myHandler.sendEmptyMessage(13);
						}
					}
				}else {
					if (!flag) {
						myHandler.sendEmptyMessage(0);
					}else {
						myHandler.sendEmptyMessage(13);
					}
					Log.e("mannav", "register failt  ");
				}
			}
		});
		httpHandler.execute();
	}
	public void doUploadTask () {
		// Sends the car position with the stored CID. Success stores callCenterNum and posts 5,
		// which starts the call. Any other outcome only closes the progress dialog and leaves the
		// page as it was.
		if(!Utils.checkNetState(mContext)) {
			String txt = mContext.getString(R.string.navi_please_check_net);
			MyToast.makeToast(mContext, txt); 
		   return ;
		}
		MyProgressDialog.showDialog(mContext,"请稍后...");
		
		HttpHandler httpHandler = new MapHttpHandler(mContext);
		getRegisterParam();
		httpHandler.setRequest("http://203.0.113.10:9090/ecar/tsp/uploadLocation"+getUploadParam(), HttpHandler.HttpRequestType.GET);
		httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			
			@Override
			public void onResponse(int responseCode, String message, byte[] data) {
				MyProgressDialog.dissmisDialog();
				
				if (responseCode == 200) {
					try {
						String s = new String(data,"UTF-8");
						JSONObject j = new JSONObject(s);
						boolean flag = j.getInt("success") == 1;
						if (flag) {
							JSONObject j2 = j.getJSONObject("data");
							callCenterNum = j2.getString("callCenterNum");
							myHandler.sendEmptyMessage(5);
						}
					} catch (Exception e) {

					}
				}
			}
		});
		httpHandler.execute();
	}
	private String getRegisterParam () {
		// Builds the query string, starting with '?', that the three requests share. The car
		// point's x is sent as longitude and y as latitude. Arguments are appended without URL
		// encoding, and MessageFormat writes a null IMSI or device id as the text "null".
		String oS = "Android"+Build.VERSION.SDK_INT;
		String version = "1.0.0";
		String requestId = "1400487312958";
		String manuId ="YOUR_MANU_ID";
		String testFlag = "0";
		String longitude = ""+NaviManager.getNaviManager().getCarPoint().x;
		String language = "zh_cn";
		String latitude = ""+NaviManager.getNaviManager().getCarPoint().y;
		String triggerType = "0";
		String mobile = phoneNo;
		String s1 = MessageFormat.format("?protocolVersion={0}&requestId={1}&manuId={2}&OS={3}&testFlag={4}&longitude={5}&imsi={6}&language={7}&latitude={8}&triggerType={9}&deviceId={10}&mobile={11}", 
				 version,requestId,manuId,oS,testFlag,longitude,getImsi(),language,latitude,triggerType,getDeviceId(),mobile);
		return s1;
	}
	public String getUploadParam () {
		// Extends the register parameters with the stored CID ("" if none was saved) and fixed
		// service type 1 with zero altitude, heading and speed.
		String serviceType = ""+1;
		String altitude = ""+0;
		String heading = ""+0;
		String CID = MyPreferenceManager.getInstance(mContext).getString("cid", "");
		String speeding = ""+0;
		String s1 = MessageFormat.format("&CID={0}&serviceType={1}&altitude={2}&heading={3}&speeding={4}", 
				CID,serviceType,altitude,heading,speeding);
		return getRegisterParam()+s1;
	}
	
	public String getImsi(){
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return  tm.getSubscriberId();
	}
	public String getDeviceId(){
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	public String getHtmlStr(String str) {
		// Wraps the text in a blue HTML font tag.
		return "<font color='#"+"0000ff"+"'>"+str+"</font>";
	}
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the page. Network callbacks and the phone listener post numbered steps here, and
	 * all view changes happen here.
	 */
	public Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// Also clears the stored login flag, so the next page instance opens on the form.
			case 0://注册失败
				view.findViewById(R.id.register_view).setVisibility(View.GONE);
				view.findViewById(R.id.register_view_result).setVisibility(View.VISIBLE);
				statusImg.setVisibility(View.GONE);
				displayTv.setVisibility(View.VISIBLE);
				titleTv.setText("注册失败");
				displayTv.setText("似乎已断开与互联网的连接");
				layout.setVisibility(View.GONE);
				actionBt.setText("重新注册");
				MyPreferenceManager.getInstance(mContext).commitBoolean("login", false);
				break;
			// Persists cid, login and phone_no, which makes the next construction take the message
			// 4 path.
			case 1://注册成功
				view.findViewById(R.id.register_view).setVisibility(View.GONE);
				view.findViewById(R.id.register_view_result).setVisibility(View.VISIBLE);
				statusImg.setVisibility(View.GONE);
				displayTv.setVisibility(View.VISIBLE);
				displayTv.setText("您的注册手机号码为："+phoneNo);
				titleTv.setText("恭喜您注册成功");
				layout.setVisibility(View.VISIBLE);
				actionBt.setText("立即使用人工导航");
				MyPreferenceManager.getInstance(mContext).commitString("cid", CID);
				MyPreferenceManager.getInstance(mContext).commitBoolean("login", true);
				MyPreferenceManager.getInstance(mContext).commitString("phone_no", phoneNo);
				break;
			// Logout is local only: no request is sent, the stored CID is kept, and the form comes
			// back empty.
			case 3://注销成功
				view.findViewById(R.id.register_view).setVisibility(View.VISIBLE);
				view.findViewById(R.id.register_view_result).setVisibility(View.GONE);
				((EditText)view.findViewById(R.id.ecar_register_phoneno)).setText("");
				statusImg.setVisibility(View.GONE);
				displayTv.setVisibility(View.VISIBLE);
				MyPreferenceManager.getInstance(mContext).commitBoolean("login", false);
				MyPreferenceManager.getInstance(mContext).removeKey("phone_no");
				showToastView("注销成功");
				break;
			case 4:
				view.findViewById(R.id.register_view).setVisibility(View.GONE);
				view.findViewById(R.id.register_view_result).setVisibility(View.VISIBLE);
				statusImg.setVisibility(View.GONE);
				displayTv.setVisibility(View.VISIBLE);
				displayTv.setText("您的注册手机号码为："+phoneNo);
				titleTv.setText("欢迎使用人工导航");
				layout.setVisibility(View.VISIBLE);
				actionBt.setText("立即使用人工导航");
				break;
			// Shows the waiting panel, installs the call-state listener before dialling, and dials
			// after 400 ms. Removing pending callbacks first keeps quick repeated 5s from placing
			// two calls.
			case 5:
				myHandler.sendEmptyMessage(6);
				listenPhoneState();
				handler.removeCallbacks(callRunnable);
				handler.postDelayed(callRunnable, 400);
				
				break;
			case 6:
				view.findViewById(R.id.register_view).setVisibility(View.GONE);
				view.findViewById(R.id.register_view_result).setVisibility(View.VISIBLE);
				statusImg.setVisibility(View.VISIBLE);
				statusImg.setBackgroundResource(R.drawable.nav_ic_receive_info);
				displayTv.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
				titleTv.setText("请稍后");
				actionBt.setText("重新拨打");
				break;
			// Posted by the call listener once the call has ended.
			case 7:
				getDownLoadInfo();
				break;
			case 8:
				OpenSpeaker();
				break;
				// Starts a five-step countdown that message 11 runs down.
				case 9:
					count = 5;
					myHandler.sendEmptyMessage(11);
					break;
				case 10:
					layout.setVisibility(View.GONE);
					titleTv.setText("导航失败");
					actionBt.setText("重新拨打");
					statusImg.setVisibility(View.VISIBLE);
					statusImg.setBackgroundResource(R.drawable.nav_ic_accept_failure);
					displayTv.setVisibility(View.GONE);
					break;
				case 11:
					titleTv.setText("导航成功");
					statusImg.setVisibility(View.VISIBLE);
					statusImg.setBackgroundResource(R.drawable.nav_ic_success);
					layout.setVisibility(View.GONE);
					displayTv.setVisibility(View.VISIBLE);
					actionBt.setVisibility(View.GONE);
					// Countdown trace: with count 5 the text shows 5 and reposts after one second,
					// then 4, 3, 2 and 1. On the sixth run count is 0 and navigation starts, about
					// five seconds after success. A latitude of 39.9 arrives as 3990000, and the
					// point takes longitude as x, matching getCarPoint.
					if (count== 0) {
						PoiFavorite poiFavorite = new PoiFavorite(new Point((int)longitude,(int) latitude));
						poiFavorite.name = poiName;
						// With the map ready, the page opens the map page and plans the route
						// directly. Otherwise it hands the target to the map page inside a
						// FilterObj tag.
						if (NaviManager.getNaviManager().isMapInitFinish()) {
							NaviManager.getNaviManager().getmapPage().showPage(20001);
							NaviManager.getNaviManager().starRoutPlan(poiFavorite);
						}else {
							FilterObj filterObj = new FilterObj();
							filterObj.setTag(poiFavorite);
							((MainActivity)mContext).showPage(getMyViewPosition(), 20001,filterObj,false,null, null);
						}
						
					}else {
						displayTv.setText("正在为您导航"+count+"("+poiName+")");
						count--;
						myHandler.sendEmptyMessageDelayed(11, 1000);
					}
					break;
					// Failure of a re-registration returns to the form and empties the number
					// field.
					case 13:
						view.findViewById(R.id.register_view).setVisibility(View.VISIBLE);
						view.findViewById(R.id.register_view_result).setVisibility(View.GONE);
						registerEdt.getText().clear();
						break;
						// Hides the in-page toast one second after showToastView shows it.
						case 22:
							if (ecarToast != null) {
								ecarToast.setVisibility(View.GONE);	
							}
							break;
			default:
				break;
			}
		};
	};
	
	//拨打电话监听
	Handler handler = new Handler();
	/**
	 * Sends the number to the head unit when it supports calls; otherwise places the call on the
	 * device.
	 */
	Runnable callRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (WLMuManager.getInstance(mContext).isHuSupportCall()) {
				sendDataToCarManager.getInstance(mContext).sendToCarTelphone(mContext, callCenterNum);
			}else {
				CommonUtil.makeCall(mContext, callCenterNum);
			}
			
		}
	};
		private PhoneStateListener listener;
		TelephonyManager tele;
		private int time = 3;
		private int reLoad = 3;
		
		/**
		 * Unregisters any earlier listener first, so repeated redials do not stack listeners that
		 * would each trigger the destination fetch.
		 */
		private void listenPhoneState () {
			try {
				if (listener != null) {
					tele.listen(listener, PhoneStateListener.LISTEN_NONE);
				}
				listener = new PhoneStateListener() {
					// Per-listener flag: only an idle state that follows off-hook counts as the
					// end of a call, so the initial idle report on registration is ignored.
					boolean isOffHook = false;
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						super.onCallStateChanged(state, incomingNumber);
						switch(state) {
	       
	                    case TelephonyManager.CALL_STATE_IDLE:  
	                        //手机无任何通话状态
	                    	if (isOffHook) {
	                        	isOffHook = false;
	                        	// Waits 1 s before fetching on the three subtypes getNetType maps
	                        	// to MOBILE_3G and 3 s on every other network type.
	                        	if (getNetType() == enumNetType.MOBILE_3G) {
	                        		myHandler.sendEmptyMessageDelayed(7, 1000);
								}else {
									myHandler.sendEmptyMessageDelayed(7, 3000);
								}
								
							}
	                        break;  
	                    case TelephonyManager.CALL_STATE_OFFHOOK:  
	                        //手机已接通电话
	                    	isOffHook = true;
	                        // Turns on the speaker 500 ms after off-hook only when no incoming
	                        // number is reported.
	                        if (incomingNumber == null || incomingNumber.length()<=0) {
								myHandler.sendEmptyMessageDelayed(8, 500);
							}
	                        break;  
	                    case TelephonyManager.CALL_STATE_RINGING:  
	                    	// Ringing shows the waiting panel again after one second while time is
	                    	// positive.
	                    	if (time > 0) {
	                    		myHandler.sendEmptyMessageDelayed(6, 1000);
							}
	                        break;
	                    default:
	                        break;  
						}
					}
				};
				tele.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int count;
		/**
		 * Speaker state is changed only when it is off; any exception is printed and ignored.
		 */
		public void OpenSpeaker() {
			try {
				AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE); 
	            if (!audioManager.isSpeakerphoneOn()) { 
	            	audioManager.setSpeakerphoneOn(true); 
	            }

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		public enum enumNetType {
	        UnLinked, Unknown, Wifi, MOBILE_3G, MOBILE_2G
	    }
	    public enumNetType getNetType() {
	    	// Trace: no active network returns UnLinked, and a state other than CONNECTED also
	    	// returns UnLinked. Wi-Fi returns Wifi. GPRS, CDMA, EDGE and 1xRTT return MOBILE_2G,
	    	// the two EVDO subtypes and UMTS return MOBILE_3G, and any other mobile subtype
	    	// returns Unknown.
	    	enumNetType netType = enumNetType.UnLinked;
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
            //获取网络状态  
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();  
            if (networkinfo == null) {
            	//为空则认为无网络  
                return netType;  
            }
            //判断是否可用 
            switch(networkinfo.getState()){
            case CONNECTED:
            	netType = enumNetType.Unknown;
            	break;
            }
            
            if (netType == enumNetType.UnLinked) {
				return netType;
			}else {
				if(networkinfo.getType()==ConnectivityManager.TYPE_WIFI){
		        	netType = enumNetType.Wifi;
		        }else {
					switch(networkinfo.getSubtype()){
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						netType = enumNetType.MOBILE_2G;
						break ;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						netType = enumNetType.MOBILE_3G;
						break ;
					default:
						netType = enumNetType.Unknown;
						break;
					}
			}
			}
			
			return netType;
	    }
	    private void getDownLoadInfo(){
			// Stops listening right after starting the fetch, so later call-state changes cannot
			// fetch again, and turns the speaker back off.
			doDownLoadTask();
			tele.listen(listener, PhoneStateListener.LISTEN_NONE);
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);   
			audioManager.setSpeakerphoneOn(false); 
		}
		public void doDownLoadTask() {
			MyProgressDialog.showDialog(mContext,"请稍后...");
			
			HttpHandler httpHandler = new MapHttpHandler(mContext);
			// A POST whose parameters travel in the URL query, built from the register parameters
			// plus CID.
			httpHandler.setRequest("http://203.0.113.10:9090/ecar/tsp/fetchDest"+getDownLoadParam(), HttpHandler.HttpRequestType.POST);
			httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int responseCode, String message, byte[] data) {
					MyProgressDialog.dissmisDialog();
					
					if (responseCode == 200) {
						try {
							String s = new String(data,"UTF-8");
							boolean flag = false;
							try {
								JSONObject j = new JSONObject(s);
								flag = j.getInt("success") == 1;
								// success other than 1, a JSON error, any other exception or a
								// non-200 code all post 10, the failure panel with a redial
								// button.
								if (!flag) {
									myHandler.sendEmptyMessage(10);
								}else {
									JSONObject j2 = j.getJSONObject("data");
									poiName  = j2.getString("poiName");
									latitude = j2.getDouble("latitude");
									longitude = j2.getDouble("longitude");
									// Scales degrees by 100000 to the integer point units used for
									// the route target, e.g. 116.4 becomes 11640000.
									latitude = latitude * 100000;
									longitude = longitude *100000;
									myHandler.sendEmptyMessage(9);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								myHandler.sendEmptyMessage(10);
							}
						} catch (Exception e) {
							e.printStackTrace();
							myHandler.sendEmptyMessage(10);
						}
					}else {
						myHandler.sendEmptyMessage(10);
					}
				}
			});
			httpHandler.execute();
		}
		private String getDownLoadParam () {
			// Same stored CID and service type 1 as the upload, without the altitude, heading and
			// speed fields.
			String serviceType = ""+1;
			String CID = MyPreferenceManager.getInstance(mContext).getString("cid", "");
			return getRegisterParam()+MessageFormat.format("&CID={0}&serviceType={1}", 
								CID,serviceType);
		}
	@Override
	public void goBack() {
		// Hides the keyboard before leaving so it does not stay over the previous page.
		super.goBack();	
		hideSoftInput();
		((MainActivity) mContext).showPrevious(null);
	}
	
	//按下键盘的返回隐藏键盘
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  		
		// Only the back key is handled here: it hides the keyboard, shows the previous page and
		// returns true so the event goes no further.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		hideSoftInput();
		((MainActivity) mContext).showPrevious(null);
		return true;  
	}
	
	private void hideSoftInput(){		
		// peekDecorView returns null when the window has no decor yet, and then there is nothing
		// to hide.
		final View decorView = ((Activity)mContext).getWindow().peekDecorView();
		if(decorView != null){
			final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);     
		}
	}

	ScaleTextView ecarToast;
	private void showToastView(String text) {
		// The toast view is looked up on first use and reused afterwards.
		if (ecarToast == null) {
			ecarToast = (ScaleTextView) view.findViewById(R.id.ecar_toast);
		}
		ecarToast.setText(text);
		ecarToast.setVisibility(View.VISIBLE);
		myHandler.sendEmptyMessageDelayed(22, 1000);
	}
	
	public void showLayoutDialog(Context mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确认要注销当前手机号吗？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming posts message 3; cancelling only dismisses the dialog.
				myHandler.sendEmptyMessage(3);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 返回page的ID
	 */
	@Override
	public int getMyViewPosition() {
		// Must match the id passed to sendMuChannelByViewPos and used as the source in showPage.
		return 20005;
	}
}
