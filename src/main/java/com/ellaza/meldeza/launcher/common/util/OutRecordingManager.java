/*
 * Static helpers that act on the launcher's main activity, its page system, the messaging platform
 * and the voice broadcaster. Most navigation helpers follow one pattern: if the target page is the
 * activity's current page, a numeric action is sent to it with sendToPage; otherwise the page is
 * opened with showPage, carrying the argument in a FilterObj. Callers must pass a context that is
 * really a MainActivity, because many helpers cast to it. One piece of state is shared: a music
 * list stored by setXiMaMusicZhuanJiInfoList, which playXMLYID consumes and resets to null, so the
 * setter must run before each playXMLYID call. showPageByModel maps numeric mode codes onto these
 * helpers.
 */
package com.ellaza.meldeza.launcher.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.PageObject;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.manager.PlatformManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.sendDataToCarManager;
import com.ellaza.meldeza.launcher.views.view.settingpage.SettingPage;
import com.ellaza.meldeza.launcher.views.view.settingpage.SettingPageMessageView;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; every member is static, so the music list below is shared across all
 * callers.
 */
public class OutRecordingManager {

    /**
     * Filled by setXiMaMusicZhuanJiInfoList and handed to the page by playXMLYID, which then
     * clears it and sets it to null.
     */
    private static List<XiMaMusicInfo> xiMaMusicZhuanJiInfoList;
    /**
     * Values accepted as telphoneType by playRescueTel.
     */
    public static int TELPHONE_LAND_RESCUE = 1;
    public static int TELPHONE_ALLIANCE_HEALTH = 2;
    public static int TELPHONE_HELP = 3;


    public static void setXiMaMusicZhuanJiInfoList(List<XiMaMusicInfo> xiMaMusicZhuanJiInfoList) {
        OutRecordingManager.xiMaMusicZhuanJiInfoList = xiMaMusicZhuanJiInfoList;
    }

    /**
     * The type picks the number and, for the first two types, a statistics event; TELPHONE_HELP
     * logs no event. Any other type leaves telnum empty, and the empty string is still passed on
     * to be dialled or sent.
     */
    public static void playRescueTel(Context mContext, int telphoneType) {
        String telnum = "";
        if (telphoneType == TELPHONE_LAND_RESCUE) {
            telnum = "021-55501234";
            StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Launcher_RescuePage_RoadCall");
            Uri mTelUri = Uri.parse(String.format("tel:%s", telnum));
        } else if (telphoneType == TELPHONE_ALLIANCE_HEALTH) {
            telnum = "010-55505678";
            StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Launcher_RescuePage_HealthCall");
            Uri mTelUri = Uri.parse(String.format("tel:%s", telnum));
        } else if (telphoneType == TELPHONE_HELP) {
            telnum = "4005550000";
            Uri mTelUri = Uri.parse(String.format("tel:%s", telnum));
        }
        // If the connected head unit reports call support, the number is sent to the car;
        // otherwise the call is placed on the phone through CommonUtil.makeCall.
        if (WLMuManager.getInstance(mContext).isHuSupportCall()) {
            sendDataToCarManager.getInstance(mContext).sendToCarTelphone(mContext, telnum);
        } else {
            CommonUtil.makeCall(mContext, telnum);
        }
    }


    public static boolean isWXLogin(Context mContext) {
        return PlatformManager.getInstance(mContext).isLogin();
    }

    public static void messageVoiceReply(Context mContext, ContactInfo user) {
        // Replying is refused with an alert while Configs.isConnectCar is set and
        // AppUtils.isCarLifeForeground() is false; the cast requires mContext to be a
        // MainActivity.
        if (Configs.isConnectCar && !AppUtils.isCarLifeForeground()) {
            ((MainActivity) mContext).showAlert(R.string.message_send_unavailable);
        } else {
            SenderDialog.getInstance(mContext).showFullScreenWithPremission(user);
        }
    }

