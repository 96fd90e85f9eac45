/*
 * Hosts the trip screen, which switches between a main view, a history-destination list and a
 * favorites list inside one page. The three share a title bar, a toast strip and a progress
 * overlay. showContentView picks the visible child and sets the title. onBack and the back key
 * unwind the overlay first, then the visible child, then the page. Messages delivered through
 * setFilterObj, and each reappearance of the page, re-initialise the child that needs fresh data.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.widget.ToastView;

/**
 * 我的行程页面
 */
public class MyTripPage extends BasePage {
	
	private TitleBarView mTitleBarView;
	
	private MyTripMainView mTripMainView;
	
	private MytripHistDestView mHistDestView;
	
	private FavoriteView mFavoriteView;
	
	private Context mContext;
	
	private View mView;
	
	private ToastView mToastView;
	
	private ProgressDailogView mDialog;
	
	private ActivityInterface	mAif;
	
    private boolean fromOutPage = false;//true:是外部跳转

	public MyTripPage(Context ctx, View view, ActivityInterface aif) {
		super(ctx, view, aif);
		this.mContext = ctx;
		this.mView = view;
		this.mAif = aif;
		initView();
	}
	
	private void initView(){
		initTitleBar();
		mTripMainView = (MyTripMainView) mView.findViewById(R.id.mytrip_main_view);
		mTripMainView.setPage(this);
		mHistDestView = (MytripHistDestView) mView.findViewById(R.id.mytrip_hisdest_view);
		mHistDestView.setPage(this);
		mFavoriteView = (FavoriteView) mView.findViewById(R.id.mytrip_favorite_view);
		mFavoriteView.setPage(null,this, true);
		mToastView = (ToastView) mView.findViewById(R.id.myToastView);
		mDialog = (ProgressDailogView) mView.findViewById(R.id.mapPage_progress_bar);
	}
	
