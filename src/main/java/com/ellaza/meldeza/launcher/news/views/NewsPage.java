/*
 * Shows the news screen: a channel list on one side and a paged list on the other that holds
 * either today's news or the custom-channel editor. NewsPresenter is built with this page and
 * drives it by calling the update and notify methods, which create a new adapter for each update.
 * Taps, back, lifecycle events, data, commands and location changes are passed on to the
 * presenter. The constructor creates the image cache before calling the presenter's onStart, so a
 * news update triggered there already has the cache it needs. Module-time statistics start on each
 * viewWillAppear and end in onDestroy.
 */
package com.ellaza.meldeza.launcher.news.views;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.widget.MListView;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.news.models.bean.ChannelBean;
import com.ellaza.meldeza.launcher.news.models.bean.NewsBean;
import com.ellaza.meldeza.launcher.news.presensters.NewsPresenter;
import com.ellaza.meldeza.launcher.news.views.adapters.ChannelListAdapter;
import com.ellaza.meldeza.launcher.news.views.adapters.CustomChannelAdapter;
import com.ellaza.meldeza.launcher.news.views.adapters.NewsListAdapter;
import com.ellaza.meldeza.launcher.news.views.interfaces.INewsView;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.views.widget.AOADialog;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.ellaza.meldeza.launcher.views.widget.ImageCache;

import java.util.List;

public class NewsPage extends BasePage implements INewsView, View.OnClickListener{
	private TextView tvEmpyt;
	private ListView lvChannels;
	private TextView tvBack;
	/**
	 * Holds whichever adapter was set last: NewsListAdapter for articles or CustomChannelAdapter
	 * for channel editing.
	 */
	private MListView lvNews;
	private RelativeLayout rlytPageLayout;
	private ScaleImageView btnPagePrevious;
	private ScaleImageView btnPageNext;
	private TextView tvPageIndex;
	/**
	 * Null until the first updateTodayNews; the notify method and callers of getNewsListAdapter
	 * have to allow for that.
	 */
	private NewsListAdapter mNewsListAdapter;
	private ChannelListAdapter mChannelListAdapter;
	private CustomChannelAdapter mCustomChannelAdapter;
	private ActivityInterface mAif;
	private View mView;
	private Context mContext;
	
	private NewsPresenter newsPresenter;
	
	private AOADialog progressDialog;
	/**
	 * Shared by every NewsListAdapter this page creates, so loaded images outlive a page change.
	 */
	private ImageCache mImageCache;

	public NewsPage(Context context, View view, ActivityInterface activityInterface) {
		super(context, view, activityInterface);
		newsPresenter = new NewsPresenter(context, activityInterface, this);
		this.mContext = context;
		this.mView = view;
		this.mAif = activityInterface;
		initView();
		// Must come before onStart, since an update the presenter pushes from there passes this
		// cache to NewsListAdapter.
		mImageCache = new ImageCache(NewsPage.this.mContext);
		newsPresenter.onStart();
	}

