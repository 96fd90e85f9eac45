/*
 * Builds a page for a numeric page id by inflating its layout and pairing the view with a BasePage
 * subclass inside a PageObject. Every id except 20001 produces a new view and page on each call.
 * The 20001 map page is created once, attached directly to the activity's main container with a
 * bottom margin equal to the bottom bar's measured height, and returned again on later calls. An
 * id with no case throws IllegalArgumentException. The Context must be a MainActivity, because the
 * map case casts it to look up views.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.PageObject;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.news.views.NewsContentPage;
import com.ellaza.meldeza.launcher.news.views.NewsPage;
import com.ellaza.meldeza.launcher.views.view.MainPage;
import com.ellaza.meldeza.launcher.views.view.helppage.HelpPage;
import com.ellaza.meldeza.launcher.views.view.messagepage.MessagePage;
import com.ellaza.meldeza.launcher.views.view.navipage.ManNaviPage;
import com.ellaza.meldeza.launcher.views.view.navipage.MapPage;
import com.ellaza.meldeza.launcher.views.view.navipage.MyTripPage;
import com.ellaza.meldeza.launcher.views.view.navipage.SearchPage;
import com.ellaza.meldeza.launcher.views.view.navipage.download.DownLoadPage;
import com.ellaza.meldeza.launcher.views.view.phonepage.PhonePage;
import com.ellaza.meldeza.launcher.views.view.qplaypage.LocalMusicPage;
import com.ellaza.meldeza.launcher.views.view.qplaypage.QPlayPage;
import com.ellaza.meldeza.launcher.views.view.qplaypage.XiMaPage;
import com.ellaza.meldeza.launcher.views.view.qplaysearch.views.QPlaySearchPage;
import com.ellaza.meldeza.launcher.views.view.settingpage.SettingPage;
import com.ellaza.meldeza.launcher.views.view.userpage.UserPage;
import com.ellaza.meldeza.launcher.weather.views.VoiceHelpPage;
import com.ellaza.meldeza.launcher.weather.views.WeatherPage;

/**
 * 首页页面管理器，统一创建页面。
 */
public class PageManager {
    /**
     * Passed unchanged to every page constructor so each page can reach the activity's interface.
     */
    private ActivityInterface mActivityInterface;
    private LayoutInflater mInflater;
    /**
     * mapPage and mapView are cached together on the first 20001 request and reused afterwards;
     * nothing in this class clears them.
     */
    private MapPage mapPage;
    private View mapView;
    private Context mContext;

    public PageManager(MainActivity context, ActivityInterface activityInterface) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mActivityInterface = activityInterface;
    }

    /**
     * Ids are not contiguous. For example, 1, 4, 100, 10014 and 20001 have cases, while 5 or 6
     * match none and end in the exception. Views are inflated with a null parent, so the XML
     * root's layout params apply only once a caller attaches them with its own params.
     */
    public PageObject createPage(int pageId) {
        BasePage page = null;
        View view = null;
        switch (pageId) {
            case 1:
                view = mInflater.inflate(R.layout.layout_main, null);
                page = new MainPage(mContext, view, mActivityInterface);
                break;
            case 2:
                view = mInflater.inflate(R.layout.layout_user, null);
                page = new UserPage(mContext, view, mActivityInterface);
                break;
            case 3:
                view = mInflater.inflate(R.layout.layout_phone_page, null);
                page = new PhonePage(mContext, view, mActivityInterface);
                break;
            case 4:
                view = mInflater.inflate(R.layout.layout_message, null);
                page = new MessagePage(mContext, view, mActivityInterface);
                break;
            case 7:
                view = mInflater.inflate(R.layout.layout_news, null);
                page = new NewsPage(mContext, view, mActivityInterface);
                break;
            case 8:
                view = mInflater.inflate(R.layout.layout_news_content, null);
                page = new NewsContentPage(mContext, view, mActivityInterface);
                break;
            case 10014:
                view = mInflater.inflate(R.layout.layout_setting, null);
                page = new SettingPage(mContext, view, mActivityInterface);
                break;
            case 20001:
                // 地图页只创建一次，直接挂在主容器上
                if(mapPage == null) {
                    RelativeLayout container = ((RelativeLayout) ((MainActivity) mContext).findViewById(R.id.rlyt_main_container));
                    view = LayoutInflater.from(mContext).inflate(R.layout.navi_mappage_layout, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    // getMeasuredHeight is 0 before the bar's first measure pass, and in that case
                    // no bottom margin is left.
                    params.setMargins(0, 0, 0,((ScaleLinearLayout) ((MainActivity) mContext).findViewById(R.id.lnlyt_bottom_bar)).getMeasuredHeight());
                    // Index -1 appends the view as the container's last child, so it draws above
                    // the children added before it.
                    container.addView(view, -1, params);
                    page = new MapPage(mContext, view, mActivityInterface);
                    mapPage = (MapPage) page;
                    mapView = view;
                } else {
                    page = mapPage;
                    view = mapView;
                }
                break;
            case 100:
                view = mInflater.inflate(R.layout.navi_searchpage_layout, null);
                page = new SearchPage(mContext, view, mActivityInterface);
                break;
            case 101:
                view = mInflater.inflate(R.layout.lay_datastore, null);
                page = new DownLoadPage(mContext, view, mActivityInterface);
                break;
            case 102:
                view = mInflater.inflate(R.layout.navi_mytrippage_layout, null);
                page = new MyTripPage(mContext, view, mActivityInterface);
                break;
            case 10023:
                view = mInflater.inflate(R.layout.layout_help, null);
                page = new HelpPage(mContext, view, mActivityInterface);
                break;
            case 20005:
                view = mInflater.inflate(R.layout.navi_man_navi, null);
                page = new ManNaviPage(mContext, view, mActivityInterface);
                break;
            case 10016:
                view = mInflater.inflate(R.layout.layout_qplay_page, null);
                page =  new QPlayPage(mContext, view, mActivityInterface);
                break;
            case 10018:
                view = mInflater.inflate(R.layout.layout_xima_page, null);
                page =  new XiMaPage(mContext, view, mActivityInterface);
                break;
            case 10017:
                view = mInflater.inflate(R.layout.layout_local_music_page, null);
                page =  new LocalMusicPage(mContext, view, mActivityInterface);
                break;
            case 10021:
                view = mInflater.inflate(R.layout.layout_voice_help, null);
                page =  new VoiceHelpPage(mContext, view, mActivityInterface);
                break;
            case 10022:
                view = mInflater.inflate(R.layout.layout_qsearch_page, null);
                page =  new QPlaySearchPage(mContext, view, mActivityInterface);
                break;
            case 10019:
                view = mInflater.inflate(R.layout.layout_weather, null);
                page =  new WeatherPage(mContext, view, mActivityInterface);
                break;

        }

        // Every case sets both view and page, so this check only triggers for an id that matched
        // no case.
        if(page == null || view == null) {
            throw new IllegalArgumentException("the Page is null or the View is null.");
        }

        // The PageObject returns the id to the caller together with the view and the page.
        PageObject pageObject = new PageObject(pageId, view, page);
        return pageObject;
    }

}
