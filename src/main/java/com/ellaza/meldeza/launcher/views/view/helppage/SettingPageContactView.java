/*
 * Builds the contact and legal part of the settings help page: rows for a web address, QQ, WeChat
 * and phone, plus rows that open the service terms and the privacy policy. Tapping the address, QQ
 * or WeChat row copies that row's text to the clipboard and then queues a dialog id with
 * PopDialogManager; the phone row only queues a dialog. Both legal pages are built once in
 * findView. They are shown by swapping their views into an overlay frame taken from the main
 * activity, and their back callbacks empty and hide that frame again.
 */
package com.ellaza.meldeza.launcher.views.view.helppage;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.views.disclaimer.PrivacyPage;
import com.ellaza.meldeza.launcher.views.disclaimer.ServiceClausePage;
import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;

public class SettingPageContactView extends BasePageView implements View.OnClickListener {

	private ActivityInterface mAif;
	///联系方式网址
	private TextView about_net_adress;
	///微信
	private TextView about_weixin;
	///QQ
	private TextView about_qq;
	///联系方式网址布局
	private RelativeLayout about_net_adress_lay;
	///QQ、微信、电话布局
	private RelativeLayout about_qq_lay,about_weixin_lay,about_phone_lay;
	private MainActivity mBaseActivity;
	/**
	 * Activity-level overlay shared by both legal pages. It holds at most one page view at a time,
	 * because every show path and every back path calls removeAllViews first.
	 */
	private FrameLayout lay_disclaimerClause;
	private View mView;
	/**用于展示"服务条款和隐私政策"的view*/
	BasePageView disclaimerClause, privacy;
	public FrameLayout getLay_disclaimerClause() {
		return lay_disclaimerClause;
	}

	public SettingPageContactView(Context mContext,ActivityInterface activityInterface,MainActivity mBaseActivity) {
		super(mContext);
		this.mAif=activityInterface;
		this.mBaseActivity=mBaseActivity;
		// findView reads mView, so initView must have run before this point. mView has no field
		// initializer, so a value assigned while super() runs is not overwritten afterwards.
		findView();
 	}
	@Override
	public View initView() {
		mView = View.inflate(mContext, R.layout.layout_setting_contact, null);
		return mView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The copy rows put the text on the clipboard before queuing their dialog id, so the
		// clipboard already holds it when the id is queued.
		case R.id.about_net_adress_relativelay:
			onClickCopy(about_net_adress);
			PopDialogManager.getInstance(mBaseActivity).addDialogID(5);
			break;
		case R.id.about_phone_relativelay:
			//打电话
			PopDialogManager.getInstance(mBaseActivity).addDialogID(4);
			break;
			case R.id.about_qq_relativelay:
				onClickCopy(about_qq);
				PopDialogManager.getInstance(mBaseActivity).addDialogID(6);
				break;
			case R.id.about_winin_relativelay:
				onClickCopy(about_weixin);
				PopDialogManager.getInstance(mBaseActivity).addDialogID(7);
				break;
		case R.id.privacy_relativelay:
			//跳转隐私政策
			lay_disclaimerClause.removeAllViews();
			// The page's view is added only when it is non-null, but the frame is made visible in
			// both cases. A null view therefore leaves an empty overlay showing.
			if(privacy.getBaseView()!=null){
				lay_disclaimerClause.addView(privacy.getBaseView());
			}
			// Asks for a new layout pass because the frame's only child has just been replaced.
			lay_disclaimerClause.requestLayout();
			lay_disclaimerClause.setVisibility(View.VISIBLE);
			break;
		case R.id.service_relativelay:
			//跳转服务条款
			lay_disclaimerClause.removeAllViews();
			if(disclaimerClause.getBaseView()!=null){
				lay_disclaimerClause.addView(disclaimerClause.getBaseView());
			}
			lay_disclaimerClause.requestLayout();
			lay_disclaimerClause.setVisibility(View.VISIBLE);
			default:
		break;
		}
	}

	/**
	 * Suppresses the warning for android.text.ClipboardManager, which is deprecated; the clipboard
	 * service object is cast to that older type.
	 */
	@SuppressWarnings("deprecation")
	public void onClickCopy(TextView link){
		ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the text the row currently shows, so whatever was put into the TextView is what
		// goes to the clipboard.
		cmb.setText(link.getText());
	}
	public void findView() {
		about_net_adress = (TextView) mView.findViewById(R.id.about_net_adress);
		about_weixin = (TextView) mView.findViewById(R.id.about_weixin);
		about_qq = (TextView) mView.findViewById(R.id.about_qq);
		about_net_adress_lay = (RelativeLayout) mView.findViewById(R.id.about_net_adress_relativelay);
		about_qq_lay = (RelativeLayout) mView.findViewById(R.id.about_qq_relativelay);
		about_weixin_lay = (RelativeLayout) mView.findViewById(R.id.about_winin_relativelay);
		about_phone_lay = (RelativeLayout) mView.findViewById(R.id.about_phone_relativelay);
		// The service and privacy rows get no field, because they only need this listener.
		mView.findViewById(R.id.service_relativelay).setOnClickListener(this);
		mView.findViewById(R.id.privacy_relativelay).setOnClickListener(this);
		about_phone_lay.setOnClickListener(this);
		about_net_adress_lay.setOnClickListener(this);
		about_qq_lay.setOnClickListener(this);
		about_weixin_lay.setOnClickListener(this);
		
		// Found through the activity rather than mView, because the overlay frame is in the
		// activity's layout, outside this page.
		lay_disclaimerClause=(FrameLayout) MainActivity.getInstance().findViewById(R.id.lay_disclaimerClause);
		// Both back callbacks do the same thing. GONE takes the overlay out of layout, which
		// INVISIBLE would not do.
		ServiceClausePage.onClick serviceClauseListener = new  ServiceClausePage.onClick(){
			@Override
			public void onBack() {
				lay_disclaimerClause.removeAllViews();
				lay_disclaimerClause.setVisibility(View.GONE);
			}};
			PrivacyPage.onClick privacyListener = new com.ellaza.meldeza.launcher.views.disclaimer.PrivacyPage.onClick() {
				@Override
				public void onBack() {
					lay_disclaimerClause.removeAllViews();
					lay_disclaimerClause.setVisibility(View.GONE);
				}};
				// Each page is created once here and reused every time its row is tapped.
				disclaimerClause=new ServiceClausePage(mContext, serviceClauseListener );
				privacy=new PrivacyPage(mContext, privacyListener );
	}
}
