package com.ellaza.meldeza.launcher.common.constants;

import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.meldeza.android.welink.wechat.model.ContactInfo;

/** The app's running state, shared by every part of the launcher. */
public class Configs {

    // link to the car
    public static boolean isConnectCar;
    public static boolean isConnecting;
    public static boolean IS_COMMUNICATION_OK;
    /** The head unit shows this app (true until the car says otherwise). */
    public static boolean isHuForeground = true;
    public static boolean whitelockState;
    public static boolean isGoConnectBlueTooth;
    public static boolean isOpenMIniMap;
    public static boolean isMIniMap;
    public static int videoWidth;
    public static int videoHeight;

    // app and screens
    public static boolean isForeground;
    public static boolean isHideDisclaimer;
    public static boolean isDisclaimerShowing;
    public static boolean isShowAitalkView;
    public static boolean isShowWXSendView;
    public static boolean isShowWeChatQRcode;
    public static boolean isShowDialog;
    public static boolean isShowRequestPermission;
    public static boolean isShowRequestPermissionDialog;
    public static boolean isRequestAudioPermission;
    public static boolean isRequestLocationPermission;
    public static boolean isRequestContenctPermission;
    public static boolean isSettingExit;
    public static boolean isKeyboardStart;
    public static boolean isWXDebug;
    public static long Time_Last_Pause;
    public static int wechat_logout_time_stamp;

    // car and phone states
    public static boolean isTelphoneState;
    public static boolean isStandbyState;
    public static boolean isSwitchDoorState;
    public static boolean isRVCState;
    public static boolean isUSBRecordState;

    // voice and sound
    public static boolean isOpenArouse;
    public static boolean isOpenPCM;
    public static boolean isOpenNaviPCM;
    public static boolean isAitalkMute;
    public static boolean isMusicAitalkMute;
    public static boolean isHUMusicMute;
    public static boolean isStreamMute;
    public static boolean isSavePcm;
    public static boolean navi_Brocast;
    public static boolean isNaviPlayingPCM;
    public static boolean isNewsPlayingPCM;
    public static boolean isPlayingBV;
    public static boolean isVRPlayingPCM;
    public static boolean isWCPlayingPCM;
    public static boolean isBackgroundVRPlayingPCM;
    public static int pcmCurSourceState;
    public static int pcmNewsCurSourceState;
    public static int pcmWXCurSourceState;
    public static int pcmBackgroundVRCurSourceState;
    public static String SOUND_NAV;
    public static AppUtils.RecordType recordingType;

    // hot-word hints
    public static int launchIndex;
    public static int navIndex;
    public static int musicIndex;
    public static int startNavIndex;

    // navigation
    public static boolean isInitNivaEngine;
    public static boolean isNaving;
    public static String NAV_ROUTE_EXIST_CONTENT;
    public static String NAV_ROUTE_EXIS;
    public static String NAV_DELETECITY_TIP_CONTENT;

    // weather, news, messages
    public static boolean isGetWeather;
    public static boolean isshowLimit;
    public static String STR_LIMIT;
    public static String CHANNEL_URL = "http://news.example/news/channel";
    public static String NEWSLIST_URL = "http://news.example/news/list";
    public static String NEWSCONTENT_URL = "http://news.example/news/content";
    public static ContactInfo currentContactInfo;

    /** Phones on which the app switches its own pages through the car's adb start command. */
    private static final String[] ADAPTER_PHONES = {};

    public static boolean isAdapterPhone(String model) {
        if (model == null) {
            return false;
        }
        for (String m : ADAPTER_PHONES) {
            if (m.equalsIgnoreCase(model.trim())) {
                return true;
            }
        }
        return false;
    }
}