    /**
     * Plays only the first non-empty message list found across all maps, then returns, so at most
     * one list is queued per call.
     */
    public static void messageVoicePlaySingle(Context mContext) {
        List<Map<String, List<WeChatMessageBean>>> mapList = PlatformManager.getInstance(mContext).getMessageList();
        if (mapList != null && mapList.size() > 0) {
            for (Map<String, List<WeChatMessageBean>> map : mapList) {
                for (Map.Entry<String, List<WeChatMessageBean>> entry : map.entrySet()) {
                    List<WeChatMessageBean> messageList = entry.getValue();
                    if (messageList != null && messageList.size() > 0) {
                        List<WeChatMessageBean> lastMessageBean = VoiceBroadcast.getInstance(mContext).getTempBreakQueue();
                        // If the broadcaster's interrupt queue already starts with a message from
                        // the same source id, nothing is queued. For example, if the queue head
                        // and this list's head both have source "a", the call returns without
                        // re-reading them.
                        if (lastMessageBean != null && lastMessageBean.size() > 0) {
                            WeChatMessageBean weChatMessageBean = lastMessageBean.get(0);
                            WeChatMessageBean weChatMessage = messageList.get(0);
                            if (TextUtils.equals(weChatMessageBean.getSourceId(), weChatMessage.getSourceId())) {
                                return;
                            }
                        }
                        VoiceBroadcast.getInstance(mContext).breakIn(messageList);
                        return;
                    }
                }
            }
        }
    }


    /**
     * Order: mute the platform first, then notify page 4 with action 601, then restyle the
     * settings button if the settings page is showing.
     */
    public static void messageDisturb(Context mContext, boolean isMute) {
        PlatformManager.getInstance(mContext).onMute(isMute);
        ((MainActivity) mContext).sendToPage(4, 601, isMute);
        updataSetingView(mContext, isMute);
    }
    /**
     * Requires the list from setXiMaMusicZhuanJiInfoList to be non-null; with a null list the
     * clear() call throws a NullPointerException.
     */
    public static void playXMLYID(MainActivity mContext, int xmPosition) {
        StatisticsManager.getInstance().onEvent_ModuleOpen(mContext, "Himalaya");
        // When page 10018 is already current, the position and list go to it as action 209;
        // otherwise page 10018 is opened with the same data in a FilterObj.
        if (10018 == mContext.getCurrentPagePosition()) {
            FilterObj filterObj = new FilterObj();
            filterObj.setPosition(xmPosition);
            filterObj.setTag(xiMaMusicZhuanJiInfoList);
            filterObj.setAction(209);
            mContext.sendToPage(10018, 209, filterObj);
            // Resetting the shared list means a second playXMLYID call needs a fresh list from
            // setXiMaMusicZhuanJiInfoList.
            xiMaMusicZhuanJiInfoList.clear();
            xiMaMusicZhuanJiInfoList = null;
        } else {
            FilterObj titleFilterObj = new FilterObj();
            titleFilterObj.setTag(xiMaMusicZhuanJiInfoList);
            titleFilterObj.setPosition(xmPosition);
            titleFilterObj.setAction(209);
            mContext.showPage(mContext.getCurrentPagePosition(), 10018, titleFilterObj, false, null, null);
            xiMaMusicZhuanJiInfoList.clear();
            xiMaMusicZhuanJiInfoList = null;
        }
    }
    /**
     * Acts only when the current page object holds a SettingPage; the view returned by
     * getSettingPageNaviView is cast to SettingPageMessageView, and its button style follows the
     * mute flag.
     */
    private static void updataSetingView(Context mContext, boolean isMute) {
        PageObject obj = ((MainActivity) mContext).getCurrentPageObj();
        if (obj != null) {
            BasePage page = obj.getPage();
            if (page instanceof SettingPage) {
                SettingPageMessageView mSettingPageNaviView = (SettingPageMessageView) ((SettingPage) page).getSettingPageNaviView();
                if (mSettingPageNaviView != null) {
                   mSettingPageNaviView.setButtonStyle(isMute);
                }
            }
        }
    }
    /**
     * A null context is ignored. Page 4 is always shown, and a login is started only when the
     * caller asks for the QR image and Configs.isShowWeChatQRcode allows it.
     */
    public static void startWechatLoginView(Context mContext, boolean isShowQRImg) {
        if (mContext == null){
            return;
        }
        ((MainActivity) mContext).showPage(-1, 4,
                null, true, null, null);
        if (isShowQRImg && Configs.isShowWeChatQRcode) {
            PlatformManager.getInstance(mContext).login();
        }
    }

