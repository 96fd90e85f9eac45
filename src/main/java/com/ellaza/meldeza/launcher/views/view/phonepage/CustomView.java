/*
 * Builds one phone screen that switches among a call-log panel (all or missed calls), a searchable
 * contact list and a dial pad, chosen by the index passed to updateView. Each list panel first
 * goes through checkPermissions, which asks for call-log or contacts access and, once granted,
 * loads data through ContactManager callbacks that replace the list adapters. Tab choice is held
 * in the selected state of the two underline views, and the load callbacks read that state to drop
 * results for a tab no longer chosen. Taps on list rows and the dial pad's call button go through
 * makeCall, which stores the number and posts a delayed task that either sends it to the connected
 * head unit or dials locally.
 */
package com.ellaza.meldeza.launcher.views.view.phonepage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.constants.StatisticsConstants;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.ContactManager;
import com.ellaza.meldeza.launcher.models.bean.CallRecord;
import com.ellaza.meldeza.launcher.models.bean.PhoneContact;
import com.ellaza.meldeza.launcher.presenters.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.presenters.manager.sendDataToCarManager;
import com.ellaza.meldeza.launcher.views.adapters.PhoneContactAdapter;
import com.ellaza.meldeza.launcher.views.adapters.RecentCallsAdapter;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.contact.AitalkPhoneUtils;
import com.ellaza.meldeza.launcher.views.widget.DialView;
import com.meldeza.android.welink.control.input.IEditorActionListener;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, long-click, dial-pad, list-item and search-text listener, so each handler
 * below branches on view id or on which panel is visible.
 */
