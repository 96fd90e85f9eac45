/*
 * Shows a contact list in a popup window about the size of the screen and lets the user pick a
 * contact to send to. The adapter starts from the contacts PlatformManager already holds. Because
 * this view registers as PlatformManager's contacts listener, each later onContactsData call
 * replaces the list, uploads the contacts through SearchProvider under the current user's name and
 * sends a message to a MainActivity page. show and dismiss control the popup, and tapping the
 * transparent area or the dismiss button closes it. An item tap must pass a chain of checks (phone
 * state, double tap, network, car connection, null item) before SenderDialog opens for that
 * contact.
 */
package com.ellaza.meldeza.launcher.views.view.messagepage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.provider.SearchProvider;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.StringUtil;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.manager.PlatformManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.views.interfaces.AbsChildView;
import com.ellaza.meldeza.launcher.views.widget.AOAPopWindow;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.ellaza.meldeza.launcher.views.widget.CircularImageV2;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.welink.message.views.interfaces.IOnContactsListener;

import java.util.ArrayList;
import java.util.List;

public class ChildContactsView extends
		AbsChildView implements IOnContactsListener,AdapterView.OnItemClickListener{
	private Context mContext = null;
	private ContactsAdapter mContactsAdapter = null;
	private ListView mContactsListView = null;
	private AOAPopWindow mPopupWindow = null;
	/**
	 * Time of the last accepted item tap. The starting value of -1 makes the first tap always pass
	 * the 800 ms check.
	 */
	private long mLastClickTimestamp=-1;
	public ChildContactsView(Context context){
		mContext = context;
		mContactsAdapter = new ContactsAdapter(context);
		// Casts the context to MainActivity, so this view must be built with a MainActivity.
		View contentView = ((MainActivity) mContext).getLayoutInflater().inflate(R.layout.layout_contacts_list_view, null);
		mContactsListView = (ListView) contentView.findViewById(R.id.list_contact);
		View transparentView = contentView.findViewById(R.id.transparentView);
		mContactsListView.setAdapter(mContactsAdapter);
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();			
		
		MyPreferenceManager.getInstance(mContext).getInt("bottom_bar_height", 
						(int)CommonUtil.dp2px(44));
		// The popup is as wide as the screen plus the navigation bar and as tall as the screen.
		// For example, a 1080 px screen with a 126 px navigation bar gives a width of 1206.
		mPopupWindow = new AOAPopWindow(contentView,dm.widthPixels + CommonUtil.getNavigationBarHeight(mContext),dm.heightPixels);
		// A ColorDrawable with color 0 is fully transparent, so the popup adds no background of
		// its own.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.update();
		// From here on, contact updates arrive through onContactsData.
		PlatformManager.getInstance(context).setmIOnContactsListener(this);
		
		transparentView.setOnClickListener(onClickListener);
		contentView.findViewById(R.id.action_contactlist_dismiss).setOnClickListener(onClickListener);
		mContactsListView.setOnItemClickListener(this);
		
	} 
	
	/**
	 * Both the dismiss button and the transparent area close the popup; any other id is ignored.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.action_contactlist_dismiss:
			case R.id.transparentView:
				dismiss();
				break;
			}
		}
		
	};
	
	@Override
	public void destroy() {
	}

	@Override
	public void loadingPageData() {
	}

	public void show(View targetView) {
		if (null != mPopupWindow && !mPopupWindow.isShowing()) {
			// Shows the popup only when it is not already showing, so repeated calls do not stack.
			// It passes gravity value 5 with zero offsets.
			mPopupWindow.showAtLocation(targetView, 5, 0, 0);
		}
	}

	public boolean isShowing() {
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			return true;
		}
		return false;
	}
	
	public void dismiss() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onContactsData(List<ContactInfo> contactInfos, Object obj) {
		Log.i("Wechat", "STATUS_GET_CONTACTS_SUCCESS - 5");
		
		
	 
		// Only null data is dropped here. An empty list gets through, refresh then keeps the old
		// entries, and the upload and page message are still sent.
		if(contactInfos==null) return;
		mContactsAdapter.refresh(contactInfos);
		SearchProvider searchProvider = new SearchProvider(mContext);
		String wxName = PlatformManager.getInstance(mContext).getUserInfo().getUserName();
		// Uploads the received contacts under the current user's name, with null as the third
		// argument.
		searchProvider.upLoadWeChatContact(wxName, contactInfos, null);
		((MainActivity)mContext).sendToPage(4, 606, null);
	}

	public void clearContactList(){
		if(mContactsAdapter!=null){
			mContactsAdapter.clearAll();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The checks run in order. The first two reject taps during phone state: the first with a
		// toast, the second silently.
		if(Configs.isTelphoneState){
			String tips = mContext.getResources().getString(R.string.message_tel_tips);
			AOAToast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
			return;
		}
		if(CommonUtil.isTelPhoneState(mContext)){
			return;
		}
		
		// Ignores taps within 800 ms of the last accepted tap. For example, with an accepted tap
		// at t=1000, a tap at 1700 (700 ms later) is dropped and one at 1900 (900 ms later)
		// passes. A dropped tap does not move the timestamp.
		if(System.currentTimeMillis()-mLastClickTimestamp<=800){
			return;
		}
		 
		// The timestamp is set after the phone checks and before the network check. A tap later
		// rejected for no network still starts a new 800 ms window.
		mLastClickTimestamp=System.currentTimeMillis();
		
		if(!CommonUtil.isNetworkAvailable(mContext)){
			PopDialogManager.getInstance(mContext).addDialogID(2);
			return;
		}
		
		if (Configs.isConnectCar && !AppUtils.isCarLifeForeground()) {
			((MainActivity)mContext).showAlert(mContext.getResources().getString(R.string.message_send_unavailable));
			return;
		}
		
        ContactInfo info = (ContactInfo) mContactsListView.getItemAtPosition(position); 
        if(info==null){
	        // A null item queues dialog id 21 instead of opening the sender.
	        PopDialogManager.getInstance(mContext).addDialogID(21);
        	return;
        }
      SenderDialog.getInstance(mContext).showFullScreenWithPremission(info);
	}
	
	public class ContactsAdapter extends BaseAdapter{
		
		/**
		 * The adapter's own list, filled by copying. refresh and clearAll change only this list,
		 * not the source list.
		 */
		List<ContactInfo> mWXContacts = null;
		Context mContext = null;
		
		public ContactsAdapter(Context context){
			mContext = context;
			mWXContacts = new ArrayList<ContactInfo>();
			// Starts with PlatformManager's contacts when there are any; otherwise the list starts
			// empty.
			List<ContactInfo> contacts = PlatformManager.getInstance(mContext).getContacts();
			if(contacts!=null&&contacts.size()>0){
				mWXContacts.addAll(contacts);
			}
		}

		public void refresh(List<ContactInfo> wxContacts){
			// Null or empty input is ignored, so refresh never empties the list; only clearAll
			// does that.
			if(wxContacts==null||wxContacts.isEmpty()){
				return;
			}
			mWXContacts.clear();
			mWXContacts.addAll(wxContacts);
			notifyDataSetChanged();
		}
		
		public void clearAll(){
			if(mWXContacts!=null){
				mWXContacts.clear();
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mWXContacts.size();
		}

		@Override
		public ContactInfo getItem(int position) {
			return mWXContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids are not stable when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ContactInfo contactInfo = getItem(position);
			View contentView = null;
			// Reuses convertView when the list supplies one. The holder set as its tag in
			// createView is read back in bindView.
			if(convertView==null){
				contentView = createView(parent);
			}else{
				contentView = convertView;
			}
			bindView(position, contentView, contactInfo);
			return contentView;
		}

		private View createView(ViewGroup parent){
			ContentViewHolder holder = new ContentViewHolder();
			View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_list, parent, false);
			holder.avatar = (CircularImageV2) rootView.findViewById(R.id.avatar_contact);
			holder.name = (TextView) rootView.findViewById(R.id.name_contact);
			rootView.setTag(holder);
			return rootView;
		}

		private void bindView(int position, View convertView, ContactInfo contactInfo){
			if(contactInfo==null){
				return ;
			}
			ContentViewHolder holder = (ContentViewHolder) convertView.getTag();
			// The nickname is shortened with subStringByBytes to a limit of 20. A null or empty
			// result sets an empty name, so a recycled row does not keep the previous contact's
			// text.
			String name = StringUtil.subStringByBytes(contactInfo.getNickName(), 20);
			if(TextUtils.isEmpty(name)){
				holder.name.setText("");
			}else{
				holder.name.setText(name);
			}
			// On every bind, the fallback image is set before the contact's image URL.
			holder.avatar.setDefaultImageResId(R.drawable.iv_user_login);
			holder.avatar.setImageUrl(contactInfo.getHeadImgUrl());
		}
		
		class ContentViewHolder{
			CircularImageV2 avatar;
			TextView name;		
		}
	}

	@Override
	public View initView() {
		// Returns null because the list is shown through the popup built in the constructor, not
		// as a page view.
		return null;
	}

}
