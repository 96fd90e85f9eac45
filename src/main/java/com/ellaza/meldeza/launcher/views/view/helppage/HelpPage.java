/*
 * Runs a help screen with three sections (help, contact us, about): a left ListView of section
 * titles drives a NoScrollViewPager whose pages sit in pagerList in the same order, so a list
 * position is also a pager index. A tap on the list records a statistics event, switches the pager
 * without animation and moves the highlight. The pager's page-change listener then destroys the
 * page being left and loads the new one. Outside callers steer the screen through setFilterObj and
 * onReceiveData, which fake list taps. The back key and back button let the disclaimer or the help
 * view close first and only then leave through showPrevious.
 */
package com.ellaza.meldeza.launcher.views.view.helppage;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;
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
import com.ellaza.meldeza.launcher.presenters.manager.UpdateProcessManager;
import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;
import com.ellaza.meldeza.launcher.views.widget.LazyViewPager;
import com.ellaza.meldeza.launcher.views.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class HelpPage extends BasePage implements View.OnClickListener {
    /****
     * 帮助
     *****/
    private static String HELP = "";
    /****
     * 联系我们
     *******/
    private static String CONTACT_US = "";
    /****
     * 关于我们
     *******/
    private static String ABOUT = "";
    /**
     * These values are both the bean types of the list rows and the pagerList indices used with
     * List.add(index, …). They must stay 0, 1, 2 in that order, because adding at an index past
     * the current size throws.
     */
    private static final int TYPE_HELP = 0;
    private static final int TYPE_CONTACT_US = 1;
    private static final int TYPE_ABOUT = 2;

    private View mRootView;
    private ActivityInterface mAif;
    private MainActivity mBaseActivity;
    private Context mContext;
    private ListView main_leftlist;
    private NoScrollViewPager vp_main_content;
    /**
     * The list position last chosen by a tap. onResume and onPause forward the lifecycle to the
     * page at this index. It starts at 0, the help page.
     */
    private int currentPosition = 0;
    private ArrayList<BasePageView> pagerList = new ArrayList<>();
    private ContentAdapter mAdapter;
    private LeftListAdapter leftlistAdapter;
    private SettingPageContactView contactView;
    private SettingHelpView mHelpView;
    /**
     * The pager index last selected, kept by the page-change listener so it knows which page to
     * destroy when the selection moves.
     */
    private int lastPosition = 0;

    public HelpPage(Context context, View rootView, ActivityInterface aif) {
        super(context, rootView, aif);
        this.mContext = context;
        this.mAif = aif;
        this.mBaseActivity = (MainActivity) mAif;
        this.mRootView = rootView;
        initView(rootView);
        initLeftListData();
        initContentData();
        // Sends message code 5 to the update process, with the client messenger as replyTo so the
        // answer comes back to this process. A RemoteException is only logged, and the page still
        // opens.
        Message msg = Message.obtain();
        msg.what = 5;
        msg.replyTo = UpdateProcessManager.getInstance(mBaseActivity).mClientMessenger;
        try {
            UpdateProcessManager.getInstance(mBaseActivity).mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the title strings into the static fields, finds the list and the pager, and wires
     * the back button to onClick.
     */
    private void initView(View view) {
        HELP = mContext.getResources().getString(R.string.setting_help_help);
        CONTACT_US = mContext.getResources().getString(R.string.setting_help_contact);
        ABOUT = mContext.getResources().getString(R.string.setting_help_about);

        main_leftlist = (ListView) view.findViewById(R.id.main_leftlist);
        vp_main_content = (NoScrollViewPager) view.findViewById(R.id.vp_main_content);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void initLeftListData() {
        // Records the help event at once because the help row, position 0, is selected from the
        // start (selectitem is 0).
        StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Help_Help");
        ArrayList<LeftListBean> leftlistlist = getSettingLeftItemList();
        leftlistAdapter = new LeftListAdapter(leftlistlist);
        main_leftlist.setAdapter(leftlistAdapter);
        main_leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row already highlighted is ignored, so it sends no duplicate
                // statistics event and does not switch the pager again.
                if (leftlistAdapter.getSelectItem() == position) {
                    return;
                }
                currentPosition = position;
                String statiscsContent = getClickName(currentPosition);
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, statiscsContent);
                // The false flag switches without smooth scrolling. The pager's page-change
                // listener then destroys the old page and loads the new one.
                vp_main_content.setCurrentItem(position, false);
                leftlistAdapter.setSelectItem(position);
                // setSelectItem does not redraw anything by itself, so this refresh is what moves
                // the highlight to the new row.
                leftlistAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initContentData() {
        if (pagerList == null) {
            pagerList = new ArrayList<BasePageView>();
        }
        contactView = new SettingPageContactView(mContext, mAif, mBaseActivity);
        mHelpView = new SettingHelpView(mContext, mBaseActivity);

        // Pages are inserted at the TYPE indices so that pagerList order matches the left-list
        // order built in getSettingLeftItemList.
        pagerList.add(TYPE_HELP, mHelpView);
        pagerList.add(TYPE_CONTACT_US, contactView);
        pagerList.add(TYPE_ABOUT, new SettingPageAboutView(mContext));

        mAdapter = new ContentAdapter();
        vp_main_content.setAdapter(mAdapter);
        vp_main_content.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: going from help (0) to about (2) calls destroy() on the help page, sets
                // lastPosition to 2, then calls loadingPageData() on the about page. Selecting the
                // same index again skips destroy but reloads.
                if (lastPosition != position) {
                    pagerList.get(lastPosition).destroy();
                }
                lastPosition = position;
                pagerList.get(position).loadingPageData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Puts the pager on the first page without animation, to match the help row highlighted by
        // default.
        vp_main_content.setCurrentItem(lastPosition, false);
    }

    @Override
    public void setFilterObj(int from, FilterObj fo) {
        super.setFilterObj(from, fo);
        if (fo != null && fo.getTag() != null) {
            Object tagObj = fo.getTag();
            int flag = fo.getType();
            if (Boolean.class.isInstance(tagObj)) {
                boolean isOpenNavi = (Boolean) tagObj;
                // Acts only when more than three pages exist, because it taps row 3.
                if (isOpenNavi && pagerList.size() > 3) {
                    // performItemClick goes through the same OnItemClickListener as a real tap, so
                    // the statistics, the pager switch and the highlight all follow from it.
                    main_leftlist.performItemClick(leftlistAdapter.getView(3, null, null), 3, main_leftlist.getItemIdAtPosition(3));
                }
            } else if (Integer.class.isInstance(tagObj) && flag == 1) {
                openHelpPage((Integer) tagObj);
            } else if (Integer.class.isInstance(tagObj)) {
                int index = (Integer) tagObj;
                if (pagerList.size() > index) {
                    main_leftlist.performItemClick(leftlistAdapter.getView(index, null, null), index, main_leftlist.getItemIdAtPosition(index));
                    main_leftlist.setSelection(index);
                }
            }
        }
        // Checked separately from the tag, after it, so flag 3 ends on the about row (2) even if
        // the tag chose another row.
        if (fo != null && fo.getFlag() == 3) {
            main_leftlist.performItemClick(leftlistAdapter.getView(2, null, null), 2, main_leftlist.getItemIdAtPosition(2));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page at currentPosition gets the lifecycle call. currentPosition changes only
        // on a list tap, including a simulated one.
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
        super.viewDidAppear(flag);
        ((MainActivity) mAif).sendMuChannelByViewPos(10023);
        StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Setting_DisplaySetting");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the disclaimer if it is shown. Otherwise the help view steps back from
        // a topic to its menu, and only if it did not do so does the page leave. Back is always
        // consumed; other keys go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // isShown is true only when the disclaimer layout and all its ancestors are visible, so
        // back clears it only while the user can see it.
        if (isShowPrivacy()) {
            contactView.getLay_disclaimerClause().removeAllViews();
            contactView.getLay_disclaimerClause().setVisibility(View.GONE);
        } else {
            if (!mHelpView.goBack()){
                mAif.showPrevious(null);
            }
        }
        return true;
    }

    @Override
    public void goBack() {
        mAif.showPrevious(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (!mHelpView.goBack()) {
                    mAif.showPrevious(null);
                }
                break;
        }
    }

    private boolean isShowPrivacy() {
        return contactView.getLay_disclaimerClause().isShown();
    }

    @Override
    public void onReceiveData(int from, int resultCode, Object result) {
        super.onReceiveData(from, resultCode, result);
        // result must be an Integer for codes 304 and 501, or the cast throws. Code 304 selects
        // that row the way setFilterObj does. Code 502 with 1 shows the red dot on the about row.
        if(resultCode == 304){
            int index = (Integer) result;
            if (pagerList.size() > index) {
                main_leftlist.performItemClick(leftlistAdapter.getView(index, null, null), index, main_leftlist.getItemIdAtPosition(index));
                main_leftlist.setSelection(index);
            }
        }else if (resultCode == 501) {
            openHelpPage((Integer) result);
        }else if(resultCode == 502){
            int tmp = (int) result;
            if(tmp == 1){
                leftlistAdapter.setHasNewVersion(true);
            }
        }
    }

    /**
     * Fakes a tap on the help row, position 0.
     */
    private void openHelpPage(int flag) {
        main_leftlist.performItemClick(leftlistAdapter.getView(0, null, null), 0, main_leftlist.getItemIdAtPosition(0));
        main_leftlist.setSelection(130);
    }

    /**
     * 获取左侧数据
     *
     * @return arraylist<LeftListBean></>
     */
    private ArrayList<LeftListBean> getSettingLeftItemList() {
        // Rows are added in TYPE order, so each position matches the pager index of its page.
        ArrayList<LeftListBean> lstlbs = new ArrayList<LeftListBean>();
        lstlbs.add(new LeftListBean(TYPE_HELP, HELP));
        lstlbs.add(new LeftListBean(TYPE_CONTACT_US, CONTACT_US));
        lstlbs.add(new LeftListBean(TYPE_ABOUT, ABOUT));
        return lstlbs;
    }

    /**
     * <p>
     * 左侧ListView适配器
     */
    private class LeftListAdapter extends ScaleAdapter {
        /**
         * selectitem marks the highlighted row, starting at 0. hasNewVersion turns on the red dot,
         * which getScaleView shows only on row 2.
         */
        private List<LeftListBean> list = null;
        private int selectitem = 0;
        private boolean hasNewVersion = false;
        private LayoutInflater linflater = LayoutInflater.from(mContext);

        public LeftListAdapter(List<LeftListBean> list) {
            super();
            this.list = list;
        }
        /**
         * Redraws at once so the dot appears without waiting for another refresh.
         */
        public void setHasNewVersion(boolean tag){
            hasNewVersion = tag;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns a freshly built row view, not the LeftListBean.
            return getView(position, null, main_leftlist);
        }

        /**
         * 设置当前选中项
         *
         * @param position position
         */
        public void setSelectItem(int position) {
            // Does not refresh the list; the caller must call notifyDataSetChanged afterwards, as
            // onItemClick does.
            selectitem = position;
        }

        /**
         * 获取当前选中项
         *
         * @return int
         */
        public int getSelectItem() {
            return selectitem;
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so getItemIdAtPosition(i) used with performItemClick
            // gives back i.
            return position;
        }

        /**
         * Builds the row for a position. A convertView is reused only if its tag is a
         * ChannelIDItemHolder; otherwise a new row is inflated. The calls with a null convertView
         * always inflate a new row.
         */
        @Override
        public View getScaleView(int position, View convertView, ViewGroup parent) {
            if (list == null) {
                return null;
            }

            ChannelIDItemHolder cidh = null;
            if ((convertView != null) && (convertView.getTag() instanceof ChannelIDItemHolder)) {
                cidh = (ChannelIDItemHolder) convertView.getTag();
            } else {
                convertView = linflater.inflate(R.layout.listview_item_onetext, null);
                cidh = new ChannelIDItemHolder();
                cidh.listitem_onetext_content = (TextView) convertView.findViewById(R.id.listitem_onetext_content);
                cidh.listitem_context_red_dot = (TextView) convertView.findViewById(R.id.help_about_new);
                convertView.setTag(cidh);
            }
            LeftListBean lib = list.get(position);
            cidh.listitem_onetext_content.setText(lib.getName());
            // The selected row gets the menu-select drawable and the others a transparent one, so
            // every rebind resets the highlight from selectitem.
            cidh.listitem_onetext_content.setBackground(position == selectitem ? mContext.getResources().getDrawable(R.drawable.left_menu_select) : mContext.getResources().getDrawable(R.color.transparent));
            if(hasNewVersion && position == 2){
                cidh.listitem_context_red_dot.setVisibility(View.VISIBLE);
            }else {
                cidh.listitem_context_red_dot.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ChannelIDItemHolder {
            TextView listitem_onetext_content;
            TextView listitem_context_red_dot;
        }
    }

    /**
     * Maps positions 0 to 2 to statistics event names; any other position gives an empty string.
     */
    private String getClickName(int positon) {
        String msg = "";
        switch (positon) {
            case 0:
                //帮助
                msg = "Help_Help";
                break;
            case 1:
                //联系我们
                msg = "Help_ContactUs";
                break;
            case 2:
                //关于我们
                msg = "Help_AboutUs";
                break;

        }
        return msg;
    }

    /**
     * Serves the views of the pagerList pages. Each page's own view is the key object, which is
     * why isViewFromObject compares by identity.
     */
    private class ContentAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pagerList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View baseView = pagerList.get(position).getBaseView();
            container.addView(baseView);
            return baseView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Gives the same view position that viewDidAppear sends to the activity.
     */
    @Override
    public int getMyViewPosition() {
        return 10023;
    }
}
