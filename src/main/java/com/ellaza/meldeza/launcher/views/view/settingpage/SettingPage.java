/*
 * Builds a settings screen with a left-hand list of categories and a pager of content views that
 * cannot be swiped; left row i and page i refer to the same category. Clicking a row records a
 * statistics event under the category's name, moves the pager without animation and moves the
 * highlight. The pager's page-change listener then destroys the previously shown view and loads
 * the new one's data. Outside requests through setFilterObj and onReceiveData pick a category by
 * simulating a row click. onResume and onPause are passed on to the view at currentPosition.
 */
package com.ellaza.meldeza.launcher.views.view.settingpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.models.bean.LeftListBean;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;
import com.ellaza.meldeza.launcher.views.widget.LazyViewPager;
import com.ellaza.meldeza.launcher.views.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class SettingPage extends BasePage implements View.OnClickListener {
	private int currentPosition = 0;
	private Context mContext;
	private ArrayList<BasePageView> pagerList = new ArrayList<BasePageView>();
	private ContentAdapter mAdapter;
	private LeftListAdapter leftlistAdapter;
	private View mRootView;
	private ActivityInterface mAif;

	private ListView main_leftlist;
	private NoScrollViewPager vp_main_content;
	private MainActivity mBaseActivity;
	/**
	 * These are static yet reassigned from string resources in initView each time a page is built,
	 * so all instances read the most recently loaded labels.
	 */
	private static String SHOW_SETTING = "";
	private static String VOICE_SETTING = "";
	private static String NAVI_SETTING = "";
	private boolean isCarHasNew = false;
	private static final int TYPE_SHOW_SETTING = 0;
	/**
	 * Used both as indices into pagerList and as left-row positions, so the order in
	 * getSettingLeftItemList must match the order in initContentData.
	 */
	public static final int TYPE_VOICE_SETTING = 0;
	public static final int TYPE_NAVI_SETTING = 1;

	private static final String SETTING_DISPLAY = "Setting_DisplaySetting";// 设置账号
																			// “显示设置”
	private static final String SETTING_VOICE = "Setting_VoiceSettings";// 设置账号
																		// “语音设置”
	private static final String SETTING_NAVI = "Setting_NavigationSettings";// 设置账号
																			// “导航设置”
	private static final String SETTING_MSG = "Setting_MessageSettings";// 设置账号
																		// “消息设置”

	public SettingPage(Context context, View rootView, ActivityInterface aif) {
		super(context, rootView, aif);
		mContext = context;
		mAif = aif;
		mBaseActivity = (MainActivity) aif;
		mRootView = rootView;

		// initView must run first: it loads the labels the left list shows and finds the list and
		// pager views that the next two steps use.
		initView(rootView);
		initLeftListData();
		initContentData();
	}

	/**
	 * 获取当前设置界面的导航设置界面 , 如果当前位置是设置界面的导航设置界面或者消息设置界面 , 就返回对应的界面 , 否则返回 null<br>
	 * 
	 * @Title: getSettingPageNaviView
	 * @return BasePageView
	 */
	public BasePageView getSettingPageNaviView() {
		String clickName = getClickName(currentPosition);
		// Callers cast the result to SettingPageMessageView, which this two-tab page does not
		// hold, so the navigation view is not handed out.
		if ((clickName.equals(SETTING_NAVI) || clickName.equals(SETTING_MSG))
				&& pagerList.get(currentPosition) instanceof SettingPageMessageView) {
			return pagerList.get(currentPosition);
		} else {
			return null;
		}
	}

	private void initView(View rootView) {
		SHOW_SETTING = mContext.getResources().getString(R.string.setting_display);
		VOICE_SETTING = mContext.getResources().getString(R.string.setting_voice);
		NAVI_SETTING = mContext.getResources().getString(R.string.setting_navi);

		main_leftlist = (ListView) rootView.findViewById(R.id.main_leftlist);
		vp_main_content = (NoScrollViewPager) rootView.findViewById(R.id.vp_main_content);

		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		updateViewBg();

	}

	private void initLeftListData() {
		StatisticsManager.getInstance().onEvent_View_OnClick(mContext, SETTING_DISPLAY);// 设置账号

		ArrayList<LeftListBean> settingLeftItemList = getSettingLeftItemList();
		leftlistAdapter = new LeftListAdapter(settingLeftItemList);
		main_leftlist.setAdapter(leftlistAdapter);
		main_leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Re-clicking the highlighted row does nothing, so no duplicate statistics event
				// or page reload occurs.
				if (leftlistAdapter.getSelectItem() == position) {
					return;
				}
				currentPosition = position;
				String clickName = getClickName(currentPosition);
				StatisticsManager.getInstance().onEvent_View_OnClick(mContext, clickName);
				// Jumps straight to the page with no scroll animation and relies on the
				// page-change listener set in initContentData to load its data.
				vp_main_content.setCurrentItem(position, false);
				leftlistAdapter.setSelectItem(position);
				leftlistAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initContentData() {
		if (pagerList == null) {
			pagerList = new ArrayList<BasePageView>();
		}
		// add(index, ...) needs each index to be at most the current size, so the pages are added
		// in ascending index order, 0 then 1.
		pagerList.add(TYPE_VOICE_SETTING, new SettingPageVoiceView(mContext, mAif, mBaseActivity));
		pagerList.add(TYPE_NAVI_SETTING, new SettingPageNaviView(mContext, mAif, mBaseActivity));

		mAdapter = new ContentAdapter();
		vp_main_content.setAdapter(mAdapter);
		vp_main_content.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// lastPosition holds the page shown before this change, and its view is destroyed
				// only when the selection really moves.
				if (lastPosition != position) {
					pagerList.get(lastPosition).destroy();
				}
				lastPosition = position;
				pagerList.get(position).loadingPageData();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// lastPosition is declared below but its initializer runs with the other field
		// initializers before the constructor, so it is already 0 here. The pager is already on
		// that item and reports no selection, so the first page loads its data here.
		vp_main_content.setCurrentItem(lastPosition, false);
		pagerList.get(lastPosition).loadingPageData();
	}

	private int lastPosition = TYPE_SHOW_SETTING;
	@Override
	public void setFilterObj(int type,FilterObj mFilterObj) {
		super.setFilterObj(type,mFilterObj);
		if (mFilterObj != null && mFilterObj.getTag()!=null) {
			Object obj = mFilterObj.getTag();
			int mParam = mFilterObj.getType();
			// A true Boolean tag selects left row 3 by simulating a click, which runs the same
			// listener as a user tap; this happens only when pagerList holds more than three
			// pages.
			if (Boolean.class.isInstance(obj)) {
				if((Boolean)obj && pagerList.size() > 3) {
					main_leftlist.performItemClick(leftlistAdapter.getView(3, null, null), 3, main_leftlist.getItemIdAtPosition(3));
				}
			} else if (Integer.class.isInstance(obj)) {
				// For any filter type other than 1, an Integer tag names the row to select. That
				// row is clicked and scrolled into view when pagerList has more than that many
				// entries, so tag 1 with two pages selects the navigation row.
				if(mParam == 1) {
					((Integer)obj).intValue();
				} else if (Integer.class.isInstance(obj)){
					int i = ((Integer)obj).intValue();
					if(pagerList.size() > i) {
						main_leftlist.performItemClick(leftlistAdapter.getView(i, null, null), i, main_leftlist.getItemIdAtPosition(i));
						main_leftlist.setSelection(i);
					}
				}
			}
		}
		
		// A filter flag of 3 selects left row 2 the same way, after the tag handling above.
		if (mFilterObj != null && mFilterObj.getFlag() == 3 && pagerList.size() > 2) {
			main_leftlist.performItemClick(leftlistAdapter.getView(2, null, null), 2, main_leftlist.getItemIdAtPosition(2));
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the view at currentPosition is resumed; row clicks, including simulated ones, keep
		// that position up to date.
		if (pagerList != null && pagerList.size() > 0) {
			pagerList.get(currentPosition).onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pagerList != null && pagerList.size() > 0) {
			pagerList.get(currentPosition).onPause();
		}
	}

	@Override
	public void viewDidAppear(int flag) {
		// After the base handling, reports this page's view position, the same 10014 that
		// getMyViewPosition returns, and logs the display-settings statistics event on each
		// appearance.
		super.viewDidAppear(flag);
		((MainActivity) mAif).sendMuChannelByViewPos(10014); 
		StatisticsManager.getInstance().onEvent_View_OnClick(mContext, SETTING_DISPLAY);// 设置账号
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and leads to the previous page, as the on-screen back icon does;
		// other keys go to the base page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void goBack() {
		mAif.showPrevious(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			mAif.showPrevious(null);
			break;
		}
	}

	@Override
	public void onReceiveData(int type, int cmd, Object obj) {
		super.onReceiveData(type, cmd, obj);
		if (cmd == 302) {
			// Command 302 carries a Boolean that is unboxed directly, so a payload of any other
			// type, or null, throws.
			SettingPageVoiceView voiceUi = (SettingPageVoiceView) pagerList.get(TYPE_VOICE_SETTING);
			if (null != voiceUi) {
				voiceUi.soundRecordAvailable((Boolean) obj);
				voiceUi.updateButton();
			}
		} else if (cmd == 303) {
			// Command 303 moves the pager and the highlight directly rather than through a row
			// click, so no statistics event is sent and currentPosition stays as it was.
			vp_main_content.setCurrentItem(2, false);
			leftlistAdapter.setSelectItem(2);
			leftlistAdapter.notifyDataSetChanged();
		} else if (cmd == 304){
			// Command 304 carries an Integer row index and selects that row as an Integer filter
			// tag does.
			int intObj = ((Integer)obj).intValue();
			if(pagerList.size() > intObj) {
				main_leftlist.performItemClick(leftlistAdapter.getView(intObj, null, null), intObj, main_leftlist.getItemIdAtPosition(intObj));
				main_leftlist.setSelection(intObj);
			} 
		}
	}

    private class ContentAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pagerList.size();
		}
 
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page's own base view is both added to the container and returned as the page
			// key, which is why isViewFromObject compares by identity.
			View mView = pagerList.get(position).getBaseView();
			container.addView(mView);
			return mView;
		}
 
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
 
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
    }

    private class LeftListAdapter extends ScaleAdapter {

	private List<LeftListBean> list = null;
	/**
	 * Starts at 0 so the first row is highlighted, matching the pager's first page.
	 */
	private int selectitem = 0;
	private boolean hasNewVersion = false;
	private LayoutInflater linflater;

	public LeftListAdapter(List<LeftListBean> list) {
	    this.list = list;
	    linflater = LayoutInflater.from(mContext);
	}

	public void setHasNewVersion(boolean hasNewVersion) {
	    this.hasNewVersion = hasNewVersion;
	    this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	    if (list != null) {
		return list.size();
	    } else
		return 0;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public Object getItem(int position) {
	    // Returns a freshly built row view rather than the bean at that position.
	    return getView(position, null, main_leftlist);
	}

	public void setSelectItem(int selectitem) {
	    this.selectitem = selectitem;
	}

	public int getSelectItem() {
	    return selectitem;
	}

	@Override
	public View getScaleView(int position, View convertView, ViewGroup parent) {
	    if(list==null){
		return null;
	    }
	    ChannelIDItemHolder holder = null;

	    // A recycled row is reused only when its tag is this adapter's holder; otherwise a new row
	    // is inflated and its text view is looked up once.
	    if (null != convertView && convertView.getTag() instanceof ChannelIDItemHolder) {
		holder = (ChannelIDItemHolder) convertView.getTag();
	    } else {
		convertView = linflater.inflate(R.layout.listview_item_onetext, null);
		holder = new ChannelIDItemHolder();

		holder.listitem_onetext_content = (TextView) convertView.findViewById(R.id.listitem_onetext_content);
		convertView.setTag(holder);
	    }

	    LeftListBean bean = list.get(position);
	    holder.listitem_onetext_content.setText(bean.getName());
	    // The selected row gets the highlight drawable and every other row a transparent
	    // background, which is why callers follow setSelectItem with notifyDataSetChanged.
	    holder.listitem_onetext_content.setBackground(
		mContext.getResources().getDrawable(position == selectitem ? R.drawable.left_menu_select : R.color.transparent));

	    return convertView;
	}

	class ChannelIDItemHolder {
	    TextView listitem_onetext_content;
	}
    }

	private ArrayList<LeftListBean> getSettingLeftItemList() {
		ArrayList<LeftListBean> arrayList = new ArrayList<LeftListBean>();

		arrayList.add(new LeftListBean(TYPE_VOICE_SETTING, VOICE_SETTING));
		arrayList.add(new LeftListBean(TYPE_NAVI_SETTING, NAVI_SETTING));
		
		return arrayList;
	}

	/**
	 * Maps a category position to its statistics event name; any other position gives an empty
	 * string, which matches none of the names getSettingPageNaviView checks.
	 */
	private String getClickName(int position) {
		switch (position) {
		case TYPE_VOICE_SETTING:
			return SETTING_VOICE;
		case TYPE_NAVI_SETTING:
			return SETTING_NAVI;
		default:
			return "";
		}
	}

    private void updateViewBg() {
    }

    @Override
    public int getMyViewPosition() {
	return 10014;
    }

}
