/*
 * Panel for group navigation that shows the group's nickname and a "(online + 1 / members)" count,
 * plus an exit button that asks for confirmation and then tells the RightView to leave group
 * navigation. setContentView must run before any update method, because it creates the text views
 * they write to; initView does nothing. expand and collapse switch visibility together with
 * mIsExpand, and setExpand changes only the flag.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.LocInfo;

import java.util.List;

/**
 * 
 * 群组导航窗口
 * 
 */
public class GroupNaviExpandView extends BaseView implements View.OnClickListener {
	private boolean mIsExpand; // 是否展开
	
	private ImageView exitGroupNavi;
	private TextView name;
	private ImageView sendRequest;
	private TextView groupNaviCount;
	private View groupNaviLayout;
	private RightView mRightView;
	private ContactInfo contactInfo;
	/**
	 * Number of LocInfo entries in the last group update; the + 1 in the label adds the local
	 * user.
	 */
	private int onLineNub;
	public GroupNaviExpandView(Context context) {
		super(context,null);
	}

	public GroupNaviExpandView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setRightView(RightView rightView){
		mRightView = rightView;
	}

	/**
	 * 缩起
	 */
	public void collapse() {
		// Acts only while the flag is set, so a panel shown without expand is not hidden by
		// collapse.
		if (mIsExpand) {
			mIsExpand = false;
			clearAnimation();// 停止动画
			setVisibility(View.GONE);
		}
	}

	/**
	 * 展开
	 */
	public void expand() {
		// Acts only from GONE; an INVISIBLE panel is left as it is.
		if (this.getVisibility() == View.GONE) {
			this.setVisibility(View.VISIBLE);
			mIsExpand = true;
			clearAnimation();
			setVisibility(View.VISIBLE);
		}
	}

	public void setExpand(boolean isExpand) {
		mIsExpand = isExpand;
	}

	public boolean isExpand() {
		return mIsExpand;
	}
	
	public void setContentView(){
		View  mContentView = LayoutInflater.from(getContext()).inflate(
				R.layout.navi_groupnavi_expand_layout, null);
		
		// Replaces any earlier content, so calling it again rebuilds the views and rebinds the
		// listeners.
		removeAllViews();
		addView(mContentView);
		exitGroupNavi = (ImageView) mContentView.findViewById(R.id.groupNaviExit);
		name = (TextView) mContentView.findViewById(R.id.groupNaviName);
		sendRequest = (ImageView) mContentView.findViewById(R.id.groupNaviSend);
		groupNaviCount = (TextView) mContentView.findViewById(R.id.groupNaviCount);
		groupNaviLayout = mContentView.findViewById(R.id.groupNaviLayout);
		
		groupNaviLayout.setOnClickListener(this);
		exitGroupNavi.setOnClickListener(this);
		sendRequest.setOnClickListener(this);
		
	}

	@Override
	public void updata(MapStatus state, Object prama) {
		
	}
	@Override
	public void initView(Context context) {
		
		
	}
	
	

	public void updataContactInfo(ContactInfo info){
		contactInfo = info;
		name.setText(info.getNickName());
		// With 3 locations online and 5 members, the label reads "(4/5)".
		groupNaviCount.setText("("+(onLineNub+1)+"/"+contactInfo.getMemberList().size()+")");
	}
	

	/**
	 * contactInfo must already be set by updataContactInfo or setGroupMsg, because the total comes
	 * from its member list.
	 */
	public void updataGroupMsg(List<LocInfo> list){
		onLineNub = list.size();
		groupNaviCount.setText("("+(onLineNub+1)+"/"+contactInfo.getMemberList().size()+")");
	}
	
	public void setGroupMsg(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
		name.setText(contactInfo.getNickName());
		// Starts with only the local user counted as online.
		groupNaviCount.setText("(1/"+contactInfo.getMemberList().size()+")");
	}
	

	@Override
	public void onClick(View v) {
		
		// Only the exit button is handled; clicks on the layout and on the send button reach the
		// default branch.
		switch (v.getId()) {
		case R.id.groupNaviExit:
			exitGroupNaviDialog(contactInfo.getNickName());
			break;

		default:
			break;
		}
	
	}
	
	
	private void exitGroupNaviDialog(String name) {
		// The prompt text is written to the static Configs field before the dialog is queued.
		Configs.NAV_ROUTE_EXIS = getContext().getResources().getString(
				R.string.navi_exitGroupNavi);
		PopDialogManager.getInstance(getContext())
				.setNavDialogDialogListener(new OnDialogListener() {
					@Override
					public void onCancel() {
						StatisticsManager.getInstance().onEvent_View_OnClick(
								getContext(),
								"Navigation_ContinueView");
					}

					@Override
					public void onOk() {
						StatisticsManager.getInstance().onEvent_View_OnClick(
								getContext(),
								"Navigation_AdhereExit");
						// setRightView must have been called, or confirming the exit has no
						// RightView to notify.
						mRightView.exitGroupNavi(true);
						PopDialogManager.getInstance(getContext())
								.removeDialogID();
					}
				}, null);
		PopDialogManager.getInstance(getContext()).addDialogID(36);
	}

	
}