    public static void startSettingPageMessageView(Context mContext) {
        ((MainActivity) mContext).sendToPage(10014,
                303, true);
    }

    public static void logoutWechat(Context mContext) {
        PlatformManager.getInstance(mContext).logout();
    }


    /**
     * True while OutCallNaviManager holds a group-navigation contact.
     */
    public static boolean isWXGroupNavi() {
        return OutCallNaviManager.getWxGroupNaviContactInfo() != null;
    }

    public static void stopWechatGroupNavi(Context mContext) {
        PlatformManager.getInstance(mContext).stopGroupShare();
    }

    /**
     * Reports whether the broadcaster is in break-in or live-in playback; isWechatMessagePlaying
     * gives the same result.
     */
    public static boolean wxPlayState(Context mContext) {
        return VoiceBroadcast.getInstance(mContext).isBreakIn() ||
                VoiceBroadcast.getInstance(mContext).isLiveIn();
    }

    public static boolean isWechatMessagePlaying(Context mContext) {
        boolean isLiveIn = VoiceBroadcast.getInstance(mContext).isLiveIn();
        boolean isBreakIn = VoiceBroadcast.getInstance(mContext).isBreakIn();
        if (isLiveIn || isBreakIn) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts the maps in the message list, one per friend, including maps whose lists are empty; a
     * null list gives 0.
     */
    public static int getMessageCountByFriend(Context mContext) {
        List<Map<String, List<WeChatMessageBean>>> mapList = PlatformManager.getInstance(mContext).getMessageList();
        if (mapList == null) {
            return 0;
        } else {
            return mapList.size();
        }
    }

    /**
     * Counts only maps that contain at least one non-empty list; the break stops a map from being
     * counted twice. For example, three maps where one holds only empty lists give 2 here but 3
     * from getMessageCountByFriend.
     */
    public static int getMessageCountByGroup(Context mContext) {
        List<Map<String, List<WeChatMessageBean>>> mapList = PlatformManager.getInstance(mContext).getMessageList();
        if (mapList == null) {
            return 0;
        } else {
            int count = 0;
            for (Map<String, List<WeChatMessageBean>> map : mapList) {
                for (Map.Entry<String, List<WeChatMessageBean>> entry : map.entrySet()) {
                    List<WeChatMessageBean> messageList = entry.getValue();
                    if (messageList != null && messageList.size() > 0) {
                        count++;
                        break;
                    }
                }
            }
            return count;
        }
    }

    /**
     * On page 10014 the new state is forwarded as action 302 and Configs is left untouched;
     * elsewhere Configs.isOpenArouse is updated and saved under "isOpenArouse".
     */
    public static void setVoiceOpenState(MainActivity activity, boolean isOpen) {
        if (10014 == activity.getCurrentPagePosition()) {
            activity.sendToPage(10014, 302, isOpen);
        } else {
            if (isOpen) {
                // Already open: returns without writing the preference again. Closing always
                // writes.
                if (Configs.isOpenArouse) {
                    return;
                } else {
                    Configs.isOpenArouse = true;
                    MyPreferenceManager.getInstance(activity).commitBoolean("isOpenArouse", Configs.isOpenArouse);
                }
            } else {
                Configs.isOpenArouse = false;
                MyPreferenceManager.getInstance(activity).commitBoolean("isOpenArouse", Configs.isOpenArouse);
            }
        }
    }
    /**
     * A null activity is ignored.
     */
    public static void goNavPage(MainActivity mainActivity) {
        if (mainActivity != null) {
            mainActivity.showPageByMuChannel(2);
        }
    }

    /**
     * Page 10014 gets the argument as action 304 when current; otherwise it is opened with the
     * argument as the FilterObj tag.
     */
    public static void goToSettingPage(MainActivity activity, int other) {
        if (10014 == activity.getCurrentPagePosition()) {
            activity.sendToPage(10014, 304, other);
        } else {
            FilterObj navigationRouteFilterObj = new FilterObj();
            navigationRouteFilterObj.setTag(other);
            activity.showPage(activity.getCurrentPagePosition(), 10014, navigationRouteFilterObj, false, null, null);
        }
    }
    /**
     * Same pattern for page 10023 with action 501; when the page is opened, the FilterObj also
     * carries type 1.
     */
    public static void goToHelpgPage(MainActivity activity, int other) {
        if (10023 == activity.getCurrentPagePosition()) {
            activity.sendToPage(10023, 501, other);
        } else {
            FilterObj navigationRouteFilterObj = new FilterObj();
            navigationRouteFilterObj.setTag(other);
            navigationRouteFilterObj.setType(1);
            activity.showPage(activity.getCurrentPagePosition(), 10023, navigationRouteFilterObj, false, null, null);
        }
    }
    /**
     * Page 7 receives action 23. Page 8 receives action 25 only when other is 83; with any other
     * value, page 7 is opened from page 8 instead. For example, other = 5 on page 8 opens page 7.
     */
    public static void goToNewPage(MainActivity activity, int other) {
        if (7 == activity.getCurrentPagePosition()) {
            activity.sendToPage(7, 23, other);
        } else if (8 == activity.getCurrentPagePosition() && other == 83) {
            activity.sendToPage(8, 25, other);
        } else {
            FilterObj navigationRouteFilterObj = new FilterObj();
            navigationRouteFilterObj.setTag(other);
            activity.showPage(activity.getCurrentPagePosition(), 7, navigationRouteFilterObj, false, null, null);
        }
    }

    /**
     * Only pages 7 and 8 are notified; on any other page the call does nothing.
     */
    public static void goNewsPageReceive(MainActivity activity, int other) {
        if (7 == activity.getCurrentPagePosition()) {
            activity.sendToPage(7, 24, other);
        } else if (8 == activity.getCurrentPagePosition()) {
            activity.sendToPage(8, 25, other);
        }

    }
    /**
     * Sends actionId with a null payload to whichever of pages 7 or 8 is current, and does nothing
     * elsewhere.
     */
    public static void sendDataToNews(MainActivity activity, int actionId, Object otherObj) {
        if (7 == activity.getCurrentPagePosition()) {
            activity.sendToPage(7, actionId, null);
        } else if (8 == activity.getCurrentPagePosition()) {
            activity.sendToPage(8, actionId, null);
        }
    }

    /**
     * Returns 0 when there is no current page object, -1 when the object holds no page, and
     * otherwise the page's own view position.
     */
    public static int getCurrentPageIndex(Context mContext) {
        int currentPageIndex = 0;
        PageObject obj = ((MainActivity) mContext).getCurrentPageObj();
        if (obj != null) {
            BasePage page = obj.getPage();
            if (page == null) {
                currentPageIndex = -1;
            } else {
                currentPageIndex = page.getMyViewPosition();
            }
        }
        return currentPageIndex;
    }

    /**
     * Page 1 receives action 222 when current; otherwise it is reached through showJumpFirstPage
     * rather than showPage.
     */
    public static void goToHomePage(MainActivity activity, int other) {
        if (1 == activity.getCurrentPagePosition()) {
            activity.sendToPage(1, 222, other);
        } else {
            FilterObj navigationRouteFilterObj = new FilterObj();
            navigationRouteFilterObj.setTag(other);
            activity.showJumpFirstPage(activity.getCurrentPagePosition(), 1, navigationRouteFilterObj, null, null);
        }
    }

    /**
     * Does nothing when page 10017 is already current, so the playing flag is not delivered to an
     * open page.
     */
    public static void startLoclMusic(MainActivity activity, boolean isPlayingMusic) {
        if (10017 != activity.getCurrentPagePosition()) {
            FilterObj filterObj = new FilterObj();
            filterObj.setTag(isPlayingMusic);
            activity.showPage(activity.getCurrentPagePosition(), 10017, filterObj, true, null, null);
        }
    }
    /**
     * Unlike startLoclMusic, an already open page 10016 still receives the flag as action 224.
     */
    public static void startQQMusic(MainActivity activity, boolean isPlayingMusic) {
        if (10016 == activity.getCurrentPagePosition()) {
            activity.sendToPage(10016, 224, isPlayingMusic);
        } else {
            FilterObj filterObj = new FilterObj();
            filterObj.setTag(isPlayingMusic);
            activity.showPage(activity.getCurrentPagePosition(), 10016, filterObj, true, null, null);
        }
    }
    /**
     * Always calls showPage for page 10016 with tag 3, even when that page is already current.
     */
    public static void downQQ(MainActivity activity) {
        FilterObj filterObj = new FilterObj();
        filterObj.setTag(3);
        activity.showPage(activity.getCurrentPagePosition(), 10016, filterObj, true, null, null);
    }
    /**
     * Opens page 10018 with tag 3 only when it is not already current.
     */
    public static void startXMLYMusic(MainActivity activity) {
        if (10018 != activity.getCurrentPagePosition()) {
            FilterObj filterObj = new FilterObj();
            filterObj.setTag(3);
            activity.showPage(activity.getCurrentPagePosition(), 10018, filterObj, true, null, null);
        }
    }

    /**
     * Dispatches a numeric mode code to a navigation helper; codes with no case are ignored.
     * Several codes share a target, such as 173 and 174, or 191 and 192.
     */
    public static void showPageByModel(MainActivity activity, int switchModel) {
        switch (switchModel) {
            case 9:
                OutCallNaviManager.goHome(activity);
                break;
            case 10:
                OutCallNaviManager.goCom(activity);
                break;
            case 21:
                startLoclMusic(activity, true);
                break;
            case 22:
                startQQMusic(activity, true);
                break;
            case 67:
                goToHomePage(activity, 1);
                break;
            case 99:
                // Unlike cases 9 and 10, these variants also pass the current page position to
                // OutCallNaviManager.
                OutCallNaviManager.goHome(activity, activity.getCurrentPagePosition());
                break;
            case 101:
                OutCallNaviManager.goCom(activity, activity.getCurrentPagePosition());
                break;
            case 110:
                // The stored contact is used once and then cleared, so repeating code 110 does
                // nothing until a new contact is stored.
                if (Configs.currentContactInfo != null) {
                    SenderDialog.getInstance(activity).showFullScreenWithPremission(Configs.currentContactInfo);
                    Configs.currentContactInfo = null;
                }
                break;
            case 114:
                goToHomePage(activity, 0);
                break;
            // Always opens page 3 with flag 402, even when page 3 is current, whereas codes 121
            // and 123 send an action to an open page 3.
            case 120: {
                FilterObj filterObj = new FilterObj();
                filterObj.setFlag(402);
                activity.showPage(activity.getCurrentPagePosition(), 3, filterObj, false, null, null);
                break;
            }
            case 121:
                if (activity.getCurrentPagePosition() == 3) {
                    activity.sendToPage(3, 401, null);
                } else {
                    FilterObj filterObj = new FilterObj();
                    filterObj.setFlag(401);
                    activity.showPage(activity.getCurrentPagePosition(), 3, filterObj, false, null, null);
                }
                break;
            case 123:
                if (activity.getCurrentPagePosition() == 3) {
                    activity.sendToPage(3, 403, null);
                } else {
                    FilterObj filterObj = new FilterObj();
                    filterObj.setFlag(403);
                    activity.showPage(activity.getCurrentPagePosition(), 3, filterObj, false, null, null);
                }
                break;
            case 170:
                OutCallNaviManager.openDataUpdatePageDownList(activity);
                break;
            case 171:
                OutCallNaviManager.openDataUpdatePageCityList(activity);
                break;
            case 172:
                OutCallNaviManager.openMyTripPage(activity);
                break;
            case 173:
            case 174:
                OutCallNaviManager.showDestHistory(activity);
                break;
            case 175:
                OutCallNaviManager.showFavoriteView(activity);
                break;
            case 176:
                goToSettingPage(activity, 3);
                break;
            case 190:
                goToSettingPage(activity, 0);
                break;
            case 191:
            case 192:
                goToHelpgPage(activity, 0);
                break;
            case 195:
                goToSettingPage(activity, 1);
                break;
            case 197:
                goToSettingPage(activity, 2);
                break;
            case 205:
                goToHelpgPage(activity, 2);
                break;
            case 194:
            case 196:
            case 203:
            case 210:
            case 211:
                // open the WeChat page, requesting a login QR code only when not yet logged in
                if (OutRecordingManager.isWXLogin(activity)) {
                    startWechatLoginView(activity, false);
                } else {
                    startWechatLoginView(activity, true);
                }
                break;
            default:
                break;
        }
    }



}
