/*
 * Shows a menu of help topics. Tapping one hides the menu and shows a scroll view filled with that
 * topic's text from a string resource, and goBack undoes this. findViewById reads mView, which
 * only initView assigns, so initView has to have run by the time the constructor continues after
 * super(context). HelpPage calls goBack on back presses and leaves only when it returns false.
 */
package com.ellaza.meldeza.launcher.views.view.helppage;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;

public class SettingHelpView extends BasePageView implements View.OnClickListener{
    /**
     * All three page hooks are empty, so when HelpPage destroys or reloads this page, an open
     * topic stays open.
     */
    @Override
    public void init() {

    }

    @Override
    public void loadingPageData() {

    }

    @Override
    public void destroy() {

    }

    private View mView;
    private View mHelpMenu;
    private ScaleTextView startLink, reminderSetting, voiceOperate,wechat,helpContent;
    private ScrollView mScrollView;
    public SettingHelpView(Context context, MainActivity mainActivity) {
        super(context);
        findViewById();
        setOnClickListener();
    }
    @Override
    public View initView() {
        mView = View.inflate(mContext, R.layout.layout_setting_help, null);
        return mView;
    }

    private void setOnClickListener() {
        startLink.setOnClickListener(this);
        reminderSetting.setOnClickListener(this);
        voiceOperate.setOnClickListener(this);
        wechat.setOnClickListener(this);
    }

    private void findViewById() {
        mHelpMenu = mView.findViewById(R.id.help_menu);
        startLink = (ScaleTextView) mView.findViewById(R.id.start_link);
        reminderSetting = (ScaleTextView) mView.findViewById(R.id.reminder_setting);
        voiceOperate = (ScaleTextView) mView.findViewById(R.id.voice_operate);
        wechat = (ScaleTextView) mView.findViewById(R.id.wechat);
        mScrollView = (ScrollView) mView.findViewById(R.id.scrollView);
        helpContent = (ScaleTextView) mView.findViewById(R.id.help_content);
        // The wechat entry and its divider are hidden, but the entry's click case stays wired.
        wechat.setVisibility(View.GONE);
        mView.findViewById(R.id.line4).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_link:
                openLocalHtml(R.string.help_string_1);
                break;
            case  R.id.reminder_setting:
                openLocalHtml(R.string.help_string_2);
                break;
            case  R.id.voice_operate:
                openLocalHtml(R.string.help_string_3);
                break;
            case  R.id.wechat:
                openLocalHtml(R.string.help_string_4);
                break;
        }
    }

    /**
     * Scrolls to the top before showing the text, so a new topic does not open at the old topic's
     * scroll offset.
     */
    public void openLocalHtml(int strId){
        mHelpMenu.setVisibility(View.GONE);
        mScrollView.scrollTo(0,0);
        mScrollView.setVisibility(View.VISIBLE);
        helpContent.setText(strId);
    }
    /**
     * Returns true when it closed an open topic and brought the menu back, and false when the menu
     * was already showing, so the caller knows whether to leave.
     */
    public boolean goBack(){
        if(mScrollView.getVisibility() == View.VISIBLE){
            mScrollView.setVisibility(View.GONE);
            mHelpMenu.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