	@Override
	public void showProgressDialog(MyHttpHandler handler, int str_id) {
		
		// Built once and reused on later calls.
		if (progressDialog == null) {
			progressDialog = new AOADialog(mContext);
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.layout_news_progress, null);
			ScaleTextView textView = (ScaleTextView) view.findViewById(R.id.tv_progress_content);
			textView.setText(str_id);
			progressDialog.setContentView(view);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.setCancelable(true);
			progressDialog.setBackgroundColor(Color.TRANSPARENT);

	        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	        layoutParams.gravity = Gravity.CENTER;
	        progressDialog.setLayoutParams(layoutParams);
		}
		progressDialog.show();
	}

	@Override
	public void hideProgressDialog() {
		// Any exception from dismiss is printed and swallowed, so hiding never throws to the
		// presenter.
		try {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showPageLayout() {
		rlytPageLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void updateTodayNews(List<NewsBean> newsBeans, int curPageIndex) {
		
		// A new adapter for every page of news, carrying the current page index.
		mNewsListAdapter = new NewsListAdapter(mContext, newsBeans, mImageCache, curPageIndex);
		lvNews.setAdapter(mNewsListAdapter);
		
	}
	
	@Override
	public void notifyNewsListAdapter() {
		if (mNewsListAdapter != null) {
			mNewsListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public NewsListAdapter getNewsListAdapter() {
		return mNewsListAdapter;
	}

	@Override
	public void updateCustomChannel(List<ChannelBean> channels) {
		mCustomChannelAdapter = new CustomChannelAdapter(mContext, channels, newsPresenter.getIOnChannelCheckedListener());
		// Replaces the news adapter on the same list; checkbox changes go to the presenter's
		// listener.
		lvNews.setAdapter(mCustomChannelAdapter);
	}
	
	@Override
	public void notifyCustomChannelAdapter() {
		if (mCustomChannelAdapter != null) {
			mCustomChannelAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateNextBtn(boolean state) {
		btnPageNext.setEnabled(state);
	}

	@Override
	public void updatePreviousBtn(boolean state) {
		btnPagePrevious.setEnabled(state);
	}

	@Override
	public void updatePageIndex(int pageIndex, int pageCount) {
		// The resource format receives pageIndex and then pageCount as its two arguments.
		tvPageIndex.setText(String.format(getString(R.string.news_page_show), pageIndex, pageCount));
	}

	@Override
	public void isShowEmptyText(boolean state) {
		showAlert(mContext.getResources().getString(R.string.empty_local_news));
	}

	@Override
	public void updateChannelList(List<ChannelBean> channels, int selectItem) {
		mChannelListAdapter = new ChannelListAdapter(mContext, channels, newsPresenter.getChannelClickListener());
		// -1 means no explicit selection, so the adapter keeps its own default.
		if (selectItem != -1) {
			mChannelListAdapter.setSelectItem(selectItem);
		}
		lvChannels.setAdapter(mChannelListAdapter);
	}
	
	@Override
	public void channelSelect(int position) {
		// Has no effect before the first updateChannelList, when no adapter exists yet.
		if (mChannelListAdapter != null) {
			mChannelListAdapter.setSelectItem(position);
			mChannelListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void notifyChannelListAdapter() {
		if (mChannelListAdapter != null) {
			mChannelListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void showAlert(String tips) {
		mAif.showAlert(tips);
	}

	@Override
	public void viewWillAppear(int curPos) {
		super.viewWillAppear(curPos);
		// Each appearance records a start timestamp with true; the only matching end record with
		// false is sent from onDestroy.
		StatisticsManager.getInstance().onEvent_ModuleTime(mContext,
				"ModuleTime_News", true,
				System.currentTimeMillis());
		StatisticsManager.getInstance().onEvent_ModuleOpen(mContext,
				"News");
		newsPresenter.viewWillAppear(curPos);
	}

	@Override
	public void viewWillDisappear(int curPos) {
		super.viewWillDisappear(curPos);
		newsPresenter.viewWillDisappear(curPos);
	}
	
	@Override
	public void viewDidAppear(int curPos) {
		// After the base call the context is cast to MainActivity, which throws ClassCastException
		// for any other context; the activity is sent this page's position, 7, and tab 1 is
		// selected before the presenter runs.
		super.viewDidAppear(curPos);
		((MainActivity) mContext).sendMuChannelByViewPos(getMyViewPosition());
		((MainActivity) mContext).selectTab(1);
		newsPresenter.viewDidAppear(curPos);
	}
	
	
	@Override
	public void setMainHome(String access) {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never reaches the base class; onBack asks the activity for the previous page,
			// passing 1 and three nulls.
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onBack() {
		mAif.showPrevious(1, null, null, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		newsPresenter.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the module-time span opened in viewWillAppear before the presenter is torn down.
		StatisticsManager.getInstance().onEvent_ModuleTime(mContext,
				"ModuleTime_News", false,
				System.currentTimeMillis());
		newsPresenter.onDestroy();
	}

	@Override
	public void onClick(View v) {
		newsPresenter.onClick(v);
	}

	private void initView() {
		tvEmpyt = (TextView) mView.findViewById(R.id.tv_empty_local_news);
        mView.findViewById(R.id.lnlyt_back).setOnClickListener(this);
        tvBack = (TextView) mView.findViewById(R.id.tv_news_main_home);
		lvChannels = (ListView) mView.findViewById(R.id.lv_left_navigation);
		lvNews = (MListView) mView.findViewById(R.id.lv_news_list);
		// 拦截列表的所有触摸事件
		lvNews.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				// The list pages by its buttons: moves are swallowed, taps still open an article.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
		rlytPageLayout = (RelativeLayout) mView.findViewById(R.id.rlyt_page_layout);
		btnPagePrevious = (ScaleImageView) mView.findViewById(R.id.btn_page_previous);
		btnPageNext = (ScaleImageView) mView.findViewById(R.id.btn_page_next);
		tvPageIndex = (TextView) mView.findViewById(R.id.tv_page_index);
		
		tvBack.setOnClickListener(this);
		btnPagePrevious.setOnClickListener(this);
		btnPageNext.setOnClickListener(this);
		
		// Same blocking checks and order as the content page's clicks, here with short toasts; the
		// first state that is set cancels the tap.
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(Configs.isRVCState){
					AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_rvc_str), AOAToast.LENGTH_SHORT).show();
					return;
				}
				if(Configs.isSwitchDoorState){
					AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_open_door_str), AOAToast.LENGTH_SHORT).show();
					return;
				}
				if(Configs.isTelphoneState){
					AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_telphone_str), AOAToast.LENGTH_SHORT).show();
					return;
				}
				if(Configs.isStandbyState){
					AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_standby_str), AOAToast.LENGTH_SHORT).show();
					return;
				}
				
				newsPresenter.onMainRightListItemClick(parent, view, position, id);
				// Once the presenter has handled the tap, the background PCM flag is cleared.
				if(Configs.isBackgroundVRPlayingPCM){
					Configs.isBackgroundVRPlayingPCM = false;
				}
			}
		});
		
	}

	@Override
	public void setFilterObj(int curPos, FilterObj obj) {
		super.setFilterObj(curPos, obj);
		// Unlike the content page, the filter reaches the presenter even when it is null.
		newsPresenter.setFilterObj(curPos, obj);
	}

	@Override
	public void onReceiveData(int curPos, int type, Object object) {
		super.onReceiveData(curPos, type, object);
		// All data goes to the presenter whatever its position; there is no check against 7 here.
		newsPresenter.onReceiveData(curPos, type, object);
	}

	@Override
	public void onCommandReceive(CommandInfo commandInfo) {
		super.onCommandReceive(commandInfo);
		newsPresenter.onCommandReceive(commandInfo);
	}

	@Override
	public void onLocationChanged(Location loc) {
		// Location updates skip the base class and go only to the presenter.
		newsPresenter.onLocationChanged(loc);
	}

	@Override
	public int getMyViewPosition() {
		// Also sent to MainActivity from viewDidAppear to select this page's channel.
		return 7;
	}
}