public class CustomView extends LinearLayout implements
		View.OnClickListener, View.OnLongClickListener ,DialView.DialPadAdapterCallBack,AdapterView.OnItemClickListener,TextWatcher{

	private Context mContext;
	/**
	 * Contacts currently shown in the contact list; onItemClick indexes into it, so it must be the
	 * same list the contact adapter was last built from.
	 */
	private List<PhoneContact> phones = new ArrayList<PhoneContact>() ;
	/**
	 * Full unfiltered contact list from the last load; search filtering starts from it and an
	 * empty query restores it.
	 */
	private List<PhoneContact> allPhones = new ArrayList<PhoneContact>() ;
	
	/** 最近通话列表 */
	private ArrayList<CallRecord> calls = new ArrayList<CallRecord>();
	private PhoneContactAdapter contactAdapter;
	private RecentCallsAdapter recentCallsAdapter;
	
	private ListView lvPhone;
	private ListView lvContacts;
	private EditText etContactsSearch;
	private View mLine1;
	private View mLine2;
	private View mClear;
	private TextView tvPhoneAll;
	private TextView tvPhoneMissed;
	private TextView tvDialShow;
	private ScaleLinearLayout lnlytDialShow;
	/**
	 * Read only in updateView(2) as the height of the number display; stays 0 until
	 * setDialOneKeyHeight is called.
	 */
	private int dialOneKeyHeight;
	private TextView tv_permisson_tips,tv_permisson_tips2 ;
	/**
	 * Set by checkPermissions to 106 for the call log or 107 for contacts; onPermissionGranted
	 * reads this field to decide what to load.
	 */
	private int requestCode = -1;
	private DialView gvDialPad2;
	/**
	 * Last index passed to updateView; checkPermissions reads it to pick which permission to ask
	 * for.
	 */
	private int mIndex;
	/**
	 * Number waiting for callRunnable; each makeCall overwrites it, so only the latest number is
	 * dialed.
	 */
	private String num=null ;
	private Handler handler=new Handler();
	
	/**
	 * Runs 400 ms after makeCall: if the head unit reports call support the number is sent over
	 * the car link, otherwise the phone dials it itself.
	 */
	private Runnable callRunnable=new Runnable() {
		
		@Override
		public void run() {
			if(WLMuManager.getInstance(mContext).isHuSupportCall()){
				sendDataToCarManager.getInstance
				(mContext).sendToCarTelphone(mContext,num);
			}else{
				CommonUtil.makeCall(mContext, num);
			}
		}
	};

	public CustomView(Context context) {
		super(context); 
		mContext = context ;

		initView();
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	 
	/**
	 * Inflates the layout into this view itself (attach true), looks up the child views and wires
	 * listeners; shared by both constructors.
	 */
	private void initView() {
		
		LayoutInflater.from(mContext).inflate(R.layout.layout_custom_view, this,true);
		lvPhone = (ListView) findViewById(R.id.lv_phone);
		lvContacts = (ListView) findViewById(R.id.lv_contacts);
		gvDialPad2 = (DialView) findViewById(R.id.gv_dial_pad2);
		 
		etContactsSearch = (EditText) findViewById(R.id.edt_contacts_search);
		etContactsSearch.addTextChangedListener(this);
		tv_permisson_tips=(TextView) findViewById(R.id.tv_permisson_tips);
		tv_permisson_tips2=(TextView) findViewById(R.id.tv_permisson_tips2);
  
		// The shared flag lets only the first instance start the input controller with this search
		// box, while every instance still replaces the editor listener below.
		if(!Configs.isKeyboardStart){
			Configs.isKeyboardStart=true;
			MainActivity.getInstance().mMainController.mInputController.start(etContactsSearch);
		}
		
		// Hides the input view when it reports an ENTER action; any other data is ignored.
		MainActivity.getInstance().mMainController.mInputController.setListener(new IEditorActionListener() {
			
			@Override
			public void onEditorAction(EditText editText, Object data) {
				if (data instanceof String && data.equals("ENTER")) {
					MainActivity.getInstance().mMainController.mInputController.setInputViewVisible(false);
				}
				
			}
		});
		
		// Hands touches to the input controller; returning true consumes the event, so the
		// EditText's own touch handling does not run.
		etContactsSearch.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MainActivity.getInstance().mMainController.mInputController.setCurrentEditText(etContactsSearch,event );
				return true;
			}
		});
		tvDialShow = (TextView) findViewById(R.id.tv_dial_show);
		tvPhoneAll = (TextView) findViewById(R.id.tv_phone_all);
		tvPhoneMissed = (TextView)findViewById( R.id.tv_phone_missed);
		lnlytDialShow = (ScaleLinearLayout) findViewById(R.id.lnlyt_dial_show);
		
		mLine1 = findViewById(R.id.calllog_item_line);
		mLine2 = findViewById(R.id.calllog_item_line2);
		mClear = findViewById(R.id.imv_contact_search_del);
		mClear.setOnClickListener(this);
		// Stays hidden until onTextChanged sees non-empty text.
		mClear.setVisibility(View.INVISIBLE);
		findViewById(R.id.imv_dial_del).setOnClickListener(this);
		findViewById(R.id.imv_dial_del).setOnLongClickListener(this);
		findViewById(R.id.imv_dial_call).setOnClickListener(this);
		lvPhone.setOnItemClickListener(this);
		lvContacts.setOnItemClickListener(this );
	}

	/**
	 * 必须在每次展示之前赋值
	 * @param dialOneKeyHeight
	 */
	public void setDialOneKeyHeight(int dialOneKeyHeight) {
		this.dialOneKeyHeight = dialOneKeyHeight;
	}
	 
	/**
	 * Index 0 is all calls, 1 contacts, 2 the dial pad and 3 missed calls; any other value only
	 * stores mIndex and changes nothing visible.
	 */
	public void updateView(int index) {
		mIndex=index ;
	 	switch (index ) {
			
		case 0://全部通话记录
			findViewById(R.id.lnlyt_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.lnlyt_contacts).setVisibility(View.GONE);
			findViewById(R.id.lnlyt_dial).setVisibility(View.GONE);  
			tvPhoneAll.setTextColor(mContext.getResources().getColor(R.color.music_tab_checked));
			tvPhoneAll.setOnClickListener(this);
			tvPhoneMissed .setOnClickListener(this);
			tvPhoneMissed.setTextColor(mContext.getResources().getColor(R.color.music_tab));
			// The call-log callbacks and onPermissionGranted read this underline selection to
			// choose between all and missed calls, so it must be set before checkPermissions runs.
			mLine1.setSelected(true );
			mLine2.setSelected(false );
			checkPermissions();
			break ;
		case 1://通讯录 
			findViewById(R.id.lnlyt_phone).setVisibility(View.GONE);
			findViewById(R.id.lnlyt_contacts).setVisibility(View.VISIBLE);
			findViewById(R.id.lnlyt_dial).setVisibility(View.GONE);
			
			if(MainActivity.getInstance().mMainController.mInputController.isKeyboardShow()){
				MainActivity.getInstance().mMainController.mInputController.setInputViewVisible(false);
			}
			 
			// Clearing the text fires afterTextChanged, which resets phones to allPhones and
			// rebuilds the adapter before contacts are reloaded.
			etContactsSearch.setText("");
			checkPermissions();
			break ;
		case 2://拨号盘
			findViewById(R.id.lnlyt_phone).setVisibility(View.GONE);
			findViewById(R.id.lnlyt_contacts).setVisibility(View.GONE);
			findViewById(R.id.lnlyt_dial).setVisibility(View.VISIBLE); 
			
			// Needs dialOneKeyHeight set beforehand; otherwise the display height becomes 0.
			ViewGroup.LayoutParams param =  lnlytDialShow.getLayoutParams();
			param.height = dialOneKeyHeight ;
			lnlytDialShow.setLayoutParams(param);
			// Registers this view for key presses; callBack appends each pressed key to the
			// display.
			gvDialPad2.setCallBack(this );
			break;
		// Mirrors case 0 with the tab colors and underline selection swapped.
		case 3://未接来电
			findViewById(R.id.lnlyt_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.lnlyt_contacts).setVisibility(View.GONE);
			findViewById(R.id.lnlyt_dial).setVisibility(View.GONE);  
			tvPhoneAll.setTextColor(mContext.getResources().getColor(R.color.music_tab));
			tvPhoneAll.setOnClickListener(this);
			tvPhoneMissed .setOnClickListener(this);
			tvPhoneMissed.setTextColor(mContext.getResources().getColor(R.color.music_tab_checked));
			mLine1.setSelected(false );
			mLine2.setSelected(true );
			checkPermissions();
			break ;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tab clicks update colors and underline selection and reload through checkPermissions
		// without changing mIndex, so the permission is still chosen by the last updateView index.
		case R.id.tv_phone_all:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext,"Phone_CallRecords_AllCalls");
			tvPhoneMissed.setTextColor(mContext.getResources().getColor(R.color.music_tab));
			tvPhoneAll.setTextColor(mContext.getResources().getColor(R.color.music_tab_checked));
			mLine1.setSelected(true);
			mLine2.setSelected(false);
			checkPermissions();
			break;
		case R.id.tv_phone_missed:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext,"Phone_CallRecords_MissedCall");
			tvPhoneAll.setTextColor(mContext.getResources().getColor(R.color.music_tab));
			tvPhoneMissed.setTextColor(mContext.getResources().getColor(R.color.music_tab_checked));
			mLine1.setSelected(false);
			mLine2.setSelected(true);
			checkPermissions();
			break;
		case R.id.imv_dial_del:
			// Example: "1234" becomes "123"; a single digit such as "5", or an empty display,
			// takes the else branch, which clears it and reapplies the dial layout through
			// updateView(2).
			String dialShow = tvDialShow.getText().toString();
			if (dialShow.length() > 1) {
				tvDialShow.setText(dialShow.substring(0, dialShow.length() - 1));
			} else {
				tvDialShow.setText("");
				updateView(2);
			}
			break;
		case R.id.imv_dial_call:
			makeCall(tvDialShow.getText().toString());
			break;
		case R.id.imv_contact_search_del:
			if(null != etContactsSearch ){
				etContactsSearch.setText("") ;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Same as updateView(3) but also records the missed-call statistic.
	 */
	public void getMissCall(){
		updateView(3);
		StatisticsManager.getInstance().onEvent_View_OnClick(mContext,"Phone_CallRecords_MissedCall");
	}
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.imv_dial_del:
			tvDialShow.setText("") ;
			break;

		default:
			break;
		}
		// Returning false leaves the long press unconsumed, so on release the click handler can
		// also run; with the display already empty it just clears again and reapplies the dial
		// layout.
		return false;
	}
	 
	/**
	 * Result of the all-calls load; dropped if the all tab is no longer selected when it arrives,
	 * so a late all-calls result cannot overwrite the missed list.
	 */
	ContactManager.onCallBack callBack=new ContactManager.onCallBack() {
		
		@Override
		public void onSuccess(ArrayList<CallRecord> records) {
			if(!mLine1.isSelected()){
				return ;
			}
			calls = records;
			recentCallsAdapter = new RecentCallsAdapter(mContext, calls);
			lvPhone.setAdapter(recentCallsAdapter);
		}
	};
	
	/**
	 * Result of the missed-calls load; dropped unless the missed tab is still selected.
	 */
	ContactManager.onCallBack MisscallBack=new ContactManager.onCallBack() {
		
		@Override
		public void onSuccess(ArrayList<CallRecord> records) {
			if(!mLine2.isSelected()){
				return ;
			}
			calls = records;
			recentCallsAdapter = new RecentCallsAdapter(mContext, calls);
			lvPhone.setAdapter(recentCallsAdapter); 
		}
	};
	
	/**
	 * Points both the shown and the full list at the loaded list, so the contact panel starts
	 * unfiltered.
	 */
	ContactManager.onPhoneCallBack phonecallBack=new ContactManager.onPhoneCallBack() {
		
		@Override
		public void onSuccess(ArrayList<PhoneContact> mphones) {
			phones=mphones;
			allPhones = mphones;
			contactAdapter = new PhoneContactAdapter(mContext, allPhones);
			lvContacts.setAdapter(contactAdapter); 
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Visibility decides which list the tap came from; the position indexes calls for the call
		// panel and phones, the filtered list, otherwise.
		if(findViewById(R.id.lnlyt_phone).isShown()){
			makeCall(calls.get(position).getNumber());
		}else{
			makeCall(phones.get(position).getPhone());
		}
	}
	
	@Override
	public void callBack(String btnStr) {
		// Null display text counts as empty before the pressed key is appended.
		String oldStr = (tvDialShow.getText() == null ? "" : tvDialShow.getText().toString()) + btnStr;
		tvDialShow.setText(oldStr);
		// This exact key sequence starts an activity by explicit component name instead of being
		// dialed; the sequence stays in the display.
		if (oldStr.equals("*#201314#")){
			Intent intent = new Intent();
			intent.setClassName("com.chleon.ch10.btphone", "com.chleon.ch10.btphone.BTPhone");
			getContext().startActivity(intent);
		}
	}
	
	private void makeCall(String callNum) {
		// A null or empty number does nothing and leaves the display as it is.
		if (null == callNum || callNum.length() == 0) {
			return;
		}

		this.num=callNum ;
		StatisticsConstants.ModuleType_Phone_Process=true;
		StatisticsManager.getInstance().onEvent_View_OnClick(mContext,"Phone_DialPhone_DialNumber"); 
		// The display is cleared at once, before the delayed call runs.
		tvDialShow.setText("");

		// Removing the pending task first makes taps within 400 ms collapse into one call to the
		// latest number.
		handler.removeCallbacks(callRunnable);
		handler.postDelayed(callRunnable, 400);
	}

	@Override
	public void afterTextChanged(Editable s) {

		String editable = s.toString();
		// Spaces are stripped from the query and from each contact's name and phone, so query "13
		// 8" becomes "138" and matches phone "138 0000" ("1380000"); matching is a case-sensitive
		// substring test on either field.
		String str = editable.replaceAll(" ", "");
		// Puts the cursor at the end of the text as entered.
		etContactsSearch.setSelection(editable.length());
		// An empty or spaces-only query restores the full list.
		if (TextUtils.isEmpty(str)) {
			phones = allPhones;
			contactAdapter = new PhoneContactAdapter(mContext, phones);
			lvContacts.setAdapter(contactAdapter);
			return;
		}
		ArrayList<PhoneContact> arrayList = new ArrayList<PhoneContact>();
		for (PhoneContact phoneContact : allPhones) {
			String name = phoneContact.getName();
			String phone = phoneContact.getPhone();
			if ((!TextUtils.isEmpty(name) && name.replaceAll(" ", "").contains(str))
					|| (!TextUtils.isEmpty(phone) && phone.replaceAll(" ", "").contains(str))) {
				arrayList.add(phoneContact);
			}
		}
		phones = arrayList;
		contactAdapter = new PhoneContactAdapter(mContext, phones);
		lvContacts.setAdapter(contactAdapter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Follows the raw text, so a spaces-only query still shows the clear button even though
		// the list shows every contact.
		if (TextUtils.isEmpty(s.toString())) {
			mClear.setVisibility(View.INVISIBLE);
		} else {
			mClear.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Index 0 or 3 asks for the call log (code 106) and index 1 for contacts (107); the listener's
	 * outcome decides whether the lists or the tips are shown.
	 */
	public void checkPermissions(){
		String[] permissions = null;
		if (mIndex==0||mIndex==3){
			requestCode = 106;
			permissions = new String[]{Manifest.permission.READ_CALL_LOG};
		}else if (mIndex==1){
			requestCode = 107;
			permissions = new String[]{Manifest.permission.READ_CONTACTS};
		}
		
		XPermissionManager.getInstance((AppActivity)mContext).requestPermissions(requestCode, permissions, new XPermissionManager.OnPermissionListener() {
			
			@Override
			public void onShowTips(int requestCode, boolean isShow) {
				// Tips are shown only while the car is connected; requests to hide them are always
				// carried out.
				if (isShow){
					if (Configs.isConnectCar){
						PermissionLimitViewManager.getInstance(MainActivity.getInstance()).showPermissonTips(requestCode);
					}
				}else{
					PermissionLimitViewManager.getInstance(MainActivity.getInstance()).dismissPermissionTips();
				}
			}
			
			@Override
			public void onPermissionGranted() {
				tv_permisson_tips.setVisibility(View.GONE);
				tv_permisson_tips2.setVisibility(View.GONE);
				// requestCode here is the field set above, not the onShowTips parameter; 106 loads
				// all or missed calls by underline selection, any other value loads contacts and
				// also passes them to AitalkPhoneUtils.uploadContact.
				if (requestCode==106){
					lvPhone.setVisibility(View.VISIBLE);
					if(mLine1.isSelected()){
						
						ContactManager.getsInstance(mContext).getCallLog(true, callBack);
					}else {
						
						ContactManager.getsInstance(mContext).getMissCallLog(false, MisscallBack);
					}
				}else {
					lvContacts.setVisibility(View.VISIBLE);
					ContactManager.getsInstance(mContext).getPhones(phonecallBack);
					AitalkPhoneUtils.uploadContact(mContext);
				}
			}
			
			@Override
			public void onPermissionDenied(String[] permissions, boolean dontTi, String message) {
				// Denial hides both lists and shows both tips, whichever permission was asked for.
				lvPhone.setVisibility(View.GONE);
				tv_permisson_tips.setVisibility(View.VISIBLE);
				lvContacts.setVisibility(View.GONE);
				tv_permisson_tips2.setVisibility(View.VISIBLE);
				// When dontTi is set a dialog offers the settings page; cancelling it does
				// nothing.
				if (dontTi){
					PopDialogManager.getInstance(MainActivity
							.getInstance()).showPermissionDialog(103,message,new OnDialogListener() {
						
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
		});
	}
	
}