	public void initTitleBar() {
		mTitleBarView = (TitleBarView) mView.findViewById(R.id.ll_title_bar);
		mTitleBarView.setLeftAndRightImageButton(R.drawable.setting_back, -1);
		mTitleBarView.setLeftMiddleRightTitle(
				mContext.getResources().getString(R.string.My_Schedule), "","");
		mTitleBarView.setTitleBarClickListener(new TitleBarView.TitleBarClickListener() {
			@Override
			public void leftClick() {
				onBack();
			}
			
			@Override
			public void rightClick() {
				// The right button only acts while favorites is visible, and adding a point waits
				// for the permission callback.
				if(mFavoriteView.getVisibility() == View.VISIBLE){
					OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {
						
						@Override
						public void filter() {
							mFavoriteView.addFavoritePoi();
						}
					});
				}
			}
		});
	}
	
	/**
	 * drableId sets the right-hand button image; the main and history views pass -1, and favorites
	 * passes the add icon.
	 */
	public void setLeftTitle(String text, int drableId){
		mTitleBarView.setLeftMiddleRightTitle(text, "","");
		mTitleBarView.setLeftAndRightImageButton(R.drawable.setting_back, drableId);
	}
	
	public void showProgressDialog(String s){
		mDialog.setVisibility(View.VISIBLE);
		mDialog.setDes(s);
	}
	
	public FavoriteView getFavoriteView(){
		return mFavoriteView;
	}
	
	public MytripHistDestView getHistDestView(){
		return mHistDestView;
	}
	
	public void hideProgressDialog(){
		mDialog.setVisibility(View.GONE);
	}
	private boolean isShowDialog(){
		return mDialog.getVisibility() == View.VISIBLE;
	}
	
	public void setFromOutPage(boolean isFromOutPage){
		fromOutPage = isFromOutPage;
	}
	
	public void showContentView(int page , boolean isInit){
		// Only 1, 2 and 3 are handled; any other value leaves visibility and title unchanged. With
		// isInit false the child keeps its current content, as when returning from a sub-list.
		switch (page) {
		case 1:// 行程主页
			mHistDestView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.GONE);
			mTripMainView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getResources().getString(R.string.My_Schedule), -1);
			if(isInit){
				mTripMainView.init();
			}
			break;
		case 2:// 历史目的地
			mFavoriteView.setVisibility(View.GONE);
			mTripMainView.setVisibility(View.GONE);
			mHistDestView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getResources().getString(R.string.navi_mytrip_history_dest), -1);
			if(isInit){
				mHistDestView.init();
			}
			break;
		case 3:// 收藏夹
			mTripMainView.setVisibility(View.GONE);
			mHistDestView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getResources().getString(R.string.navi_mytrip_favorite_dir), R.drawable.nav_ic_addapp_normal);
			if(isInit){
				mFavoriteView.init();
			}
			break;
		}
	}
	
	/**
	 * 显示提示条
	 * @param text   需要显示的文字内容
	 */
	public void showToast(String text){
		if(!Utils.isNull(text)){
			mToastView.showToast(text);
		}
	}
	
	public void showToast(int resId){
		String text = mContext.getString(resId);
		if(!Utils.isNull(text)){
			mToastView.showToast(text);
		}
		
	}

	public void onBack() {
		// While the overlay is open, back only closes it, so a second press is needed to move on.
		if (isShowDialog()) {
			hideProgressDialog();
			return;
		}
		// When the page was entered from outside, back leaves it at once whatever child is shown,
		// and the flag is cleared for the next visit.
		if (fromOutPage) {
			fromOutPage = false;
			((MainActivity) mContext).showPrevious(null);
		} else {
			if (mTripMainView.getVisibility() == View.VISIBLE) {
				// A child's onBack returning true makes the main view leave the page, while the
				// two lists return to the main view without reloading it.
				boolean isBack = mTripMainView.onBack();
				if (isBack) {
					((MainActivity) mContext).showPrevious(null);
				}
			} else if (mHistDestView.getVisibility() == View.VISIBLE) {
				boolean isBack = mHistDestView.onBack();
				if (isBack) {
					showContentView(1, false);
				}
			} else if (mFavoriteView.getVisibility() == View.VISIBLE) {

				boolean isBack = mFavoriteView.onBack();
				if (isBack) {
					showContentView(1, false);
				}

			}
		}
	}

	
	@Override
	public void setFilterObj(int messageType, FilterObj filterObj) {
		super.setFilterObj(messageType, filterObj);
		
		// Type 20001 refreshes favorites if shown, otherwise the main view when it can route. Type
		// 100 refreshes favorites only, and other types reach only the base class.
		switch(messageType){
		case 20001:
			if(mFavoriteView.getVisibility() == View.VISIBLE){
				mFavoriteView.init();
			}else if(mTripMainView.getVisibility() == View.VISIBLE){
				if(mTripMainView.canRoute()){
					mTripMainView.init();
				}
			}
			break;
		case 100:
			if(mFavoriteView.getVisibility() == View.VISIBLE){
				mFavoriteView.init();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 处理返回键
			onBack();
		}
		// Only the back key is reported as consumed.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	
	
	@Override
	public void viewDidDisappear(int postion) {
		super.viewDidDisappear(postion);
		// Hiding the overlay and clearing the flag here means the next appearance starts without a
		// leftover dialog or outside-entry back behaviour.
		hideProgressDialog();
		fromOutPage = false;
	}
	
	
	@Override
	public void viewDidAppear(int postion) {
		super.viewDidAppear(postion);
		((MainActivity)mContext).sendMuChannelByViewPos(1);
		((MainActivity)mContext).selectTab(1);
		if(mTripMainView != null){
			// The main view is re-initialised on every appearance when it can route, even if
			// another child is the one shown.
			if(mTripMainView.canRoute()){
				mTripMainView.init();
			}
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		fromOutPage = false;
		if(mTripMainView != null){
			mTripMainView.removeObserver();
		}
	}
	
	
	@Override
	public int getMyViewPosition() {
		return 102;
	}
}
