/*
 * Gives outside callers static entry points that drive the navigation map and the pages around it.
 * They read and change map state through the NaviManager singleton, and they switch or update
 * pages through MainActivity by passing FilterObj payloads. Settings are persisted through UserMsg
 * and preferences. Many map operations first check isMapInitFinish and otherwise do nothing. Page
 * operations read the current page's view position and either update that page in place or call
 * showPage. Actions that would replace a running real or simulated navigation first ask through a
 * PopDialogManager confirmation, whose callbacks repeat the same page switch. The only fields held
 * here are the two recursion guards isDestInit and isFavInit.
 */
package com.ellaza.meldeza.launcher.presenters.manager.navi;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.mapdal.DateTime;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.CameraData;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.NaviGuidInfo;
import com.ellaza.meldeza.launcher.models.bean.Poi;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchControl;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchListener;
import com.ellaza.meldeza.launcher.presenters.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.views.view.navipage.MyTripPage;
import com.ellaza.meldeza.launcher.views.view.navipage.SearchPage;
import com.ellaza.meldeza.launcher.views.view.navipage.download.DownLoadPage;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OnLineVoiceSearch;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OnlineEpidemicSearch;
import com.ellaza.meldeza.launcher.views.view.settingpage.SettingPage;
import com.ellaza.meldeza.launcher.views.view.settingpage.SettingPageNaviView;
import com.meldeza.android.welink.wechat.model.ContactInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutCallNaviManager {
    /**
     * Returns the contact attached to the map page's right view, or null before the map is
     * initialised. replyMeg and exitWxGroupNavi both require a non-null result before they act.
     */
    public static ContactInfo getWxGroupNaviContactInfo() {
        ContactInfo contactInfo = null;
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            contactInfo = NaviManager.getNaviManager().getmapPage().getRightView().getContactInfo();
        }
        return contactInfo;
    }

    /**
     * Opens the left view's message panel only when a contact is found, which also implies the map
     * is initialised.
     */
    public static void replyMeg() {
        if (getWxGroupNaviContactInfo() != null) {
            NaviManager.getNaviManager().getmapPage().getLeftView().openMsg();
        }
    }

    /**
     * Notifies NaviManager observers with MapStatus.wxGroupNavi and a null payload, again only
     * when a contact is present.
     */
    public static void exitWxGroupNavi() {
        if (getWxGroupNaviContactInfo() != null) {
            NaviManager.getNaviManager().notifyObservers(MapStatus.wxGroupNavi, null);
        }
    }

    /**
     * The FilterObj always carries the contact as tag and flag 20006. Only when a POI is given
     * does it also get a one-element list holding a PoiFavorite and type 20007, so receivers can
     * tell the two forms apart by type.
     */
    public static void wxGroupNavi(Context context, Poi poi, ContactInfo contactInfo) {
        FilterObj obj = new FilterObj();
        obj.setTag(contactInfo);
        obj.setFlag(20006);
        if (poi != null) {
            // Degrees are scaled by 100000 and truncated to int, longitude into x and latitude
            // into y. For example, longitude 116.397128 becomes 11639712, which drops the digits
            // past the fifth decimal.
            PoiFavorite favorite = new PoiFavorite(new Point((int) (poi.getLon() * 100000), (int) (poi.getLat() * 100000)));
            favorite.name = poi.getName();
            favorite.address = poi.getAddress();
            ArrayList<Object> arr = new ArrayList<>();
            arr.add(favorite);
            obj.setObjs(arr);
            obj.setType(20007);
        }
        PageObject page = MainActivity.getInstance().getCurrentPageObj();
        if (page != null) {
            // A page object without a page yields -1, which never matches 20001, so that case
            // falls through to showPage.
            int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
            // When position 20001 is already current, the filter is handed straight to it instead
            // of reopening the page. Otherwise, including when there is no page object at all,
            // showPage opens 20001 with 1 as its first argument.
            if (pageIndex == 20001) {
                page.getPage().setFilterObj(20001, obj);
            } else {
                MainActivity.getInstance().showPage(1, 20001, obj, false, null, null);
            }
        } else {
            MainActivity.getInstance().showPage(1, 20001, obj, false, null, null);
        }

        //埋点
        StatisticsManager.getInstance().onEvent_ModuleTime(context, "ModuleTime_Navi", true, System.currentTimeMillis());//记录总导航模块的停留时间
        StatisticsManager.getInstance().onEvent_ModuleTime(context, "MoudleTime_GroupNavigation", true, System.currentTimeMillis());//群组导航
    }

    /**
     * Reads the index from the passed activity, whereas isRouteDetail reads it from NaviManager's
     * activity.
     */
    public static boolean isMapPage(ActivityInterface mainActivity) {
        return mainActivity.getCurrentPageIndex() == 20001;
    }

    /**
     * The page index is checked first, so isRouteDetail is only consulted while page 20001 is
     * current; every other page gives false.
     */
    public static boolean isMapPageNoRouteDetail(ActivityInterface mainActivity) {
        boolean isShow = false;
        if (mainActivity.getCurrentPageIndex() == 20001) {
            isShow = !isRouteDetail();
        }
        return isShow;
    }

    /**
     * Both the overlay's auto-zoom and the stored hand-zoom preference receive the negation of
     * isChecked. For example, isChecked true turns auto zoom off and stores false. Nothing is
     * applied or stored before map init.
     */
    public static void changNaviAutoZoom(boolean isChecked) {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().getMCarItemizedOverlay().setAutoZoomMap(!isChecked);
            UserMsg.saveHandMapZoomEnable(!isChecked);
        }
    }

    /**
     * Stores 2 when checked and 1 otherwise. It then applies the same value through the navigation
     * setter if a route exists, or through the plain map setter if not. Before map init the
     * preference is not saved either.
     */
    public static void changMapNightMode(boolean isChecked) {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            UserMsg.saveMapNightMode(isChecked ? 2 : 1);
            if (NaviManager.getNaviManager().isRouteExist()) {
                NaviManager.getNaviManager().setMapNaviNightMode(isChecked ? 2 : 1);
            } else {
                NaviManager.getNaviManager().setMapNightMode(isChecked ? 2 : 1);
            }
        }
    }

    /**
     * Chooses navi type 1 while isNaving is true and 2 otherwise; the non-navigating value matches
     * the one changMap3DMode sets.
     */
    public static void changMapHeadUpMode() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            if (isNaving()) {
                NaviManager.getNaviManager().getMCarItemizedOverlay().setNaviType(1);
            } else {
                NaviManager.getNaviManager().getMCarItemizedOverlay().setNaviType(2);
            }
        }
    }

    /**
     * Unlike changMapHeadUpMode, this acts only while navigating; outside navigation the overlay's
     * current type is left unchanged.
     */
    public static void changMap2DHeadUpMode() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            if (isNaving()) {
                NaviManager.getNaviManager().getMCarItemizedOverlay().setNaviType(1);
            }
        }
    }

    /**
     * Sets type 2 whether or not navigation is running.
     */
    public static void changMap3DMode() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().getMCarItemizedOverlay().setNaviType(2);
        }
    }

    /**
     * Sets type 0 whenever the map is initialised, regardless of navigation state.
     */
    public static void changMapNorthUpMode() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().getMCarItemizedOverlay().setNaviType(0);
        }
    }

    /**
     * The live speaker switch needs an initialised map, but the preference is saved and the
     * settings view refreshed in every case, so the choice is stored even when it cannot yet be
     * applied.
     */
    public static void openCameraBroadcast() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().setEyeSpeker(true);
        }
        UserMsg.saveEyeSpekerEnable(true);
        updataOutNaviSetingView();
    }

    /**
     * Same order as openCameraBroadcast, with false in place of true.
     */
    public static void closeCameraBroadcast() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().setEyeSpeker(false);
        }
        UserMsg.saveEyeSpekerEnable(false);
        updataOutNaviSetingView();
    }

    /**
     * Mirrors the camera broadcast methods for the traffic speaker: the live setter is gated on
     * map init, while saving and refreshing always happen.
     */
    public static void openTrafficBroadcast() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().setTmcSpeker(true);
        }
        UserMsg.saveTmcSpekerEnable(true);
        updataOutNaviSetingView();
    }

    /**
     * Same order as openTrafficBroadcast, with false in place of true.
     */
    public static void closeTrafficBroadcast() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().setTmcSpeker(false);
        }
        UserMsg.saveTmcSpekerEnable(false);
        updataOutNaviSetingView();
    }

    /**
     * Refreshes the navigation part of the settings page only while a SettingPage is current, so a
     * change made from outside is shown at once on that page; any other page is left untouched.
     * The cast requires getSettingPageNaviView to return a SettingPageNaviView.
     */
    private static void updataOutNaviSetingView() {
        PageObject pageObject = NaviManager.getNaviManager().getMainActivity().getCurrentPageObj();
        if (pageObject != null) {
            BasePage page = pageObject.getPage();
            if (page instanceof SettingPage) {
                SettingPageNaviView naviView = (SettingPageNaviView) ((SettingPage) page).getSettingPageNaviView();
                if (naviView != null) {
                    naviView.setData();
                }
            }
        }
    }

    /**
     * Returns true only when the map is initialised, NaviManager's current page is position 20001
     * and the map page reports its route detail view visible; every other case yields false.
     */
    public static boolean isRouteDetail() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            PageObject pageObject = NaviManager.getNaviManager().getMainActivity().getCurrentPageObj();
            if (pageObject != null) {
                BasePage page = pageObject.getPage();
                boolean isMapPage = (page == null ? -1 : page.getMyViewPosition()) == 20001;
                if (isMapPage) {
                    boolean isRoute = NaviManager.getNaviManager().getmapPage().isRouteDetailViewVisiable();
                    return isRoute;
                }
            }
        }

        return false;
    }

    /**
     * Requires an initialised map and a route, with neither simulated nor real navigation running.
     * Within that, the two checks together return true unless the route setting view is visible
     * while the check-route-detail view is hidden.
     */
    public static boolean enableStartNavi() {
        if (NaviManager.getNaviManager().isMapInitFinish() && NaviManager.getNaviManager().isRouteExist() && !NaviManager.getNaviManager().isSimNavi() && !NaviManager.getNaviManager().isRealNaving()) {
            // A shown check-route-detail view is enough on its own, even if the route setting view
            // is visible.
            if (NaviManager.getNaviManager().getmapPage().getLeftDisplayBoardView().isShowCheckRouteDetailView()) {
                return true;
            }
            if (NaviManager.getNaviManager().getmapPage().getRouteSetingView().getVisibility() != View.VISIBLE && !NaviManager.getNaviManager().getmapPage().getLeftDisplayBoardView().isShowCheckRouteDetailView()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The page check happens at call time, but NaviManager.startNavi runs 200 ms later. The
     * Handler is created on the calling thread, so that thread must have a Looper, and the current
     * page may have changed by the time it runs.
     */
    public static void startNavi() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            PageObject pageObject = NaviManager.getNaviManager().getMainActivity().getCurrentPageObj();
            if (pageObject != null) {
                BasePage page = pageObject.getPage();
                boolean isMapPage = (page == null ? -1 : page.getMyViewPosition()) == 20001;
                if (isMapPage) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NaviManager.getNaviManager().startNavi();
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Starts simulation by triggering the route detail view's own click handler, so it does
     * nothing unless that view is visible on page 20001.
     */
    public static void startSimNavi() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            PageObject pageObject = NaviManager.getNaviManager().getMainActivity().getCurrentPageObj();
            if (pageObject != null) {
                BasePage page = pageObject.getPage();
                boolean isMapPage = (page == null ? -1 : page.getMyViewPosition()) == 20001;
                if (isMapPage) {
                    boolean isRoute = NaviManager.getNaviManager().getmapPage().isRouteDetailViewVisiable();
                    if (isRoute) {
                        NaviManager.getNaviManager().getmapPage().getRouteDetailView().onClickStartSimNavi();
                    }
                }
            }
        }
    }

    /**
     * Sends the keyword with action 12 to page 20001 through trunMapPage.
     */
    public static void nearBySerach(Context context, int type, String key) {
        FilterObj obj = new FilterObj();
        obj.setKey(key);
        obj.setAction(12);
        trunMapPage(context, obj, type);
    }

    /**
     * Updates page 20001 in place when it is current. Otherwise it opens 20001, passing the
     * current position (or -1 when the page object has no page) as showPage's first argument. With
     * no current page object nothing happens at all.
     */
    private static void trunMapPage(Context context, FilterObj obj, int type) {
        PageObject page = MainActivity.getInstance().getCurrentPageObj();
        if (page != null) {
            int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
            if (pageIndex == 20001) {
                page.getPage().setFilterObj(20001, obj);
            } else {
                MainActivity.getInstance().showPage(pageIndex, 20001, obj, false, null, null);
            }
        }
    }

    /**
     * endPoi must be non-null because its toString is logged before anything else. The filter
     * carries only the destination as tag, with no flag, action or type set.
     */
    private static void gotoNavi(Context context, int type, PoiFavorite endPoi) {
        Log.e("LLL", "gotoNavi-->" + endPoi.toString());
        //埋点
        StatisticsManager.getInstance().onEvent_ModuleTime(context, "ModuleTime_Navi", true, System.currentTimeMillis());//记录总导航模块的停留时间

        FilterObj obj = new FilterObj();
        obj.setTag(endPoi);
        trunMapPage(context, obj, type);
    }

    /**
     * Does nothing when no home address is stored, whereas goHome(Context) opens home editing in
     * that case.
     */
    public static void goHome(Context context, int type) {
        PoiFavorite poiFavorite = UserMsg.getHomeAddress();
        if (poiFavorite != null) {
            gotoNavi(context, type, poiFavorite);
        }
    }

    /**
     * Does nothing when no company address is stored, whereas goCom(Context) opens company editing
     * in that case.
     */
    public static void goCom(Context context, int type) {
        PoiFavorite poiFavorite = UserMsg.getComAddress();
        if (poiFavorite != null) {
            gotoNavi(context, type, poiFavorite);
        }
    }

    /**
     * Labels the destination with the POI's name and scales coordinates as in wxGroupNavi; a null
     * POI is ignored.
     */
    public static void goNaviByPoi(Context context, Poi poi, int type) {
        if (poi != null) {
            Point point = new Point();
            point.set((int) (poi.getLon() * 100000), (int) (poi.getLat() * 100000));
            PoiFavorite poiFavorite = new PoiFavorite(point);
            poiFavorite.name = poi.getName();
            poiFavorite.address = poi.getAddress();
            gotoNavi(context, type, poiFavorite);
        }
    }

    /**
     * Differs from goNaviByPoi only in taking the label from getBriefalias.
     */
    public static void goAitalkNaviByPoi(Context context, Poi poi, int type) {
        if (poi != null) {
            Point point = new Point();
            point.set((int) (poi.getLon() * 100000), (int) (poi.getLat() * 100000));
            PoiFavorite poiFavorite = new PoiFavorite(point);
            poiFavorite.name = poi.getBriefalias();
            poiFavorite.address = poi.getAddress();
            gotoNavi(context, type, poiFavorite);
        }
    }

    /**
     * Builds the destination exactly as goAitalkNaviByPoi does, with the label from getBriefalias.
     */
    public static void goNaviByPoiMsgLocation(Context context, Poi poi, int type) {
        if (poi != null) {
            Point point = new Point();
            point.set((int) (poi.getLon() * 100000), (int) (poi.getLat() * 100000));
            PoiFavorite poiFavorite = new PoiFavorite(point);
            poiFavorite.name = poi.getBriefalias();
            poiFavorite.address = poi.getAddress();
            gotoNavi(context, type, poiFavorite);
        }
    }

    /**
     * Reads the boolean preference "login", defaulting to false when it was never written.
     */
    public static boolean isRegistManNavi(Context context) {
        return MyPreferenceManager.getInstance(context).getBoolean("login", false);
    }

    /**
     * Sets flag 1 when that preference is true and 0 otherwise. The caller's type becomes
     * showPage's first argument, with 20005 as the target.
     */
    public static void openManNavi(Context context, int type) {
        FilterObj obj = new FilterObj();
        if (isRegistManNavi(context)) {
            obj.setFlag(1);
        } else {
            obj.setFlag(0);
        }

        MainActivity.getInstance().showPage(type, 20005, obj, false, null, null);
    }

    /**
     * Logs before the init check, so the log line appears even when the zoom is skipped.
     */
    public static void zoomInMap() {
        Log.e("LLL", "zoomInMap-->");
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().getmapPage().getRightView().zoomIn();
        }
    }

    public static void zoomOutMap() {
        Log.e("LLL", "zoomOutMap-->");
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().getmapPage().getRightView().zoomOut();
        }
    }

    /**
     * Requires an initialised map; navigation is stopped through stopNavi first and only then does
     * the top view exit.
     */
    public static void exitNavi() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            stopNavi();
            NaviManager.getNaviManager().getmapPage().getTopView().exitNavi();
        }
    }

    public static boolean isRouteExist() {
        return NaviManager.getNaviManager().isRouteExist();
    }

    /**
     * Unlike exitNavi, this has no init check and dereferences the map page directly, so the map
     * page must already exist. The engine stop runs only when a route exists, but both setting
     * views are hidden whenever they are visible.
     */
    public static void stopNavi() {
        if (NaviManager.getNaviManager().isRouteExist()) {
            NaviManager.getNaviManager().stopNavi();
        }
        if (NaviManager.getNaviManager().getmapPage().getRouteSetingView().getVisibility() == View.VISIBLE) {
            NaviManager.getNaviManager().getmapPage().getRouteSetingView().setVisibility(View.GONE);
        }
        if (NaviManager.getNaviManager().getmapPage().getNaviSetingView().getVisibility() == View.VISIBLE) {
            NaviManager.getNaviManager().getmapPage().getNaviSetingView().setVisibility(View.GONE);
        }
    }

    /**
     * Sends code 7 with no payload to page target 1.
     */
    public static void sendStopNavi(Context context) {
        MainActivity.getInstance().sendToPage(1, 7, null);
    }

    /**
     * A route must exist in addition to either the simulated or the real navigation flag.
     */
    public static boolean isNaving() {
        return NaviManager.getNaviManager().isRouteExist() && (NaviManager.getNaviManager().isSimNavi() || NaviManager.getNaviManager().isRealNaving());
    }

    /**
     * Both traffic-layer toggles delegate to the right view and are skipped before map init.
     */
    public static void openTmc() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().getmapPage().getRightView().openTmc();
        }
    }

    public static void closeTmc() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().getmapPage().getRightView().closeTmc();
        }
    }

    /**
     * Requires both map init and an existing route before passing true to skimRoute.
     */
    public static void skimRoute() {
        if (NaviManager.getNaviManager().isMapInitFinish() && NaviManager.getNaviManager().isRouteExist()) {
            NaviManager.getNaviManager().skimRoute(true);
        }
    }

    /**
     * Locks the map on the car without any page switch.
     */
    public static void goMyPosition() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            NaviManager.getNaviManager().LockMap(true);
        }
    }

    /**
     * On page 20001 this locks immediately, without checking map init. From any other page, or
     * with no page object, it opens 20001 with first argument 1 and locks only if the map is
     * already initialised, so a first-time open does not lock.
     */
    public static void goMyPosition(Context context) {
        PageObject page = MainActivity.getInstance().getCurrentPageObj();
        if (page != null) {
            int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
            if (pageIndex == 20001) {
                NaviManager.getNaviManager().LockMap(true);
            } else {
                MainActivity.getInstance().showPage(1, 20001, null, false, null, null);
                if (NaviManager.getNaviManager().isMapInitFinish()) {
                    NaviManager.getNaviManager().LockMap(true);
                }
            }
        } else {
            MainActivity.getInstance().showPage(1, 20001, null, false, null, null);
            if (NaviManager.getNaviManager().isMapInitFinish()) {
                NaviManager.getNaviManager().LockMap(true);
            }
        }
    }

    /**
     * Rounds the zoom level half-down before comparing. For example, 15.6 becomes 16 and counts as
     * maximum, while 15.5 stays 15 and does not, since only a fraction above 0.5 rounds up.
     */
    public static boolean isZoomLevelMax() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            float zoomLevel = NaviManager.getNaviManager().getMapController().getZoomLevel();
            int zoom = (int) zoomLevel;
            if (zoomLevel - zoom > 0.5) {
                zoom = zoom + 1;
            }
            return zoom > 15;
        }
        return false;
    }

    /**
     * True for any zoom level below 1, with no rounding; false before map init.
     */
    public static boolean isZoomLevelMin() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            float zoomLevel = NaviManager.getNaviManager().getMapController().getZoomLevel();
            return zoomLevel < 1 ? true : false;
        }
        return false;
    }

    /**
     * Checks three sources in a fixed order and returns the first that applies: the search page's
     * result count when position 100 is current, then the visible nearby search view's count, then
     * the bottom view's POI list size, and otherwise 0. selectPoisByIndex and naviPoiByIndex
     * follow the same order, so an index refers to the list counted here.
     */
    public static int getAninationCount() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            PageObject page = NaviManager.getNaviManager().getMainActivity().getCurrentPageObj();
            if (page != null) {
                int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
                if (pageIndex == 100) {
                    // Position 100 must belong to a SearchPage for this cast to succeed.
                    SearchPage searchPage = (SearchPage) page.getPage();
                    return searchPage.fromOutGetResultNum();
                }
            }

            if (NaviManager.getNaviManager().getmapPage().getNearBySearchView().getVisibility() == View.VISIBLE) {
                int dataCount = NaviManager.getNaviManager().getmapPage().getNearBySearchView().getDataCount();
                return dataCount;
            }

            List<PoiObj> list = NaviManager.getNaviManager().getmapPage().getBottomView().getPoisFilterObj();
            // A null or empty list falls through to 0.
            if (list != null && list.size() > 0) {
                return list.size();
            }
        }
        return 0;
    }

    /**
     * The index is passed unchanged to whichever source wins, with no range check here. Each
     * branch returns after acting, so only one source ever receives the index.
     */
    public static void selectPoisByIndex(int index) {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            PageObject page = NaviManager.getNaviManager().getMainActivity().getCurrentPageObj();
            if (page != null) {
                int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
                if (pageIndex == 100) {
                    SearchPage searchPage = (SearchPage) page.getPage();
                    searchPage.fromOutItemNavClick(index);
                    return;
                }
            }

            if (NaviManager.getNaviManager().getmapPage().getNearBySearchView().getVisibility() == View.VISIBLE) {
                NaviManager.getNaviManager().getmapPage().getNearBySearchView().selectDataByIndex(index);
                return;
            }

            // The bottom view is only asked to select when its filter list is non-null and
            // non-empty.
            List<PoiObj> list = NaviManager.getNaviManager().getmapPage().getBottomView().getPoisFilterObj();
            if (list != null && list.size() > 0) {
                NaviManager.getNaviManager().getmapPage().getBottomView().selectPoiByIndex(index);
            }
        }
    }

    /**
     * Uses the same priority as selectPoisByIndex but starts navigation to the chosen entry
     * instead of selecting it.
     */
    public static void naviPoiByIndex(int index) {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            PageObject page = NaviManager.getNaviManager().getMainActivity().getCurrentPageObj();
            if (page != null) {
                int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
                if (pageIndex == 100) {
                    SearchPage searchPage = (SearchPage) page.getPage();
                    searchPage.fromOutBtnNavClick(index);
                    return;
                }
            }

            if (NaviManager.getNaviManager().getmapPage().getNearBySearchView().getVisibility() == View.VISIBLE) {
                NaviManager.getNaviManager().getmapPage().getNearBySearchView().naviDataByIndex(index);
                return;
            }

            List<PoiObj> list = NaviManager.getNaviManager().getmapPage().getBottomView().getPoisFilterObj();
            if (list != null && list.size() > 0) {
                NaviManager.getNaviManager().getmapPage().getBottomView().naviDataByIndex(index);
            }
        }
    }

    /**
     * False before map init; afterwards it reflects only the nearby search view's visibility.
     */
    public static boolean isNearBySearchView() {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            return NaviManager.getNaviManager().getmapPage().getNearBySearchView().getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * Toggles only when the requested state differs from the session's current one, so repeated
     * calls with the same value do nothing.
     */
    public static void naviSoundEnable(boolean isResume) {
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            if (isResume != NaviManager.getNaviManager().getmNaviSession().isSoundEnabled()) {
                NaviManager.getNaviManager().enableSound(isResume);
            }
        }
    }

    /**
     * Builds a CommandInfo with a fixed module name and the given method, and hands it to
     * MainApplication.onCommandReceiveVoice.
     */
    public static void sendCommadData(Context context, String method) {
        CommandInfo commandInfo = new CommandInfo();
        commandInfo.setModuleName("MapbarNavi");
        commandInfo.setMethod(method);
        MainApplication.getInstance().onCommandReceiveVoice(context, commandInfo);
    }

    /**
     * Converts the session data into a NaviGuidInfo and sends it with code 19 to page target 1.
     */
    public static void sendNaviData(Context context, NaviSessionData data, CameraData[] cameraData) {
        MainActivity.getInstance().sendToPage(1, 19, creatNaviGuidInfo(data, cameraData));
    }

    /**
     * data must be non-null. The heading argument is 180 minus carOri, so carOri 30 gives
     * getHeading(150). Remaining distance is routeLength minus travelledDistance. Remaining time
     * comes from NaviManager's ETA rather than from data and is turned into a string.
     */
    private static NaviGuidInfo creatNaviGuidInfo(NaviSessionData data, CameraData[] cameraData) {
        NaviGuidInfo info = new NaviGuidInfo();
        info.setName(data.roadName);
        // A missing, empty or blank next road name falls back to the current road name, so the
        // receiver always gets a name.
        if (data.nextRoadName == null || data.nextRoadName.trim().length() == 0) {
            info.setNextName(data.roadName);
        } else {
            info.setNextName(data.nextRoadName);
        }
        info.setDistanceToCurrPoint(Utils.getTurnDis(data.distanceToTurn));
        info.setDirection(Utils.getHeading(90 - data.carOri + 90));
        info.setIcon(data.turnIcon);
        info.setRemainDistance(Utils.getTurnDis(data.routeLength - data.travelledDistance));
        info.setRemainTime(NaviManager.getNaviManager().getEta().getRemainingTime() + "");
        info.setCurrSpeed(Utils.formatKMH(data.speed));
        // Camera fields are set only when getCamera finds a qualifying camera; otherwise they stay
        // at whatever NaviGuidInfo holds by default.
        CameraData cameraData1 = getCamera(cameraData);
        if (cameraData1 != null) {
            // Zero or negative limits are sent as 0.
            if (cameraData1.speedLimit > 0) {
                info.setLimitSpeed(cameraData1.speedLimit);
            } else {
                info.setLimitSpeed(0);
            }
            info.setCameraDistance(Utils.formatKMen(cameraData1.distance));
        }
        // Computes progress through the current maneuver as an integer percent. For example,
        // length 500 and distance to turn 200 give 300 * 100 / 500 = 60. When the turn distance is
        // at least the maneuver length, or the length is not positive, no percentage is set.
        int percent = (data.curManeuverLength - data.distanceToTurn);
        if (percent > 0 && data.curManeuverLength > 0) {
            info.setPercentToCurrPoint(percent * 100 / data.curManeuverLength);
        }
        return info;
    }

    /**
     * Returns the nearest entry whose type passes isCamera, or null for a null or empty array or
     * when none qualifies. Non-camera types are skipped even when closer: distances 300 (type 1),
     * 120 (type 3) and 200 (type 2) select the 200 entry. A selected distance of 0 counts as
     * unset, so the next qualifying entry replaces it.
     */
    private static CameraData getCamera(CameraData[] cameraData) {
        CameraData cameraData1 = null;
        if (cameraData != null && cameraData.length > 0) {
            int cameraCount = 0;
            int distance = 0;
            for (int i = 0; i < cameraData.length; i++) {
                CameraData camera = cameraData[i];
                if (distance == 0 && isCamera(camera.type)) {
                    cameraCount++;
                    distance = camera.distance;
                    cameraData1 = camera;
                } else if (distance > camera.distance && isCamera(camera.type)) {
                    cameraCount++;
                    distance = camera.distance;
                    cameraData1 = camera;
                }
            }
            if (cameraCount == 0) {
                cameraData1 = null;
            }
        }
        return cameraData1;
    }

    /**
     * On position 101 this selects tab 0 of the DownLoadPage. From any other page it only opens
     * 101 and selects no tab. With no current page object nothing happens.
     */
    public static void openDataUpdatePageCityList(Context context) {
        PageObject page = MainActivity.getInstance().getCurrentPageObj();
        if (page != null) {
            int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
            if (pageIndex == 101) {
                DownLoadPage downLoadPage = (DownLoadPage) page.getPage();
                downLoadPage.selectCity(0);
            } else {
                MainActivity.getInstance().showPage(pageIndex, 101, null);
            }
        }
    }

    /**
     * From another page it opens 101 and then calls itself. This relies on showPage making 101
     * current before returning, so that the second call takes the first branch and selects tab 1.
     */
    public static void openDataUpdatePageDownList(Context context) {
        PageObject page = MainActivity.getInstance().getCurrentPageObj();
        if (page != null) {
            int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
            if (pageIndex == 101) {
                DownLoadPage downLoadPage = (DownLoadPage) page.getPage();
                downLoadPage.selectCity(1);
            } else {
                MainActivity.getInstance().showPage(pageIndex, 101, null);
                openDataUpdatePageDownList(context);
            }
        }
    }

    /**
     * Set when showDestHistory opens page 102 itself and cleared by the follow-up call. That
     * follow-up marks the page as opened from outside, and the flag keeps the method from
     * recursing more than once.
     */
    private static boolean isDestInit;

    /**
     * From position 102 it shows content view 2 if the history view is hidden. From 100 it shows
     * search content 1 and its history tab. From any other page it opens 102 and re-enters once.
     */
    public static void showDestHistory(Context context) {
        PageObject page = MainActivity.getInstance().getCurrentPageObj();
        if (page != null) {
            int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
            if (pageIndex == 102) {
                MyTripPage myTripPage = ((MyTripPage) page.getPage());
                if (myTripPage.getHistDestView().getVisibility() == View.GONE) {
                    myTripPage.showContentView(2, true);
                }
                // Only the call made right after this method opened the page marks it as opened
                // from outside; a user already on 102 does not get that mark.
                if (isDestInit) {
                    isDestInit = false;
                    myTripPage.setFromOutPage(true);
                }
                return;
            } else if (pageIndex == 100) {
                SearchPage searchPage = ((SearchPage) page.getPage());
                if (searchPage.getSearchView().getVisibility() == View.GONE) {
                    searchPage.showContentView(1);
                }
                searchPage.getSearchView().showHistoryViewFromOutTag();
                return;
            } else {
                // If the flag is already set, a re-entry that still does not find page 102 stops
                // here instead of opening the page again.
                if (!isDestInit) {
                    isDestInit = true;
                    MainActivity.getInstance().showPage(pageIndex, 102, null);
                    showDestHistory(context);
                }
            }
        }
    }

    /**
     * Plays the same one-shot guard role for showFavoriteView that isDestInit plays for
     * showDestHistory.
     */
    private static boolean isFavInit;

    /**
     * Follows the same flow as showDestHistory, using content view 3 on page 102 and search
     * content view 5 on page 100; on page 100 no from-outside mark is set.
     */
    public static void showFavoriteView(Context context) {
        PageObject page = MainActivity.getInstance().getCurrentPageObj();
        if (page != null) {
            int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
            if (pageIndex == 102) {
                MyTripPage myTripPage = ((MyTripPage) page.getPage());
                if (myTripPage.getFavoriteView().getVisibility() == View.GONE) {
                    myTripPage.showContentView(3, true);
                }
                if (isFavInit) {
                    isFavInit = false;
                    myTripPage.setFromOutPage(true);
                }
                return;
            } else if (pageIndex == 100) {
                SearchPage searchPage = ((SearchPage) page.getPage());
                if (searchPage.getFavoriteView().getVisibility() == View.GONE) {
                    searchPage.showContentView(5);
                }
                return;
            } else {
                if (!isFavInit) {
                    isFavInit = true;
                    MainActivity.getInstance().showPage(pageIndex, 102, null);
                    showFavoriteView(context);
                }
            }
        }
    }

    /**
     * True only when the favourite view is visible on page 102 or page 100; any other page, or no
     * page object, gives false.
     */
    public static boolean favViewShow(Context context) {
        PageObject page = MainActivity.getInstance().getCurrentPageObj();
        if (page != null) {
            int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
            if (pageIndex == 102) {
                MyTripPage myTripPage = ((MyTripPage) page.getPage());
                if (myTripPage.getFavoriteView().getVisibility() == View.VISIBLE) {
                    return true;
                }
                return false;
            } else if (pageIndex == 100) {
                SearchPage searchPage = ((SearchPage) page.getPage());
                if (searchPage.getFavoriteView().getVisibility() == View.VISIBLE) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * On page 102 this tests the history destination view. On page 100 the search view and its
     * history view must both be visible and the history tab position must be 1.
     */
    public static boolean hisDestShow(Context context) {
        PageObject page = MainActivity.getInstance().getCurrentPageObj();
        if (page != null) {
            int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
            if (pageIndex == 102) {
                MyTripPage myTripPage = ((MyTripPage) page.getPage());
                if (myTripPage.getHistDestView().getVisibility() == View.VISIBLE) {
                    return true;
                }
                return false;
            } else if (pageIndex == 100) {
                SearchPage searchPage = ((SearchPage) page.getPage());
                if (searchPage.getSearchView().getVisibility() == View.VISIBLE) {
                    if (searchPage.getSearchView().getHistorySearchView().getVisibility() == View.VISIBLE) {
                        if (searchPage.getSearchView().getHistorySearchView().getTabPosition() == 1) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Uses the current car point as the start; with no stored home address the editing flow runs
     * instead.
     */
    public static void goHome(Context context) {
        PoiFavorite homePoi = UserMsg.getHomeAddress();
        if (homePoi != null) {
            PoiFavorite startPoi = new PoiFavorite(NaviManager.getNaviManager().getCarPoint());
            checkHomeNav(context, startPoi, homePoi);
        } else {
            editHome(context);
        }
    }

    /**
     * Uses the current car point as the start; with no stored company address the editing flow
     * runs instead.
     */
    public static void goCom(Context context) {
        PoiFavorite comPoi = UserMsg.getComAddress();
        if (comPoi != null) {
            PoiFavorite startPoi = new PoiFavorite(NaviManager.getNaviManager().getCarPoint());
            checkComNav(context, startPoi, comPoi);
        } else {
            editCom(context);
        }
    }

    /**
     * Distances up to 50 raise the navi_startEndFail alert and stop, so 50 alerts and 51 proceeds.
     * Before map init, with no route, or with a route but no navigation running, it goes straight
     * to gotoNavi. A running real or simulated navigation is confirmed first through reRouteDailog
     * with type 0.
     */
    private static void checkHomeNav(Context context, PoiFavorite start, PoiFavorite end) {
        NaviManager manager = NaviManager.getNaviManager();
        int distance = manager.getDistance(start, end);
        if (distance <= 50) {
            String tip = context.getResources().getString(R.string.navi_startEndFail);
            MainActivity.getInstance().showAlert(tip);
            return;
        }
        if (manager.isMapInitFinish()) {
            if (!manager.isRouteExist()) {
                gotoNavi(context, 0, end);
            } else {
                if (manager.isRealNaving()) {
                    reRouteDailog(context, end, false, 0);
                } else if (manager.isSimNavi()) {
                    reRouteDailog(context, end, true, 0);
                } else {
                    gotoNavi(context, 0, end);
                }
            }
        } else {
            gotoNavi(context, 0, end);
        }
    }

    /**
     * Matches checkHomeNav except that the dialog gets type 1, which reRouteDailog handles exactly
     * like type 0.
     */
    private static void checkComNav(Context context, PoiFavorite start, PoiFavorite end) {
        NaviManager manager = NaviManager.getNaviManager();
        int distance = manager.getDistance(start, end);
        if (distance <= 50) {
            String tip = context.getResources().getString(R.string.navi_startEndFail);
            MainActivity.getInstance().showAlert(tip);
            return;
        }
        if (manager.isMapInitFinish()) {
            if (!manager.isRouteExist()) {
                gotoNavi(context, 0, end);
            } else {
                if (manager.isRealNaving()) {
                    reRouteDailog(context, end, false, 1);
                } else if (manager.isSimNavi()) {
                    reRouteDailog(context, end, true, 1);
                } else {
                    gotoNavi(context, 0, end);
                }
            }
        } else {
            gotoNavi(context, 0, end);
        }
    }

    /**
     * Branches on route and navigation state like checkHomeNav, but without the map init check or
     * the distance test. Confirming dialog type 2 leads to editHomeToMapPage.
     */
    private static void editHome(Context context) {
        NaviManager manager = NaviManager.getNaviManager();
        if (!manager.isRouteExist()) {
            editHomeToMapPage(context);
        } else {
            if (manager.isRealNaving()) {
                reRouteDailog(context, null, false, 2);
            } else if (manager.isSimNavi()) {
                reRouteDailog(context, null, true, 2);
            } else {
                editHomeToMapPage(context);
            }
        }
    }

    /**
     * Same branching as editHome; confirming dialog type 3 leads to setComToMapPage.
     */
    private static void editCom(Context context) {
        NaviManager manager = NaviManager.getNaviManager();
        if (!manager.isRouteExist()) {
            setComToMapPage(context);
        } else {
            if (manager.isRealNaving()) {
                reRouteDailog(context, null, false, 3);
            } else if (manager.isSimNavi()) {
                reRouteDailog(context, null, true, 3);
            } else {
                setComToMapPage(context);
            }
        }
    }

    /**
     * Sends action 1 with type -100 to page 20001, in place when it is current. With no page
     * object nothing happens, not even the timing event.
     */
    private static void editHomeToMapPage(Context context) {
        PageObject page = MainActivity.getInstance().getCurrentPageObj();
        if (page != null) {

            //埋点
            StatisticsManager.getInstance().onEvent_ModuleTime(context, "ModuleTime_Navi", true, System.currentTimeMillis());//记录总导航模块的停留时间

            int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
            FilterObj obj = new FilterObj();
            obj.setAction(1);
            obj.setType(-100);
            if (pageIndex == 20001) {
                page.getPage().setFilterObj(20001, obj);
            } else {
                MainActivity.getInstance().showPage(pageIndex, 20001, obj, false, null, null);
            }
        }
    }

    /**
     * Same as editHomeToMapPage but with action 2.
     */
    private static void setComToMapPage(Context context) {
        PageObject page = MainActivity.getInstance().getCurrentPageObj();
        if (page != null) {
            //埋点
            StatisticsManager.getInstance().onEvent_ModuleTime(context, "ModuleTime_Navi", true, System.currentTimeMillis());//记录总导航模块的停留时间

            int pageIndex = page.getPage() == null ? -1 : page.getPage().getMyViewPosition();
            FilterObj obj = new FilterObj();
            obj.setAction(2);
            obj.setType(-100);
            if (pageIndex == 20001) {
                page.getPage().setFilterObj(20001, obj);
            } else {
                MainActivity.getInstance().showPage(pageIndex, 20001, obj, false, null, null);
            }
        }
    }


    /**
     * type selects both the confirmed action and the prompt: 0 or 1 navigate to endPoi, 2 edits
     * home, 3 edits company. Both OK paths run the same switch, other type values do nothing on
     * confirmation, and cancel does nothing.
     */
    private static void reRouteDailog(final Context context, final PoiFavorite endPoi, boolean simNaving, final int type) {
        PopDialogManager.getInstance(context).setNavDialogDialogListener(new OnDialogListener() {
            @Override
            public void onOk() {
                switch (type) {
                    case 0:
                    case 1:
                        gotoNavi(context, 0, endPoi);
                        break;
                    case 2:
                        editHomeToMapPage(context);
                        break;
                    case 3:
                        setComToMapPage(context);
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        }, null, new MainActivity.NavOkClickListener() {
            @Override
            public void okToNav() {
                switch (type) {
                    case 0:
                    case 1:
                        gotoNavi(context, 0, endPoi);
                        break;
                    case 2:
                        editHomeToMapPage(context);
                        break;
                    case 3:
                        setComToMapPage(context);
                        break;
                }
            }
        });
        // The prompt goes into a static Configs field, so the latest call's text replaces any
        // earlier one. Types 2 and 3 use the first string of each pair.
        if (simNaving) {
            if (type == 2 || type == 3) {
                Configs.NAV_ROUTE_EXIST_CONTENT = context.getResources().getString(R.string.navi_changSimNaving_tips);
            } else {
                Configs.NAV_ROUTE_EXIST_CONTENT = context.getResources().getString(R.string.navi_changSimNaving_tips2);
            }
        } else {
            if (type == 2 || type == 3) {
                Configs.NAV_ROUTE_EXIST_CONTENT = context.getResources().getString(R.string.navi_changNaving_tips);
            } else {
                Configs.NAV_ROUTE_EXIST_CONTENT = context.getResources().getString(R.string.navi_changNaving_tip2);
            }
        }
        // Edit types queue dialog 42 and route types queue 26. The listener and the prompt are set
        // before the ID is added.
        if (type == 2 || type == 3) {
            PopDialogManager.getInstance(context).addDialogID(42);
        } else {
            PopDialogManager.getInstance(context).addDialogID(26);
        }
    }

    /**
     * getCurrentPageObj must be non-null. On a MyTripPage it goes back only when the favourite or
     * history view is visible, and otherwise does nothing. Any other page opens 102, passing the
     * current index.
     */
    public static void openMyTripPage(ActivityInterface mActivity) {
        BasePage page = mActivity.getCurrentPageObj().getPage();
        if (page != null && page instanceof MyTripPage) {
            MyTripPage myTripPage = (MyTripPage) mActivity.getCurrentPageObj().getPage();
            if (myTripPage != null) {
                if (myTripPage.getFavoriteView().getVisibility() == View.VISIBLE || myTripPage.getHistDestView().getVisibility() == View.VISIBLE) {
                    myTripPage.onBack();
                }
            }
        } else {
            mActivity.showPage(mActivity.getCurrentPageIndex(), 102, null);
        }
    }

    /**
     * While this flag stays set, getLastHistoryDes returns null.
     */
    public static void cancleLastHistoryDes() {
        UserMsg.saveExitNaviRoute(true);
    }

    /**
     * Returns the last entry of the stored destination history as a Poi, or null when the flag is
     * set or the array is empty. Name and address use optString, so missing keys give empty
     * strings. x and y use getInt, so a missing or non-numeric value throws a JSONException, which
     * is caught here and yields null.
     */
    public static Poi getLastHistoryDes() {
        try {
            if (!UserMsg.isExitNaviRoute()) {
                String jsStr = UserMsg.getHisDest();
                JSONArray array = new JSONArray(jsStr);
                if (array.length() > 0) {
                    JSONObject js = array.getJSONObject(array.length() - 1);
                    Poi poi = new Poi();
                    poi.setName(js.optString("name"));
                    poi.setAddress(js.optString("address"));
                    // Reverses the 100000 scaling, longitude first: x 11639712 yields "116.39712"
                    // before the comma.
                    poi.setNaviLocation((double) js.getInt("x") / 100000 + "," + (double) js.getInt("y") / 100000);
                    return poi;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when the current minute of day lies strictly between the computed rise and set
     * values, and 1 otherwise, including exactly at either value. The current time comes from the
     * deprecated Date getters in the device's default time zone.
     */
    public static int isNight(Point mapCenter) {
        long current = System.currentTimeMillis();
        Date date = new Date(current);
        // Example: 18:30 gives 18 * 60 + 30 = 1110.
        int currentTimeMin = date.getHours() * 60 + date.getMinutes();

        DateTime[] dateTimes = NaviManager.getNaviManager().getSunriseSunsetTimeOfDay(mapCenter);
        // sunrise/sunset times are shifted by 8 hours to local time, in minutes of the day
        int riseSeconds = (dateTimes[0].hours + 8 - 24) * 60 + dateTimes[0].minutes;
        // The array must hold at least two entries. Example: set hours 10 and minutes 30 give (10
        // + 8) * 60 + 30 = 1110, and rise hours 22 and minutes 10 give (22 + 8 - 24) * 60 + 10 =
        // 370.
        int sunSetSeconds = (dateTimes[1].hours + 8) * 60 + dateTimes[1].minutes;
        if ((currentTimeMin > riseSeconds) && (currentTimeMin < sunSetSeconds)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The result is marked as coming from outside before any branch. It is shown directly with
     * flag 20009 when the map is not initialised, no route exists, or a route exists without
     * navigation running. During real or simulated navigation the user is asked first.
     */
    private static void showEpidemicData(Context content, SearchResult result) {
        result.setFromOut(true);
        if (NaviManager.getNaviManager().isMapInitFinish()) {
            if (!NaviManager.getNaviManager().isRouteExist()) {
                //直接展示疫情图层
                FilterObj obj = new FilterObj();
                obj.setFlag(20009);
                obj.setTag(result);
                trunMapPage(content, obj, 0);
            } else {
                if (NaviManager.getNaviManager().isRealNaving()) {
                    sendMapEpidemicData(content, result, false);
                } else if (NaviManager.getNaviManager().isSimNavi()) {
                    sendMapEpidemicData(content, result, true);
                } else {
                    FilterObj obj = new FilterObj();
                    obj.setFlag(20009);
                    obj.setTag(result);
                    trunMapPage(content, obj, 0);
                }
            }
        } else {
            FilterObj obj = new FilterObj();
            obj.setFlag(20009);
            obj.setTag(result);
            trunMapPage(content, obj, 0);
        }
    }

    /**
     * Both OK paths show the result with flag 20009, and cancel does nothing. Dialog 42 is always
     * queued, and simNavi picks which fixed prompt goes into the shared Configs field.
     */
    private static void sendMapEpidemicData(Context context, SearchResult searchResult, boolean simNavi) {
        PopDialogManager.getInstance(context).setNavDialogDialogListener(new OnDialogListener() {
            @Override
            public void onOk() {
                FilterObj obj = new FilterObj();
                obj.setFlag(20009);
                obj.setTag(searchResult);
                trunMapPage(context, obj, 0);
            }

            @Override
            public void onCancel() {

            }
        }, null, new MainActivity.NavOkClickListener() {
            @Override
            public void okToNav() {
                FilterObj obj = new FilterObj();
                obj.setFlag(20009);
                obj.setTag(searchResult);
                trunMapPage(context, obj, 0);
            }
        });
        if (simNavi) {
            Configs.NAV_ROUTE_EXIST_CONTENT = "主人，正在模拟导航，此操作将结束模拟导航，是否继续？";
        } else {
            Configs.NAV_ROUTE_EXIST_CONTENT = "主人，正在导航中，此操作将结束导航，是否继续？";
        }
        PopDialogManager.getInstance(context).addDialogID(42);
    }

    /**
     * Wraps the caller's listener so results are forwarded only when it is non-null. The result is
     * shown through showEpidemicData only when that listener is non-null, sourceType is 0 and
     * fromMain is true.
     */
    public static void requestEpidemicData(Context context, boolean fromMain, ISearchListener iSearchListener) {
        SearchParamBean bean = new SearchParamBean();
        ISearchControl iSearchControl = new OnlineEpidemicSearch();
        bean.setContext(context);
        bean.setiSearchListener(new ISearchListener() {
            @Override
            public void onSearchResponseSuccess(Object data, SearchParamBean searchParamBean, int sourceType) {
                if (iSearchListener != null) {
                    iSearchListener.onSearchResponseSuccess(data, searchParamBean, sourceType);
                    if (sourceType == 0 && fromMain) {
                        showEpidemicData(context, (SearchResult) data);
                    }
                }
            }
        });
        // The car point must be non-null here; its x becomes the longitude and its y the latitude.
        Point point = NaviManager.getNaviManager().getCarPoint();
        bean.setLongitude(point.x);
        bean.setLatitude(point.y);
        iSearchControl.doSearch(bean);
    }

    /**
     * Runs an online search for the first page of 15 results around mapCenter. A nearby range is
     * set only for positive values, so 0 or a negative value leaves a plain keyword search. A
     * non-null city replaces the given searchType with "from_distribution".
     */
    public static void voiceSearch(Context context, Point mapCenter, String text, String searchType, int nearByRange, ISearchListener iSearchListener, String city) {
        SearchParamBean bean = new SearchParamBean();
        ISearchControl iSearchControl = new OnLineVoiceSearch();
        bean.setOnline(true);
        bean.setKeyWord(text);
        bean.setContext(context);
        bean.setPageSize(15);
        bean.setPageNum(1);
        bean.setiSearchListener(iSearchListener);
        bean.setLongitude(mapCenter.x);
        bean.setLatitude(mapCenter.y);
        if (nearByRange > 0) {
            bean.setRang(nearByRange);
            bean.setNearby(true);
        }
        bean.setSearchType(searchType);
        if (city != null) {
            bean.setCity(city);
            bean.setSearchType("from_distribution");
        }
        iSearchControl.doSearch(bean);
    }


    //过滤数据
    @FunctionalInterface
    public interface FilterPhoneFunction {
        /**
         * Runs after the permissions are granted and after initMapNavi has been called.
         */
        void filter();
    }

    /**
     * Requests three permissions under code 101. On grant, map navigation is initialised before
     * the filter runs, and filterFunction must be non-null by then.
     */
    public static void requestPermission(FilterPhoneFunction filterFunction) {
        String[] permissionPhoneArrays = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        XPermissionManager.getInstance(MainActivity.getInstance()).requestPermissions(101, permissionPhoneArrays, new XPermissionManager.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                MainActivity.getInstance().initMapNavi();
                filterFunction.filter();//过滤数据
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissionArrays, boolean isShow, String groupName) {
                // A denial opens settings dialog 102 only when isShow is true; otherwise it is
                // ignored.
                if (isShow) {
                    PopDialogManager.getInstance(MainActivity.getInstance()).showPermissionDialog(102, groupName, new OnDialogListener() {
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

            @Override
            public void onShowTips(int TAG, boolean isShow) {
                // Tips are shown only when Configs.isConnectCar is set, but they are hidden
                // whenever isShow is false.
                if (isShow) {
                    if (Configs.isConnectCar) {
                        PermissionLimitViewManager.getInstance(MainActivity.getInstance()).showPermissonTips(TAG);
                    }
                } else {
                    PermissionLimitViewManager.getInstance(MainActivity.getInstance()).dismissPermissionTips();
                }

            }
        });
    }

    /**
     * Returns true only for the listed type codes; every other value, including 0, returns false.
     */
    private static boolean isCamera(int type) {
        switch (type) {
            case 1:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 51:
            case 128:
            case 132:
                return true;
            default:
                return false;
        }
    }
}
