/*
 * Turns one recognised voice command into a spoken reply and an app action. dealIntention is the
 * entry point: it drops empty intentions, handles exit, and filters out intentions the current
 * scene does not accept; dealAllCommand then sends each intention string to a parse method. The
 * parse methods read semantic slots through getSemanticFormKey and end in
 * SoundRecordManager.playSceneData, which takes a reply text, an optional PlayData payload and the
 * next scene state code, or in a direct page switch or dismiss. Map, phone book, contact and audio
 * search results are kept in fields, so a later SELECT, CONFIRM or page command can index into the
 * list from the previous turn. Public callbacks such as wechatSearchResult and setNextPagePlay
 * read soundRecordManager, which only dealIntention assigns, so they rely on dealIntention having
 * run first.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.service;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.AitalkConstants;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.Dialogue;
import com.ellaza.meldeza.launcher.common.provider.SearchProvider;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.common.util.QPlayUtil;
import com.ellaza.meldeza.launcher.models.bean.AiuiSemanticBean;
import com.ellaza.meldeza.launcher.models.bean.DriveResult;
import com.ellaza.meldeza.launcher.models.bean.PhoneContact;
import com.ellaza.meldeza.launcher.models.bean.PlayData;
import com.ellaza.meldeza.launcher.models.bean.Poi;
import com.ellaza.meldeza.launcher.models.bean.WechatSearchBean;
import com.ellaza.meldeza.launcher.models.bean.navi.City;
import com.ellaza.meldeza.launcher.models.bean.navi.DistrictSwap;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchListener;
import com.ellaza.meldeza.launcher.presenters.manager.PlatformManager;
import com.ellaza.meldeza.launcher.presenters.manager.SoundRecordManager;
import com.ellaza.meldeza.launcher.presenters.manager.WmAitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.AiuiResultAdapter;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.SpeechResult;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.contact.AitalkPhoneContactSearchResult;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds the dialogue state between voice turns. The POI, phone, contact and
 * audio lists filled by one command are the lists that a later numbered selection, confirmation or
 * page change reads, so replacing or clearing a list changes what the next turn can select.
 */
public class AitalkParseData {

    /**
     * Lazily created by getInstence and never reset, so every caller in the process shares the
     * lists and names stored below.
     */
    private static AitalkParseData aitalkParseData;
    /**
     * searchName is the only one of these four with an initial value. It holds the POI topic that
     * parseSmapData turns into a search type. searcName and searcType keep the last map query, so
     * the getPoi city retry can repeat it. sogouName holds the contact name that searchWxPeople
     * sends to the contact search.
     */
    private String sogouName, searcName, searcType, searchName = "";
    /**
     * Assigned only at the start of dealIntention, and then reused by every private handler and by
     * the public paging and search-result methods.
     */
    private SoundRecordManager soundRecordManager;
    /**
     * Replaced on every accepted wechatSearchResult call by the platform contacts map. Keys are
     * user names, matched against the user names in the search response.
     */
    private Map<String, ContactInfo> map_wechat_contacts = new HashMap<>();
    /**
     * Contacts matched by the last search, in search-response order. SELECT maps a spoken number n
     * to index n-1, and CONFIRM in states 705/708 takes index 0.
     */
    private List<ContactInfo> wechat_contacts = new ArrayList<>();
    //POI 搜索结果
    private List<Poi> vPois = null;
    /**
     * Phone candidates for numbered selection. parsePhoneBookData replaces the list with the
     * search result. A DIAL with an explicit number replaces it with a one-element list.
     */
    private List<PhoneContact> contacts = null;
    /**
     * Tracks parsed from the last audio search response. getFMData recreates the list before
     * parsing, and the select and title methods use its size as the number of choices.
     */
    private List<XiMaMusicInfo> xiMaMusicZhuanJiInfoList;
    /**
     * Kept so that releasProvider can cancel the request. getFMData overwrites the field on every
     * search, so only the newest provider can be cancelled.
     */
    private SearchProvider provider;
    /**
     * Destination text taken from the endLoc.ori_loc slot. It is compared with CURRENT_ORI_LOC and
     * with the home and company words before it is searched.
     */
    private String navName;

    /**
     * Private, so getInstence is the only way to get an instance.
     */
    private AitalkParseData() {

    }

    /**
     * Returns the single instance. The first null check skips locking once the instance exists,
     * and the second runs under the class lock.
     */
    public static AitalkParseData getInstence() {

        if (aitalkParseData == null) {

            synchronized (AitalkParseData.class) {
                // Re-checked under the lock, because another thread may have created the instance
                // while this one waited. Without this check a second instance could replace the
                // first and lose its stored lists.
                if (aitalkParseData == null) {
                    aitalkParseData = new AitalkParseData();
                }
            }
        }

        return aitalkParseData;
    }

    /**
     * Fallback reply for commands that cannot be handled. It speaks a random phrase from the
     * not-supported list and moves to scene state 24. The null guard matters because this method
     * is public and is also reached from parsePhoneBookData, which may run before dealIntention
     * has set the field.
     */
    public void noSupportIndex() {
        if (soundRecordManager != null) {
            soundRecordManager.playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NOSUPPORT), null, 24);
        }
    }

    /**
     * Gate for each recognised utterance: empty intention, then the exit instruction, then the
     * per-scene whitelist. Only commands that pass all three reach dealAllCommand. A rejected
     * command gets either the generic reply or a scene-specific re-prompt from
     * dealNotSupportCommand.
     */
    public void dealIntention(Context context, SpeechResult<AiuiSemanticBean> aiuiSemanticResult) {
        // Refreshed on every call, so the handlers below always use the manager instance that
        // exists at this moment.
        soundRecordManager = SoundRecordManager.getSoundRecordManager();

        // An empty intention string cannot be routed by the switch in dealAllCommand, so the
        // not-supported reply is given and nothing else happens.
        if (TextUtils.isEmpty(aiuiSemanticResult.getIntention())) {
            noSupportIndex();
            return;
        } else {
            //判断意图是否属于关闭语音
            if (aiuiSemanticResult.getIntention().equals("OS1195258364.INSTRUCTION") && "EXIT".equals(aiuiSemanticResult.getIntent())) {
                // The exit check runs before isSupportCommandsState. Saying exit therefore ends
                // the session even in scenes such as 15, which otherwise accept only CANCEL.
                soundRecordManager.playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_EXITAITALK), null, 28);
                return;
            }

            //判断用户指令是否在当前场景是否支持
            if (!isSupportCommandsState(aiuiSemanticResult)) {
                //返回不支持的说法
                dealNotSupportCommand(context);
                return;
            }

        }

        // Reached only with a non-empty intention that the current scene accepts.
        dealAllCommand(context, aiuiSemanticResult);

    }

    /**
     * Whitelist keyed on the current scene from getCurScene, not on the scene state. INSTRUCTION
     * intents are limited per scene: list scenes accept only CANCEL, SELECT and the two page
     * intents, and confirmation scenes accept only CONFIRM and CANCEL. Example: in scene 3 a
     * spoken CONFIRM returns false, so dealNotSupportCommand re-prompts. Scenes that are not
     * listed accept everything.
     */
    private boolean isSupportCommandsState(SpeechResult sResult) {
        // Logs the intention and scene next to each other, so a rejection can be matched to the
        // scene that caused it.
        Log.e("message", "isSupportCommandsState: intention:" + sResult.getIntention() + ",currentScene:" + soundRecordManager.getCurScene());

        switch (sResult.getIntention()) {
            case "OS1195258364.INSTRUCTION":
                // Scene 15, the empty contact search, accepts only CANCEL. Any scene not listed
                // falls through to true.
                int recordSceneState = soundRecordManager.getCurScene();
                switch (recordSceneState) {
                    case 3:
                    case 6:
                    case 11:
                    case 17:
                    case 33:
                        //上一页，取消，下一页，选择
                        return ("CANCEL".equals(sResult.getIntent())
                                || "SELECT".equals(sResult.getIntent())
                                || "PREPAGE".equals(sResult.getIntent())
                                || "NEXTPAGE".equals(sResult.getIntent()));
                    case 2:
                    case 8:
                    case 9:
                    case 13:
                    case 16:
                        //只支持确认取消
                        return ("CANCEL".equals(sResult.getIntent()) || "CONFIRM".equals(sResult.getIntent()));
                    case 15:
                        //只支持取消
                        return "CANCEL".equals(sResult.getIntent());
                }
                return true;

            case "mapU":
                // mapU is blocked in the phone, news, audio, contact and exit/delete confirmation
                // scenes. It still passes in navigation scenes 2 and 3 and in scenes 150 and 160,
                // so a new place search can replace the current one.
                int recordScene = soundRecordManager.getCurScene();
                switch (recordScene) {
                    case 6:
                    case 8:
                    case 9:
                    case 11:
                    case 13:
                    case 15:
                    case 16:
                    case 17:
                    case 32:
                    case 33:
                        return false;
                }
                return true;

            default:
                // Every other intention family is rejected in all selection and confirmation
                // scenes, including 150 and 160. There, only INSTRUCTION (which has no limit for
                // those scenes) and mapU get through.
                int sceneType = soundRecordManager.getCurScene();
                switch (sceneType) {
                    case 2:
                    case 3:
                    case 6:
                    case 8:
                    case 9:
                    case 11:
                    case 13:
                    case 15:
                    case 16:
                    case 17:
                    case 32:
                    case 33:
                    case 150:
                    case 160:
                        //选择、确认场景中不支持其它意图
                        return false;
                }
                return true;
        }
    }


    /**
     * Re-prompts after a rejected command, chosen first by scene and then by scene state. The
     * first miss asks again and moves to a second state; a miss in that state gives up. Example in
     * the navigation list: state 172 says "请说第几个或取消" and moves to 176; another rejected command in
     * 176 clears the dialogue list and moves to 178.
     */
    private void dealNotSupportCommand(Context context) {
        // Two values are read here: the scene state from getCurSceneType, which picks the prompt,
        // and the scene from getCurScene, which picks the block.
        int sceneState = soundRecordManager.getCurSceneType();
        Log.e("message", "不支持指令处理======" + sceneState);
        int recordScene = soundRecordManager.getCurScene();
        switch (recordScene) {
            case 2:
            case 3:
                //导航选择场景
                switch (sceneState) {
                    case 169:
                        soundRecordManager.playSceneData("请说确认或取消", null, 171);
                        break;
                    case 172:
                        soundRecordManager.playSceneData("请说第几个或取消", null, 176);
                        break;
                    case 171:
                    case 175:
                    case 176:
                        // The choice list is cleared before the "didn't hear" reply, so a later
                        // number no longer refers to a list that is no longer shown.
                        WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                        soundRecordManager.playSceneData("没听清，您还有什么需要", null, 178);
                        break;
                    default:
                        noSupportIndex();
                        break;
                }
                break;

            case 6:
                //电话选择场景
                switch (sceneState) {
                    case 51:
                        soundRecordManager.playSceneData("请说第几个或取消", null, 58);
                        break;
                    case 54:
                    case 58:
                        WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                        soundRecordManager.playSceneData("没听清，您还有什么需要", null, 59);
                        break;
                    default:
                        noSupportIndex();
                        break;
                }
                break;

            // News re-prompts twice, 121 then 124, ending in 125. This scene does not clear the
            // dialogue.
            case 11:
                //新闻选择场景
                switch (sceneState) {
                    case 121:
                        soundRecordManager.playSceneData("请重新说一下，您可以说第几条或翻页", null, 124);
                        break;
                    case 124:
                        soundRecordManager.playSceneData("小新没听懂，请重新再说一遍吧", null, 125);
                        break;
                    default:
                        noSupportIndex();
                        break;
                }
                break;

            // Scene 13 uses states 1 and 4. After the second miss the reply says navigation was
            // cancelled and the state moves to 5.
            case 13:
                switch (sceneState) {
                    case 1:
                        soundRecordManager.playSceneData("请说确认或取消", null, 4);
                        break;
                    case 4:
                        soundRecordManager.playSceneData("指令不正确，导航已取消", null, 5);
                        break;
                    default:
                        noSupportIndex();
                        break;
                }
                break;

            case 33:
                //喜马拉雅选择场景
                switch (sceneState) {
                    case 322:
                        soundRecordManager.playSceneData("请说第几个或取消", null, 329);
                        break;
                    case 325:
                    case 329:
                        WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                        soundRecordManager.playSceneData("没听清，您还有什么需要", null, 330);
                        break;
                    default:
                        noSupportIndex();
                        break;
                }
                break;

            // Scenes 150 and 160 wait for a home or company address. The second miss clears the
            // dialogue and returns to state 0. The first miss re-asks with 903 or 904, which are
            // also states that dealInstructiontoNo cancels.
            case 150:
                switch (sceneState) {
                    case 181:
                        SoundRecordManager.getSoundRecordManager().playSceneData("请直接说家的地址，不需要请说取消", null, 903);
                        break;
                    case 903:
                        WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                        SoundRecordManager.getSoundRecordManager().playSceneData("没听清，您还有什么需要", null, 0);
                        break;
                    default:
                        noSupportIndex();
                        break;
                }
                break;

            case 160:
                switch (sceneState) {
                    case 183:
                        SoundRecordManager.getSoundRecordManager().playSceneData("请直接说去公司的地址，不需要请说取消", null, 904);
                        break;
                    case 904:
                        WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                        SoundRecordManager.getSoundRecordManager().playSceneData("没听清，您还有什么需要", null, 0);
                        break;
                    default:
                        noSupportIndex();
                        break;
                }
                break;

            // Exit-navigation and delete-route confirmations re-prompt once (190 or 264), then
            // fall back to a general reply in 191 or 265.
            case 8:
                //退出导航确认场景
                switch (sceneState) {
                    case 187:
                        soundRecordManager.playSceneData("请说确认或取消", null, 190);
                        break;
                    case 190:
                        soundRecordManager.playSceneData("没听清，您还有什么需要？", null, 191);
                        break;
                    default:
                        noSupportIndex();
                        break;
                }
                break;

            case 9:
                //删除路线确认场景
                switch (sceneState) {
                    case 261:
                        soundRecordManager.playSceneData("请说确认或取消", null, 264);
                        break;
                    case 264:
                        soundRecordManager.playSceneData("没听清，您还有什么需要？", null, 265);
                        break;
                    default:
                        noSupportIndex();
                        break;
                }
                break;

            // Scenes 16 and 17 share one state set: 705 is the yes/no for a single contact, and
            // 710 is the numbered list. Either one leads to a clearing fallback in state 716.
            case 16:
            case 17:
                //微信好友选择场景
                switch (sceneState) {
                    case 705:
                        soundRecordManager.playSceneData("请说确认或取消", null, 708);
                        break;
                    case 710:
                        soundRecordManager.playSceneData("请说第几个或取消", null, 715);
                        break;
                    case 708:
                    case 713:
                    case 715:
                        WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                        soundRecordManager.playSceneData("没听清，您还有什么需要", null, 716);
                        break;
                    default:
                        noSupportIndex();
                        break;
                }
                break;

            default:
                noSupportIndex();
                break;
        }

    }

    //处理全量指令信息
    private void dealAllCommand(Context context, SpeechResult aiuiSemantic) {

        // Passes the scene state from getCurSceneType to the parsers that branch on it. The scene
        // from getCurScene was already checked in isSupportCommandsState.
        String intention = aiuiSemantic.getIntention();
        int recordSceneType = soundRecordManager.getCurSceneType();
        switch (intention) {

            case "OS1195258364.INSTRUCTION":
                //确认、取消、选择、上一页、下一页、回首页、帮助、拨打热线、设置、离线地图管理、下载离线地图、语音设置
                parseInstruction(context, aiuiSemantic, recordSceneType);
                break;
            //故事
            case "story":
                parseStory(context, aiuiSemantic, recordSceneType);
                break;
            //笑话
            case "joke":
                parseJoke(context, aiuiSemantic, recordSceneType);
                break;

            //股票、车牌、日期时间、计算、星座、生肖、字词、油价、节假日、疾病、谜语、成语接龙、如意AI
            case "stock":
            case "carNumber":
            case "datetimeX":
            case "AIUI.calc":
            case "constellation":
            case "chineseZodiac":
            case "wordsMeaning":
            case "petrolPrice":
            case "holiday":
            case "AIUI.virusSearch":
            case "AIUI.Riddle":
            case "AIUI.idiomSolitaire":
            case "RUYIAI.RuyiPoem":
            case "RUYIAI.RuyiGuessWho":
            case "RUYIAI.RuyiMasterBrain":
                // All of these intentions rely on the speech service's own answer text. parseSTC
                // speaks it, or gives the not-supported reply when it is empty.
                parseSTC(aiuiSemantic);
                break;
            //诗词
            case "poetry":
                parsePoetry(aiuiSemantic);
                break;
            //酒店
            case "hotelSearch":
                parseHotle(context, aiuiSemantic);

                break;

            //停车场
            case "parkingLot":
                parseCar(context, aiuiSemantic);
                break;
            //餐厅
            case "restaurantSearch":
                parseRestaurent(context, aiuiSemantic);
                break;

            //加油站
            case "gasStation":
                parseGasStation(context, aiuiSemantic);
                break;

            //天气
            case "weather":
                parseWeather(aiuiSemantic);
                break;

            case "OS1195258364.MUSIC":
                // This intention family covers opening the audio apps, not searching. Music search
                // goes through musicX below.
                parseVideo(aiuiSemantic);
                break;

            //地图设置
            case "OS1195258364.NAVIGATION":
                parseMapSetting(context, aiuiSemantic);
                break;
            //新闻
            case "news":
                parseNews(context, aiuiSemantic);
                break;
            //应用
            case "app":
                parseApp(context, aiuiSemantic);
                break;
            //电话
            case "telephone":
                parseTelephone(context, aiuiSemantic);
                break;
            //地图U
            case "mapU":
                parseMapU(context, aiuiSemantic);
                break;
            //百科
            case "baike":

                parseBaike(aiuiSemantic);
                break;

            //音乐
            case "musicPlayer_smartHome":
                parsePlayerData(context, aiuiSemantic);
                break;
            case "musicX":
                // musicX handles both playback control (INSTRUCTION) and search (PLAY), while
                // musicPlayer_smartHome above handles control only.
                parseMusicx(context, aiuiSemantic);
                break;
            //相声
            case "crossTalk":
                parseTalk(context, aiuiSemantic, recordSceneType);
                break;
            //评书
            case "storyTelling":
                parseTell(context, aiuiSemantic, recordSceneType);
                break;
            //有声小说
            case "novel":
                parseNovel(context, aiuiSemantic, recordSceneType);
                break;
            //有声书
            case "AIUI.audioBook":
                parseBook(context, aiuiSemantic, recordSceneType);
                break;
            //段子
            case "LEIQIAO.funnyPassage":
                parseDuanZi(context, aiuiSemantic, recordSceneType);
                break;
            //戏曲
            case "drama":
                parseDrma(context, aiuiSemantic, recordSceneType);
                break;
            //微信设置、免打扰、读消息、登录
            case "OS1195258364.WECHAT":
                parseWxSetting(context, aiuiSemantic);
                break;
            //微信发消息
            case "message":
                parseWechat(context, aiuiSemantic);
                break;
            //默认不支持指令
            default:
                noSupportIndex();
                break;
        }
    }

    /**
     * A joke comes either straight from the speech service or from an audio search. If the
     * response's "result" array is missing or empty, an audio search runs on the category slot, or
     * else the album slot. Otherwise the service's spoken answer is played in state 1035, or the
     * not-supported reply when that answer is empty.
     */
    private void parseJoke(Context context, SpeechResult<AiuiSemanticBean> aiuiSemantic, int recordSceneType) {
        String answer = aiuiSemantic.getResponse();
        // The adapter pulls the "result" field out of the raw response text, and fastjson parses
        // it as an array. A null result is treated the same as an empty one.
        String resultStr = new AiuiResultAdapter().parseJSONWithJSONObject(answer, "result");
        JSONArray jsonArray = JSON.parseArray(resultStr);
        if (jsonArray == null || jsonArray.size() == 0) {
            //没有直接结果时按分类或专辑搜索喜马拉雅
            AiuiSemanticBean catogoryValue = aiuiSemantic.getSemanticFormKey("category");
            AiuiSemanticBean albumValue = aiuiSemantic.getSemanticFormKey("album");
            // Stays empty when neither slot is present, and getFMData then searches with an empty
            // keyword.
            String name = "";
            if (catogoryValue != null) {
                name = catogoryValue.getValue();
            } else if (albumValue != null) {
                name = albumValue.getValue();
            }
            Log.e("message", "joke要搜索的数据======" + name);
            // The scene state is passed on, because dealFMScene only shows results in states 0,
            // 325 and 329.
            getFMData(context, name, recordSceneType);
        } else {
            if (!TextUtils.isEmpty(aiuiSemantic.getSpeechAnswer())) {
                soundRecordManager.playSceneData(aiuiSemantic.getSpeechAnswer(), null, 1035);
            } else {
                noSupportIndex();
            }
        }
    }

    //餐厅搜索
    private void parseRestaurent(Context context, SpeechResult aiuiSemantic) {
        // Builds the place query as city part + POI part + category part, then runs it with the
        // spoken radius. Example: city 上海 with no address slots, no location.poi, and category 火锅
        // without a name gives "上海" + "" + "火锅". With no slots at all the query becomes "餐馆".
        getSearchType(aiuiSemantic);
        String searchStart = getSearchAname(aiuiSemantic, "附近的");
        String searchMiddle = getSearchBname(aiuiSemantic, "附近的");
        String searchEnd = getSearchCname(aiuiSemantic, "餐馆");
        // 0 when no radius slot was heard, and that value is passed straight to the search.
        int index = getSearchRadius(aiuiSemantic);
        parseSmapData(context, searchStart + searchMiddle + searchEnd, index);
    }

    //酒店搜索
    private void parseHotle(Context context, SpeechResult aiuiSemantic) {
        // Example: city 上海, hotelLevel 5 and no name slot give "上海" + "" + "5星级" + "酒店", that is
        // "上海5星级酒店".
        getSearchType(aiuiSemantic);
        String searchStart = getSearchAname(aiuiSemantic, "附近的");
        String searchMiddle = getSearchBname(aiuiSemantic, "附近的");
        String searchEnd = getSearchCHotelname(aiuiSemantic);
        String searchHotel = getSearchDname(aiuiSemantic);
        int index = getSearchRadius(aiuiSemantic);
        parseSmapData(context, searchStart + searchMiddle + searchEnd + searchHotel, index);
    }

    //停车场搜索
    private void parseCar(Context context, SpeechResult aiuiSemantic) {
        // Sets the topic directly instead of reading endLoc.topic, so parseSmapData maps it to
        // for_parktopic. With no location slots both parts return "", and the query text is empty,
        // so the search relies on the topic alone.
        searchName = "parking";
        String searchStart = getSearchAname(aiuiSemantic, "附近的停车场");
        String searCenter = getSearchBname(aiuiSemantic, "附近的停车场");
        int index = getSearchRadius(aiuiSemantic);
        parseSmapData(context, searchStart + searCenter, index);
    }

    //加油站搜索
    private void parseGasStation(Context context, SpeechResult aiuiSemantic) {
        // Same as the parking search, but the topic maps to for_gasstationtopic in parseSmapData.
        searchName = "gas_station";
        String searchStart = getSearchAname(aiuiSemantic, "附近的加油站");
        String searCenter = getSearchBname(aiuiSemantic, "附近的加油站");
        int index = getSearchRadius(aiuiSemantic);
        parseSmapData(context, searchStart + searCenter, index);
    }

    /**
     * Reads the radius slot as a decimal integer, for example "500" gives 500. When the slot or
     * its value is missing the result is 0.
     */
    private int getSearchRadius(SpeechResult<AiuiSemanticBean> aiuiSemantic) {
        //搜索半径
        int index = 0;
        AiuiSemanticBean radiusValue = aiuiSemantic.getSemanticFormKey("radius");
        if (radiusValue != null && radiusValue.getValue() != null) {
            Log.e("message", "poi搜索的半径==" + radiusValue.getValue());
            index = Integer.parseInt(radiusValue.getValue());
        }
        return index;
    }

    /**
     * The category and name slots are joined when both are present. Either one alone replaces the
     * default, and the default stays when neither is present. Example: category 川菜 and name 火锅
     * give "川菜火锅".
     */
    private String getSearchCname(SpeechResult<AiuiSemanticBean> aiuiSemantic, String name) {
        AiuiSemanticBean catogoryValue = aiuiSemantic.getSemanticFormKey("category");
        AiuiSemanticBean cname = aiuiSemantic.getSemanticFormKey("name");
        if (catogoryValue != null || cname != null) {
            if (catogoryValue != null && cname != null) {
                name = catogoryValue.getValue() + cname.getValue();
            } else if (catogoryValue != null) {
                name = catogoryValue.getValue();
            } else {
                name = cname.getValue();
            }
        }
        return name;
    }

    /**
     * Level 5 gives "5星级". Without a hotelLevel slot the result is "", so no level word enters the
     * query.
     */
    private String getSearchCHotelname(SpeechResult<AiuiSemanticBean> aiuiSemantic) {
        String name = "";
        AiuiSemanticBean catogoryValue = aiuiSemantic.getSemanticFormKey("hotelLevel");
        if (catogoryValue != null) {
            name = catogoryValue.getValue() + "星级";
        }
        return name;
    }

    /**
     * A named POI is put in front of the suffix: poi 西单 with suffix "附近的" gives "西单附近的".
     * CURRENT_POI or a missing slot gives "", because the location is then taken from the device
     * position in getPoi.
     */
    private String getSearchBname(SpeechResult<AiuiSemanticBean> aiuiSemantic, String name) {
        String searchName;
        AiuiSemanticBean namem = aiuiSemantic.getSemanticFormKey("location.poi");
        if (namem != null) {
            searchName = namem.getValue();
            if (!"CURRENT_POI".equals(searchName)) {
                name = searchName + name;
            } else {
                name = "";
            }
        } else {
            name = "";
        }
        return name;
    }

    /**
     * With no city slot the result is "". With CURRENT_CITY the default passed in is kept. With a
     * named city, the detailed address slots win over the city name: cityAddr and areaAddr
     * together are joined, one alone is used, and if neither is present the city value itself is
     * used.
     */
    private String getSearchAname(SpeechResult<AiuiSemanticBean> aiuiSemantic, String name) {
        AiuiSemanticBean cityValue = aiuiSemantic.getSemanticFormKey("location.city");
        AiuiSemanticBean cityAddrValue = aiuiSemantic.getSemanticFormKey("location.cityAddr");
        AiuiSemanticBean areaAddrValue = aiuiSemantic.getSemanticFormKey("location.areaAddr");
        if (cityValue != null) {
            String citySearchName = cityValue.getValue();
            if (!"CURRENT_CITY".equals(citySearchName)) {
                if (cityAddrValue != null || areaAddrValue != null) {
                    if (cityAddrValue != null && areaAddrValue != null) {
                        name = cityAddrValue.getValue() + areaAddrValue.getValue();
                    } else if (cityAddrValue != null) {
                        name = cityAddrValue.getValue();

                    } else {
                        name = areaAddrValue.getValue();
                    }
                } else {
                    name = citySearchName;
                }
            }

        } else {
            name = "";
        }
        return name;
    }

    /**
     * The default word 酒店 is replaced whenever a name slot is present, so a named hotel is
     * searched by its name only.
     */
    private String getSearchDname(SpeechResult<AiuiSemanticBean> aiuiSemantic) {
        String name = "酒店";
        AiuiSemanticBean namem = aiuiSemantic.getSemanticFormKey("name");
        if (namem != null) {
            name = namem.getValue();
        }
        return name;
    }

    /**
     * Sets searchName to the topic, or to "" when none is present, so no earlier request's topic
     * carries over into parseSmapData.
     */
    private void getSearchType(SpeechResult<AiuiSemanticBean> aiuiSemantic) {
        AiuiSemanticBean searchType = aiuiSemantic.getSemanticFormKey("endLoc.topic");
        searchName = "";
        if (searchType != null) {
            searchName = searchType.getValue();
        }
    }

    //地图相关POI搜索
    private void parseMapU(Context context, SpeechResult<AiuiSemanticBean> aiuiSemantic) {

        // Map intents. CLOSE_MAP asks for confirmation when navigating, and otherwise replies
        // based on the current page. OPEN_MAP opens the map. QUERY and LOCATE search near a
        // landmark, locate the user, route home or to the company, or search the spoken
        // destination.
        String intention = aiuiSemantic.getIntent();
        if (TextUtils.isEmpty(intention)) {
            noSupportIndex();
            return;
        } else {

            if (intention.equals("CLOSE_MAP")) {
                //是否正在导航
                if (OutCallNaviManager.isNaving()) {
                    // Scene 8 accepts only CONFIRM or CANCEL. State 187 is handled by
                    // dealInstructiontoYes (exit) and dealInstructiontoNo (stay).
                    soundRecordManager.setCurScene(8);
                    soundRecordManager.isExitNaviScene = true;
                    soundRecordManager.playSceneData("确认退出导航吗？不需要请说取消", null, 187);
                } else {
                    // When not navigating, map page 20001, or MainActivity page position 100, gets
                    // the exit reply in state 163. The context is cast to MainActivity, so this
                    // path needs an activity context.
                    if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
                        soundRecordManager.playSceneData("即将退出导航", null, 163);
                    } else {
                        if (((MainActivity) context).getCurrentPagePosition() == 100) {
                            soundRecordManager.playSceneData("即将退出导航", null, 163);
                        } else {
                            soundRecordManager.playSceneData("您现在未在导航中，还有什么需要，关闭语音请说再见", null, 192);
                        }
                    }
                }
            } else if (intention.equals("OPEN_MAP")) {
                //打开导航界面
                openNav(context);

            } else if (intention.equals("QUERY") ||
                    intention.equals("LOCATE")) {
                //导航搜索
                Log.e("message", "POI的搜索");
                // These three ori_loc slots decide the branch: a landmark search, locating the
                // user, home or company, or a plain destination search.
                AiuiSemanticBean slandmark = aiuiSemantic.getSemanticFormKey("landmark.ori_loc");
                AiuiSemanticBean sEndLoc = aiuiSemantic.getSemanticFormKey("endLoc.ori_loc");
                AiuiSemanticBean sStartLoc = aiuiSemantic.getSemanticFormKey("startLoc.ori_loc");

                String searchStart = "";
                getSearchType(aiuiSemantic);
                //获取名称信息
                navName = "";
                // Reset before reading, so an earlier destination never carries into this request.
                if (sEndLoc != null) {
                    navName = sEndLoc.getValue();
                }
                // Any landmark other than the current position builds a near-landmark query with
                // radius 0. Example: landmark 西湖 and destination 酒店 give "西湖附近的酒店".
                if (slandmark != null && !slandmark.getValue().equals("CURRENT_ORI_LOC")) {
                    //查询某地附近的POI
                    searchStart = slandmark.getValue();
                    Log.e("message", searchStart + "附近的" + navName);
                    parseSmapData(context, searchStart + "附近的" + navName, 0);
                } else if (navName.equals("CURRENT_ORI_LOC")
                        && sStartLoc != null && sStartLoc.getValue().equals("CURRENT_ORI_LOC")) {
                    //定位当前位置
                    String REQ_PERMISSION[] = {
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    // Locating the user only needs the permissions and a spoken reply in state
                    // 260. No place search is started.
                    if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION)) {
                        soundRecordManager.playSceneData(context.getString(R.string.crs_no_permission_tips), null, 293);
                        return;
                    } else {
                        soundRecordManager.playSceneData("正在查询您的位置，请查看地图", null, 260);
                    }
                } else if (navName.equals("家") || navName.equals("公司")) {
                    //先查询是否设置地址家与公司
                    String REQ_PERMISSION[] = {
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION)) {
                        soundRecordManager.playSceneData(context.getString(R.string.crs_no_permission_tips), null, 293);
                        return;
                    }

                    // Home and company only start navigation when a saved address exists. They
                    // send DriveResult index 99 or 101 with states 180 or 182. With no saved
                    // address the user is told to name a place, and the state returns to 0.
                    switch (navName) {
                        case "家":
                            //判断是否已设置家的地址
                            if (UserMsg.getHomeAddress() != null) {
                                PlayData playData = new PlayData();
                                DriveResult driveResult = new DriveResult();
                                driveResult.setIndex(99);
                                playData.setDriveResult(driveResult);
                                soundRecordManager.playSceneData("正在为您导航回家", playData, 180);

                            } else {
                                soundRecordManager.playSceneData("您还未设置家的位置，请直接说导航去某地", null, 0);

                            }
                            break;
                        case "公司":
                            if (UserMsg.getComAddress() != null) {
                                PlayData playData = new PlayData();
                                DriveResult driveResult = new DriveResult();
                                driveResult.setIndex(101);
                                playData.setDriveResult(driveResult);
                                soundRecordManager.playSceneData("正在为您导航去公司", playData, 182);

                            } else {
                                soundRecordManager.playSceneData("您还未设置公司的位置，请直接说导航去某地", null, 0);

                            }
                            break;
                    }

                } else {
                    //其它搜索地址
                    Log.e("message", "导航去xxx" + navName);
                    // Any other destination is searched as spoken. When endLoc.ori_loc was
                    // missing, navName is still "", and an empty query is sent.
                    parseSmapData(context, navName, 0);
                }
            } else {
                noSupportIndex();
            }
        }
    }

    //地图设置
    private void parseMapSetting(Context context, SpeechResult<AiuiSemanticBean> aiuiSemantic) {
        // Navigation setting intents. Page-opening intents check the phone and storage permissions
        // and send a DriveResult index. The other intents depend on the map page (index 20001) or
        // on navigation and route state from OutCallNaviManager. An intent that matches no case
        // gets the not-supported reply.
        String intention = aiuiSemantic.getIntent();
        switch (intention) {
            //语音打开导航设置页面
            case "NAVISETTING":
                // DriveResult index 176 travels inside PlayData with reply state 274, so the page
                // opens as part of the spoken reply.
                PlayData playData = new PlayData();
                DriveResult driveResult1 = new DriveResult();
                driveResult1.setIndex(176);
                playData.setDriveResult(driveResult1);
                soundRecordManager.playSceneData("已打开导航设置", playData, 274);

                break;
            //打开导航历史记录
            case "HISTORYDES":
                // The same three permissions are checked before every navigation page opens. When
                // they are missing the reply is the permission tip in state 293, and the page is
                // not opened.
                String[] REQ_PERMISSION = {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION)) {
                    soundRecordManager.playSceneData(context.getString(R.string.crs_no_permission_tips), null, 293);
                    return;
                }
                PlayData playData2 = new PlayData();
                DriveResult driveResult2 = new DriveResult();
                driveResult2.setIndex(173);
                playData2.setDriveResult(driveResult2);
                soundRecordManager.playSceneData("已打开导航历史记录", playData2, 272);
                break;
            //打开行程单
            case "SCHEDULE":
                String[] REQ_PERMISSION1 = {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION1)) {
                    soundRecordManager.playSceneData(context.getString(R.string.crs_no_permission_tips), null, 293);
                    return;
                }
                PlayData playData1 = new PlayData();
                DriveResult driveResult = new DriveResult();
                driveResult.setIndex(172);
                playData1.setDriveResult(driveResult);
                SoundRecordManager.getSoundRecordManager().playSceneData("已打开我的行程", playData1, 287);
                break;
            //模拟导航
            case "SIMULATE":
                // Simulation is offered only while a route detail is shown. Otherwise the generic
                // reply is given.
                if (OutCallNaviManager.isRouteDetail()) {
                    soundRecordManager.playSceneData("即将开始模拟导航", null, 286);
                } else {
                    noSupportIndex();
                }
                break;
            //打开导航
            case "NAVIGATE":
                openNav(context);
                break;
            //开始导航
            case "NAVIGATE_START":
                String[] REQ_PERMISSION2 = {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION2)) {
                    soundRecordManager.playSceneData(context.getString(R.string.crs_no_permission_tips), null, 293);
                    return;
                }
                // Both conditions are needed: navigation must be startable and the map page must
                // be in front. Otherwise the user is asked for a destination in state 0.
                if (OutCallNaviManager.enableStartNavi() && OutRecordingManager.getCurrentPageIndex(context) == 20001) {
                    soundRecordManager.playSceneData("即将开始导航", null, 285);
                } else {
                    soundRecordManager.playSceneData("请直接说导航去哪儿", null, 0);
                }
                break;
            //关闭导航、删除路线
            case "STOPNAVI":
            case "DELETE":
                //判断当前是否导航中或者算路成功
                if (OutCallNaviManager.isNaving() || OutCallNaviManager.isRouteExist()) {
                    soundRecordManager.setCurScene(9);
                    soundRecordManager.isStopNaviScene = true;
                    soundRecordManager.playSceneData("您已规划路线，确认退出吗？不需要请说取消", null, 261);
                } else {
                    soundRecordManager.playSceneData("导航路线未规划，您还有什么需要？关闭语音请说再见", null, 0);
                }

                break;
            //收藏夹
            case "FAVORITES":
                String[] REQ_PERMISSION3 = {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION3)) {
                    soundRecordManager.playSceneData(context.getString(R.string.crs_no_permission_tips), null, 293);
                    return;
                }
                PlayData playData3 = new PlayData();
                // Favorites set the index on PlayData itself rather than on a DriveResult, the
                // same as the FAVORITES instruction in parseInstruction.
                playData3.setIndex(175);
                soundRecordManager.playSceneData("已打开收藏夹", playData3, 273);
                break;
            //路线全览
            case "ROUTE":
                //动作判断
                AiuiSemanticBean sCelebrity = aiuiSemantic.getSemanticFormKey("action");
                // Route overview answers only when no action slot came with the command. Any
                // action value gets the generic reply.
                if (sCelebrity == null) {
                    if (OutCallNaviManager.isNaving()) {
                        soundRecordManager.playSceneData("已打开路线全览，请查看", null, 266);
                    } else {
                        soundRecordManager.playSceneData("您还未开启导航，请试试其他指令", null, 24);
                    }

                } else {
                    noSupportIndex();
                }

                break;
            //路况开关
            case "ROUTECONDITION":
                //动作判断
                AiuiSemanticBean sAction1 = aiuiSemantic.getSemanticFormKey("action");
                AiuiSemanticBean bAction1 = aiuiSemantic.getSemanticFormKey("close");
                // The close slot is checked first, so an utterance with both close and action
                // turns traffic off. Both paths answer only on map page 20001.
                if (bAction1 != null) {
                    if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
                        soundRecordManager.playSceneData("已关闭路况", null, 268);
                    } else {
                        noSupportIndex();
                    }
                } else {
                    if (sAction1 != null) {
                        if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
                            soundRecordManager.playSceneData("已打开路况", null, 267);
                        } else {
                            noSupportIndex();
                        }
                    } else {
                        noSupportIndex();
                    }
                }
                break;

            //路况播报
            case "ROUTE_CONDITION":
                //动作判断
                AiuiSemanticBean sAction = aiuiSemantic.getSemanticFormKey("open");
                AiuiSemanticBean bAction = aiuiSemantic.getSemanticFormKey("close");
                // Unlike ROUTECONDITION, the open slot is checked first here, so when both open
                // and close are present the broadcast is turned on.
                if (sAction != null) {
                    //设置语音提示
                    soundRecordManager.playSceneData("路况播报已打开", null, 282);
                } else {
                    if (bAction != null) {
                        soundRecordManager.playSceneData("路况播报已关闭", null, 283);
                    } else {
                        noSupportIndex();
                    }

                }
                break;


            //电子眼播报
            case "E_DOG":
                //动作判断
                AiuiSemanticBean sEdog = aiuiSemantic.getSemanticFormKey("action");
                AiuiSemanticBean bEdog = aiuiSemantic.getSemanticFormKey("close");
                // Electronic-eye broadcast reads the action slot for turning on, not an open slot.
                // Action wins over close when both are present.
                if (sEdog != null) {
                    //设置语音提示
                    soundRecordManager.playSceneData("电子眼播报已打开", null, 280);

                } else {
                    if (bEdog != null) {
                        soundRecordManager.playSceneData("电子眼播报已关闭", null, 281);

                    } else {
                        noSupportIndex();
                    }

                }
                break;

            //切换白天模式
            case "MODE_DAY":
                //仅在地图界面响应
                if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
                    //判断当前是否路线摘要
                    if (OutCallNaviManager.isRouteDetail()) {
                        noSupportIndex();
                    } else {
                        //设置语音提示
                        soundRecordManager.playSceneData("已切换白天模式", null, 275);
                    }

                } else {
                    noSupportIndex();
                }
                break;



            //切换夜晚模式
            case "MODE_NIGHT":
                // The day, night, 3D and 2D switches all need map page 20001 and no route detail
                // on screen. Each gets its own reply state: 275, 276, 277 and 279.
                if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
                    if (OutCallNaviManager.isRouteDetail()) {
                        //判断当前是否路线摘要
                        noSupportIndex();
                    } else {
                        //设置语音提示
                        soundRecordManager.playSceneData("已切换夜晚模式", null, 276);
                    }

                } else {
                    noSupportIndex();
                }
                break;

            case "MODE_3D":
                if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
                    //判断当前是否路线摘要
                    if (OutCallNaviManager.isRouteDetail()) {
                        noSupportIndex();
                    } else {
                        //设置语音提示
                        soundRecordManager.playSceneData("已切换3D模式", null, 277);
                    }

                } else {
                    noSupportIndex();
                }
                break;

            case "MODE_2D":
                if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
                    //判断当前是否路线摘要
                    if (OutCallNaviManager.isRouteDetail()) {
                        noSupportIndex();
                    } else {
                        //设置语音提示
                        soundRecordManager.playSceneData("已切换2D模式", null, 279);
                    }

                } else {
                    noSupportIndex();
                }
                break;


            case "ZOOMIN":
                // ZOOMIN checks the minimum zoom level and ZOOMOUT the maximum. Both reply in
                // state 269 at the limit. Otherwise ZOOMIN uses 1031 and ZOOMOUT 1030.
                if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {

                    if (OutCallNaviManager.isZoomLevelMin()) {
                        soundRecordManager.playSceneData("已为最小地图", null, 269);
                    } else {
                        soundRecordManager.playSceneData("即将缩小地图", null, 1031);
                    }

                } else {
                    noSupportIndex();
                }
                break;

            case "ZOOMOUT":
                if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
                    if (OutCallNaviManager.isZoomLevelMax()) {
                        soundRecordManager.playSceneData("已为最大地图", null, 269);
                    } else {
                        soundRecordManager.playSceneData("即将放大地图", null, 1030);
                    }
                } else {
                    noSupportIndex();
                }

                break;

            // Successful scale switches break out early. Any other path, such as a missing slot,
            // an unknown value, or a value said while not navigating, reaches the single
            // not-supported call below. Example: "auto" said during route detail skips both
            // replies and gets the generic answer.
            case "SCALESET":
                //地图比例尺设置，仅在地图界面导航中且非路线摘要时响应
                AiuiSemanticBean scaleset = aiuiSemantic.getSemanticFormKey("scaleset");
                if (scaleset != null) {
                    // The normalised value is compared, not the spoken text, so only the exact
                    // words manually and auto match.
                    String scaleType = scaleset.getNormValue();
                    if (scaleType.equals("manually")) {
                        if (OutRecordingManager.getCurrentPageIndex(context) == 20001
                                && OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteDetail()) {
                            soundRecordManager.playSceneData("地图比例尺已切换为手动调节模式", null, 288);
                            break;
                        }
                    } else if (scaleType.equals("auto")
                            && OutRecordingManager.getCurrentPageIndex(context) == 20001
                            && OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteDetail()) {
                        soundRecordManager.playSceneData("地图比例尺已切换为自动调节模式", null, 289);
                        break;
                    }
                }
                noSupportIndex();
                break;

            default:
                noSupportIndex();
                break;

        }

    }

    //打开导航界面
    private void openNav(Context context) {
        // Opens the navigation page after the permission check. On map page 20001 or MainActivity
        // page 100 the user is told it is already open (state 269). Any other page switches to the
        // map with state 1036.
        String REQ_PERMISSION[] = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION)) {
            soundRecordManager.playSceneData(context.getString(R.string.crs_no_permission_tips), null, 293);
            return;
        }

        if (OutRecordingManager.getCurrentPageIndex(context) != 20001
                && OutRecordingManager.getCurrentPageIndex(context) != 100) {
            //切换至导航界面
            soundRecordManager.playSceneData("已切换至导航界面", null, 1036);
        } else {
            //已经在导航界面
            soundRecordManager.playSceneData("导航已打开", null, 269);
        }

    }


    private void parsePlayerData(Context context, SpeechResult<AiuiSemanticBean> aiuiSemantic) {
        // The smart-home music family carries its control word in the moreresult slot, which
        // setMusicPlay reads the same way as insType.
        AiuiSemanticBean sSemantic = aiuiSemantic.getSemanticFormKey("moreresult");
        if (sSemantic != null) {
            setMusicPlay(context, sSemantic);
        } else {
            noSupportIndex();
        }

    }

    private void parseMusicx(Context context, SpeechResult<AiuiSemanticBean> aiuiSemantic) {
        // An INSTRUCTION with an insType slot is a playback control. PLAY is a search. Any other
        // intent gets the generic reply.
        AiuiSemanticBean insType = aiuiSemantic.getSemanticFormKey("insType");
        if (insType != null && "INSTRUCTION".equals(aiuiSemantic.getIntent())) {
            setMusicPlay(context, insType);
        } else {
            if ("PLAY".equals(aiuiSemantic.getIntent())) {
                //搜索音乐
                Log.e("message", "搜索音乐");
                parseMusicSearch(context, aiuiSemantic);

            } else {
                noSupportIndex();
            }

        }
    }

    //音乐播放的控制
    private void setMusicPlay(Context context, AiuiSemanticBean insType) {
        // Chooses the command word: the slot value first, replaced by the attribute when one is
        // present. For the attributes 开关 and 歌曲顺序 the attribute value is used instead. Example:
        // attr 歌曲顺序 with attrValue 随机播放 reaches the random case. Value next with an empty
        // attribute reaches the next case.
        String insTypeContent;

        if (!TextUtils.isEmpty(insType.getValue())) {
            insTypeContent = insType.getValue();
        } else {
            insTypeContent = "";
        }

        if (!TextUtils.isEmpty(insType.getAttr())) {
            insTypeContent = insType.getAttr();
            if (insTypeContent.equals("开关") || insTypeContent.equals("歌曲顺序")) {
                insTypeContent = insType.getAttrValue();
            }
        }
        Log.e("message", "setMusicPlay=====" + insTypeContent);
        switch (insTypeContent) {
            case "上一首":
            case "past":
                // Because && binds tighter than ||, the no-previous-song reply is given either
                // when recordMusicPlay is not 1 and no local music exists, or whenever
                // MusicConfigs.isPreSong reports true.
                if (MusicConfigs.recordMusicPlay != 1 && !MusicConfigs.isLocalMusic(context)
                        || MusicConfigs.isPreSong(context)) {
                    soundRecordManager.playSceneData("未找到上一首，请检查播放列表和播放模式", null, 31);
                } else {
                    // Previous track is a direct broadcast of DriveResult index 27 on the music
                    // command action, followed by closing the voice dialog. No spoken reply is
                    // queued.
                    DriveResult mDriveResult = new DriveResult();
                    mDriveResult.setIndex(27);
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, mDriveResult, 2);
                    WmAitalkManager.getInstance(context).dismiss();
                }
                break;

            case "下一首":
            case "next":
                if (MusicConfigs.recordMusicPlay != 1 && !MusicConfigs.isLocalMusic(context)
                        || MusicConfigs.isNextSong(context)) {
                    soundRecordManager.playSceneData("未找到下一首，请检查播放列表和播放模式", null, 31);
                } else {
                    DriveResult mDriveResult = new DriveResult();
                    mDriveResult.setIndex(26);
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, mDriveResult, 2);
                    WmAitalkManager.getInstance(context).dismiss();
                }
                break;

            case "播放":
                // Play needs either a nonzero recordMusicPlay or local music. Otherwise the user
                // is asked what to play, and the state returns to 0.
                if (MusicConfigs.recordMusicPlay == 0 && !MusicConfigs.isLocalMusic(context)) {
                    soundRecordManager.playSceneData("当前无可播放内容，您可以说播放王菲的歌，关闭语音请说再见", null, 0);
                } else {
                    //通知播放器播放
                    PlayData playData = new PlayData();
                    DriveResult driveResult = new DriveResult();
                    driveResult.setIndex(8);
                    playData.setDriveResult(driveResult);
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, driveResult, 2);
                    WmAitalkManager.getInstance(context).dismiss();
                }
                break;

            case "order":
            case "顺序播放":

                // The play-mode changes need recordMusicPlay to be nonzero. They go through
                // playSceneData with indexes 52, 53, 41 or 54 and the shared state 101, while
                // play, previous and next send the broadcast directly.
                if (MusicConfigs.recordMusicPlay == 0) {

                    soundRecordManager.playSceneData(context.getString(R.string.no_qq_music_txt), null, 113);
                } else {
                    PlayData playData = new PlayData();
                    DriveResult driveResult = new DriveResult();
                    driveResult.setIndex(52);
                    playData.setDriveResult(driveResult);
                    soundRecordManager.playSceneData("已切换顺序播放", playData, 101);
                }

                break;
            case "random":
            case "随机播放":

                if (MusicConfigs.recordMusicPlay == 0) {

                    soundRecordManager.playSceneData(context.getString(R.string.no_qq_music_txt), null, 113);
                } else {
                    PlayData playData = new PlayData();
                    DriveResult driveResult = new DriveResult();
                    driveResult.setIndex(53);
                    playData.setDriveResult(driveResult);
                    soundRecordManager.playSceneData("已切换随机播放", playData, 101);
                }

                break;
            case "loop":
            case "循环播放":

                if (MusicConfigs.recordMusicPlay == 0) {

                    soundRecordManager.playSceneData(context.getString(R.string.no_qq_music_txt), null, 113);
                } else {
                    PlayData playData = new PlayData();
                    DriveResult driveResult = new DriveResult();
                    driveResult.setIndex(41);
                    playData.setDriveResult(driveResult);
                    soundRecordManager.playSceneData("已切换顺序循环播放", playData, 101);
                }

                break;
            case "cycle":
            case "单曲播放":
            case "单曲循环":
                if (MusicConfigs.recordMusicPlay == 0) {

                    soundRecordManager.playSceneData(context.getString(R.string.no_qq_music_txt), null, 113);
                } else {
                    PlayData playData = new PlayData();
                    DriveResult driveResult = new DriveResult();
                    driveResult.setIndex(54);
                    playData.setDriveResult(driveResult);
                    soundRecordManager.playSceneData("已切换单曲循环播放", playData, 101);
                }

                break;
            case "pause":
            case "停止":
            case "暂停":
                // Pause sends index 49 only when recordMusicPlay is nonzero and
                // QPlayUtil.isBeforePlaying is set. The dialog is dismissed before the broadcast,
                // as in replay, while previous and next send first and dismiss after.
                if (MusicConfigs.recordMusicPlay != 0 && QPlayUtil.isBeforePlaying) {
                    WmAitalkManager.getInstance(context).dismiss();
                    DriveResult mDriveResult = new DriveResult();
                    mDriveResult.setIndex(49);
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, mDriveResult, 2);
                } else {
                    soundRecordManager.playSceneData(context.getString(R.string.no_qq_music_txt), null, 113);
                }
                break;
            case "replay":
                if (MusicConfigs.recordMusicPlay == 0 && !MusicConfigs.isLocalMusic(context)) {
                    soundRecordManager.playSceneData("当前无可播放内容，您可以说播放王菲的歌，关闭语音请说再见", null, 113);
                } else {
                    //重新播放
                    DriveResult mDriveResult = new DriveResult();
                    mDriveResult.setIndex(132);
                    WmAitalkManager.getInstance(context).dismiss();
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, mDriveResult, 2);

                }

                break;
            case "close":

                // Close is always accepted. It sends index 76 with a short acknowledgement and
                // state 101 is not used; the reply state is 111.
                PlayData playData = new PlayData();
                DriveResult driveResult = new DriveResult();
                driveResult.setIndex(76);
                playData.setDriveResult(driveResult);
                soundRecordManager.playSceneData("好的", playData, 111);

                break;

            default:
                noSupportIndex();
                break;

        }
    }

    //打开听听相关应用
    private void parseVideo(SpeechResult aiuiSemantic) {
        // HIMALAYA opens the audio app with index 24, OPEN opens music with index 6, and
        // LOCALMUSIC switches to local music with index 21. Each has its own reply state.
        if ("HIMALAYA".equals(aiuiSemantic.getIntent())) {
            //打开喜马拉雅
            PlayData playData = new PlayData();
            DriveResult driveResult = new DriveResult();
            driveResult.setIndex(24);
            playData.setDriveResult(driveResult);
            soundRecordManager.playSceneData("已打开喜马拉雅", playData, 128);
        } else {

            //打开音乐
            if ("OPEN".equals(aiuiSemantic.getIntent())) {
                PlayData playData = new PlayData();
                DriveResult driveResult = new DriveResult();
                driveResult.setIndex(6);
                playData.setDriveResult(driveResult);
                soundRecordManager.playSceneData("即将打开音乐", playData, 104);
            } else if ("LOCALMUSIC".equals(aiuiSemantic.getIntent())) {
                //本地音乐
                PlayData playData = new PlayData();
                DriveResult driveResult = new DriveResult();
                driveResult.setIndex(21);
                playData.setDriveResult(driveResult);
                soundRecordManager.playSceneData("已切换本地音乐", playData, 119);
            } else {
                noSupportIndex();
            }
        }
    }

    //电话相关
    private void parseTelephone(Context context, SpeechResult<AiuiSemanticBean> aiuiSemantic) {
        // Two paths. An INSTRUCTION with an insType value opens the contacts or call log page. A
        // DIAL either calls a spoken number, or starts a contact search by name.
        AiuiSemanticBean sSemantic = aiuiSemantic.getSemanticFormKey("insType");

        // The insType value must be non-empty, and the intent must be exactly INSTRUCTION.
        // Otherwise the DIAL path below is tried.
        if (sSemantic != null && !TextUtils.isEmpty(sSemantic.getValue()) && "INSTRUCTION".equals(aiuiSemantic.getIntent())) {
            Log.e("message", "parseTelephone=====" + sSemantic.getValue());
            if (sSemantic.getValue().equals("CONTACTS")) {
                openPhoneBen();
            } else if (sSemantic.getValue().equals("CALL_LOG")) {
                //打开通话记录-判断权限
                openCallLog(120,
                        "已打开通话记录", 351);

            } else {
                noSupportIndex();
            }

        } else {
            //打电话-判断权限
            if ("DIAL".equals(aiuiSemantic.getIntent())) {
                // A spoken number takes priority over a name. After the CALL_PHONE check, contacts
                // is replaced by a one-element list with that number, and the call goes out in
                // state 46.
                AiuiSemanticBean phoneNumber = aiuiSemantic.getSemanticFormKey("code");
                AiuiSemanticBean sContact = aiuiSemantic.getSemanticFormKey("name");
                if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber.getValue())) {
                    //判断权限
                    if (!checkPhone()) return;
                    PlayData playData = new PlayData();
                    PhoneContact phoneContact = new PhoneContact();
                    phoneContact.setPhone(phoneNumber.getValue());
                    playData.setPhoneContact(phoneContact);
                    contacts = new ArrayList<>();
                    contacts.add(phoneContact);
                    soundRecordManager.playSceneData("好的", playData, 46);
                } else if (sContact != null && !TextUtils.isEmpty(sContact.getValue())) {
                    // The rescue name is answered with the generic reply through getInstence,
                    // which returns this same instance.
                    if ("救援".equals(sContact.getValue())) {
                        //直接提示功能未开放
                        AitalkParseData.getInstence().noSupportIndex();
                    } else {
                        // Status 3 is the same value set before the map and audio searches in
                        // getPoi and getFMData, whose callbacks set it back to 1.
                        WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(3);
                        //联系人搜索
                        soundRecordManager.searchProvider(sContact.getValue());
                    }


                } else {
                    // DIAL with neither a number nor a name asks the user to rephrase and sets
                    // state 41. parsePhoneBookData also accepts state 41.
                    soundRecordManager.playSceneData("请直接说打电话给某人或某个号码", null, 41);

                }
            } else {
                noSupportIndex();
            }
        }
    }

    /***
     * 1.判断通话记录或通讯录权限
     * 2.打开对应页面
     */
    private void openCallLog(int pageindexCall, String speechContent, int sceneType) {
        //判断通话记录
        if (pageindexCall == 120) {
            // Page 120 needs READ_CALL_LOG and page 123 needs READ_CONTACTS. Any other page index
            // opens without a permission check. When a check fails, the check method has already
            // spoken its own prompt.
            if (!checkReadPhone()) return;
        }//判断通讯录
        else if (pageindexCall == 123) {
            if (!checkTXL()) return;
        }

        PlayData playData = new PlayData();
        DriveResult driveResult1 = new DriveResult();
        driveResult1.setIndex(pageindexCall);
        playData.setDriveResult(driveResult1);
        soundRecordManager.playSceneData(speechContent, playData, sceneType);
    }

    //开启应用-QQ音乐，离线地图，通话记录，通讯录
    private void parseApp(Context context, SpeechResult<AiuiSemanticBean> sSemantic) {
        // Only the name slot decides the action. The music app requires the LAUNCH intent, while
        // the offline map, call log and contacts names open whatever the intent is. A missing name
        // slot gets the generic reply.
        AiuiSemanticBean aiuiSemanticBean = sSemantic.getSemanticFormKey("name");
        if (aiuiSemanticBean != null) {
            if ("LAUNCH".equals(sSemantic.getIntent()) && aiuiSemanticBean.getValue().equals("qq音乐")) {

                // Checks whether the com.tencent.qqmusic package is installed. If not, index 22 is
                // sent with the package name and state 114. If it is, MusicConfigs.isLink only
                // changes the reply text; index 22 and state 120 are the same either way.
                if (!AppUtils.isAppInstalled(context, "com.tencent.qqmusic")) {
                    PlayData playData = new PlayData();
                    DriveResult driveResult = new DriveResult();
                    driveResult.setIndex(22);
                    playData.setDriveResult(driveResult);
                    playData.setPackageName("com.tencent.qqmusic");
                    soundRecordManager.playSceneData("请安装QQ音乐再尝试此操作", playData, 114);
                } else {
                    if (MusicConfigs.isLink) {
                        //已打开QQ音乐
                        PlayData playData = new PlayData();
                        DriveResult driveResult = new DriveResult();
                        driveResult.setIndex(22);
                        playData.setDriveResult(driveResult);
                        soundRecordManager.playSceneData("已打开QQ音乐", playData, 120);

                    } else {
                        //好的，请稍等
                        PlayData playData = new PlayData();
                        DriveResult driveResult = new DriveResult();
                        driveResult.setIndex(22);
                        playData.setDriveResult(driveResult);
                        soundRecordManager.playSceneData("好的，请稍等", playData, 120);

                    }
                }
            } else if (aiuiSemanticBean.getValue().equals("离线地图")) {
                //离线地图应用
                PlayData playData = new PlayData();
                DriveResult driveResult = new DriveResult();
                driveResult.setIndex(171);
                playData.setDriveResult(driveResult);
                soundRecordManager.playSceneData("已打开离线地图列表", playData, 270);
            } else if (aiuiSemanticBean.getValue().equals("通话记录")) {
                openCallLog(120, "已打开通话记录", 351);
            } else if (aiuiSemanticBean.getValue().equals("通讯录") || aiuiSemanticBean.getValue().equals("电话本")) {
                openPhoneBen();
            } else {
                noSupportIndex();
            }

        } else {
            noSupportIndex();
        }
    }

    //打开微信相关
    private void openWx(Context context) {
        // Three cases. Not logged in and no car connection gives a plain reply in state 28. Not
        // logged in with a car connection asks for a QR login in state 362. Logged in switches to
        // the chat page in state 361. The last two carry index 210.
        PlayData playData = new PlayData();
        DriveResult driveResult = new DriveResult();
        driveResult.setIndex(210);
        playData.setDriveResult(driveResult);
        if (!OutRecordingManager.isWXLogin(context)) {
            if (!Configs.isConnectCar) {
                //未连接车机-提示连接车机登录
                soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);

            } else {
                //连接车机 -进入微信登录页面
                soundRecordManager.playSceneData("微信未登录，请先扫描二维码登录", playData, 362);

            }
        } else {
            //已登录-切换至微信界面
            soundRecordManager.playSceneData("已切换至微信界面", playData, 361);
        }
    }

    //手机通讯录
    private void openPhoneBen() {

        // Opens the phone book page 123 through openCallLog, which checks READ_CONTACTS first.
        openCallLog(123, "已打开通讯录", 353);

    }

    //系统指令
    private void parseInstruction(Context context, SpeechResult aiuiSemantic, int sceneStaty) {
        // sceneStaty is the scene state passed from dealAllCommand, and currentStance is the
        // scene. CONFIRM, CANCEL and SELECT branch on the state, while the page intents branch on
        // the scene.
        String intention = aiuiSemantic.getIntent();
        int currentStance = soundRecordManager.getCurScene();
        if (TextUtils.isEmpty(intention)) {
            noSupportIndex();
            return;
        }
        switch (intention) {
            case "CONFIRM":
                //确认、属于状态判断
                dealInstructiontoYes(sceneStaty);

                break;
            case "CANCEL":
                //取消，属于状态判断
                dealInstructiontoNo(context, sceneStaty);
                break;
            case "SELECT":
                //选择，属于状态判断
                dealInstructiontoSelect(context, aiuiSemantic, sceneStaty);
                break;

            case "NEXT":
                //新闻下一条
                dealNewsNext(context);

                break;
            case "PREVIOUS":
                //新闻上一条
                dealNewsPrevious(context);

                break;
            case "PREPAGE":
                //电话、导航、微信、喜马拉雅选择场景翻页，其它情况判断是否在新闻界面
                if (currentStance == 6
                        || currentStance == 17
                        || currentStance == 3
                        || currentStance == 33) {
                    // Scenes 6, 17, 3 and 33 hold paged choice lists: phone, contact, POI and
                    // audio. Paging there moves through the dialogue list. Any other scene is
                    // treated as a news page turn.
                    setPrePagePlay(context);
                } else {
                    // Outside list scenes, paging only works on MainActivity page position 7. It
                    // then dismisses the dialog and sends news code 24 (previous page) or 25 (next
                    // page).
                    MainActivity mainActivity = (MainActivity) context;
                    if (mainActivity.getCurrentPagePosition() == 7) {
                        WmAitalkManager.getInstance(context).dismiss();
                        OutRecordingManager.goNewsPageReceive(mainActivity, 24);
                    } else {
                        noSupportIndex();
                    }
                }
                break;

            case "NEXTPAGE":
                //电话、导航、微信、喜马拉雅选择场景翻页，其它情况判断是否在新闻界面
                if (currentStance == 6
                        || currentStance == 17
                        || currentStance == 3
                        || currentStance == 33) {
                    setNextPagePlay(context);
                } else {
                    MainActivity mainActivity = (MainActivity) context;
                    if (mainActivity.getCurrentPagePosition() == 7) {
                        WmAitalkManager.getInstance(context).dismiss();
                        OutRecordingManager.goNewsPageReceive(mainActivity, 25);
                    } else {
                        noSupportIndex();
                    }
                }

                break;


            case "FAVORITES":
                //校验是否有权限
                String REQ_PERMISSION[] = {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION)) {
                    // Unlike the navigation FAVORITES path, a missing permission here only speaks
                    // the tip, because the else branch skips the page opening.
                    soundRecordManager.playSceneData(context.getString(R.string.crs_no_permission_tips), null, 293);
                } else {
                    PlayData playData = new PlayData();
                    playData.setIndex(175);
                    soundRecordManager.playSceneData("已打开收藏夹", playData, 273);
                }

                break;
            case "RETURN":
                //返回首页
                if (OutRecordingManager.getCurrentPageIndex(context) == 1) {
                    soundRecordManager.playSceneData("当前已是主页，还有什么需要", null, 0);
                } else {
                    PlayData playData = new PlayData();
                    DriveResult driveResult = new DriveResult();
                    driveResult.setIndex(114);
                    playData.setDriveResult(driveResult);
                    soundRecordManager.playSceneData("即将返回主页", playData, 204);
                }
                break;
            case "HELP":
                //打开帮助
                PlayData playData = new PlayData();
                DriveResult driveResult = new DriveResult();
                driveResult.setIndex(191);
                playData.setDriveResult(driveResult);
                soundRecordManager.playSceneData("帮助已打开", playData, 355);
                break;
            case "HOTLINE":

                // The hotline needs CALL_PHONE. Without it, checkPhone has already spoken its
                // prompt in state 62.
                if (!checkPhone()) return;
                soundRecordManager.playSceneData("即将拨打客服电话", null, 357);
                break;
            case "SETTING":
                //打开设置
                PlayData playData1 = new PlayData();
                DriveResult driveResult1 = new DriveResult();
                driveResult1.setIndex(190);
                playData1.setDriveResult(driveResult1);
                soundRecordManager.playSceneData("已打开设置", playData1, 354);
                break;
            case "MAPMANAGE":
                //离线地图管理-权限判断
                String REQ_PERMISSION1[] = {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // Both offline map intents use the storage tip in state 291 rather than the
                // generic permission tip. MAPMANAGE uses an else here, while DOWNLOADMAP returns
                // early; the effect is the same.
                if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION1)) {
                    soundRecordManager.playSceneData(context.getString(R.string.crs_no_storage_permission_tips), null, 291);
                } else {
                    PlayData playData2 = new PlayData();
                    DriveResult driveResult2 = new DriveResult();
                    driveResult2.setIndex(170);
                    playData2.setDriveResult(driveResult2);
                    soundRecordManager.playSceneData("已打开离线地图管理", playData2, 290);
                }
                break;

            case "DOWNLOADMAP":
                //下载离线地图-权限判断
                String REQ_PERMISSION2[] = {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION2)) {
                    soundRecordManager.playSceneData(context.getString(R.string.crs_no_storage_permission_tips), null, 291);
                    return;
                }
                PlayData playData3 = new PlayData();
                DriveResult driveResult3 = new DriveResult();
                driveResult3.setIndex(171);
                playData3.setDriveResult(driveResult3);
                soundRecordManager.playSceneData("已打开离线地图列表", playData3, 270);

                break;
            case "SPEECHSET":
                //语音设置
                PlayData playData4 = new PlayData();
                DriveResult driveResult4 = new DriveResult();
                driveResult4.setIndex(197);
                playData4.setDriveResult(driveResult4);
                soundRecordManager.playSceneData("已打开语音设置", playData4, 364);
                break;

            default:
                noSupportIndex();
                break;
        }
    }

    private void dealNewsNext(Context mContext) {
        // Next-item news control works only on MainActivity page position 8, sending code 61. The
        // previous-item method below uses code 62 under the same check.
        MainActivity mainActivity = (MainActivity) mContext;
        if (mainActivity.getCurrentPagePosition() == 8) {
            //下一条
            OutRecordingManager.goNewsPageReceive(mainActivity, 61);
        } else {
            noSupportIndex();
        }
    }

    private void dealNewsPrevious(Context mContext) {
        MainActivity mainActivity = (MainActivity) mContext;
        if (mainActivity.getCurrentPagePosition() == 8) {
            //上一条
            OutRecordingManager.goNewsPageReceive(mainActivity, 62);

        } else {
            noSupportIndex();
        }
    }

    /***
     * 每页显示3个，需要上一页  下一页交互
     * @param context
     */
    public void setPrePagePlay(Context context) {

        //先通知上一页、下一页、第几个状态
        soundRecordManager.setNextPageStatu();
        // setNextPageStatu runs before the page change in both directions. When no earlier page
        // exists, the dialogue stays as it is and the reply moves to state 1032; a successful page
        // change uses 1033.
        if (WmAitalkManager.getInstance(context).aitalkDialogue.isPrePage()) {

            //加载上一页的内容
            WmAitalkManager.getInstance(context).aitalkDialogue.previousPage();
            soundRecordManager.playSceneData("已切换上一页，请选择", null, 1033);
        } else {
            //当前页为第一页
            soundRecordManager.playSceneData("当前已为第一页，请选择", null, 1032);
        }
    }

    /***
     * 每页显示3个，需要上一页  下一页交互
     * @param context
     */
    public void setNextPagePlay(Context context) {

        soundRecordManager.setNextPageStatu();
        // Mirror of setPrePagePlay: isNextPage decides between nextPage with state 1033 and the
        // last-page reply with state 1032.
        if (WmAitalkManager.getInstance(context).aitalkDialogue.isNextPage()) {

            WmAitalkManager.getInstance(context).aitalkDialogue.nextPage();
            soundRecordManager.playSceneData("已切换下一页，请选择", null, 1033);
        } else {
            soundRecordManager.playSceneData("当前已为最后一页，请选择", null, 1032);
        }
    }

    /***
     * 每页显示3个，需要上一页  下一页交互  上一页
     * @param context
     * @param recordSceneType
     */
    public void setPrePageTitle(Context context, int recordSceneType) {
        // Rebuilds the list title from the stored list for the scene: 3 uses POIs, 6 phone
        // contacts, 33 audio tracks and 17 chat contacts. The title always offers the next page,
        // while setNextPageTitle checks isNextPage first. Other scenes leave the title as it is.
        switch (recordSceneType) {
            case 3:
                WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(vPois.size() + "个相关结果，请说“第几个” “下一页” 或 “取消”");
                break;

            case 6:
                WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(contacts.size() + "个相关电话，请说“第几个”“下一页”或“取消”");
                break;

            case 33:
                WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(xiMaMusicZhuanJiInfoList.size() + "个相关节目，请说“第几个”“下一页”或“取消”");
                break;
            case 17:
                WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(wechat_contacts.size() + "个相关好友，请说“第几个” “下一页” 或 “取消”");
                break;
        }

    }

    /***
     * 每页显示3个，需要上一页  下一页交互  下一页
     * @param context
     * @param recordSceneType
     */
    public void setNextPageTitle(Context context, int recordSceneType) {
        // After moving forward, the next page is offered only when isNextPage reports one.
        // Example: with 5 POIs shown 3 per page, the second page gets the title without "下一页".
        switch (recordSceneType) {
            case 3:
                if (WmAitalkManager.getInstance(context).aitalkDialogue.isNextPage()) {
                    WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(vPois.size() + "个相关结果，请说“第几个”“下一页”或“取消”");
                } else {
                    WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(vPois.size() + "个相关结果，请说“第几个”或“取消”");
                }

                break;

            case 6:
                if (WmAitalkManager.getInstance(context).aitalkDialogue.isNextPage()) {
                    WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(contacts.size() + "个相关电话，请说“第几个”“下一页”或“取消”");
                } else {
                    WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(contacts.size() + "个相关电话，请说“第几个”或“取消”");
                }

                break;

            case 33:
                if (WmAitalkManager.getInstance(context).aitalkDialogue.isNextPage()) {
                    WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(xiMaMusicZhuanJiInfoList.size() + "个相关节目，请说“第几个”“下一页”或“取消”");
                } else {
                    WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(xiMaMusicZhuanJiInfoList.size() + "个相关节目，请说“第几个”或“取消”");
                }

                break;
            case 17:
                //下一页
                if (WmAitalkManager.getInstance(context).aitalkDialogue.isNextPage()) {
                    WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(wechat_contacts.size() + "个相关好友，请说“第几个”“下一页”或“取消”");
                } else {
                    WmAitalkManager.getInstance(context).aitalkDialogue.setTitleName(wechat_contacts.size() + "个相关好友，请说“第几个”或“取消”");
                }

                break;
        }
    }

    /***
     * 列表里面的选择
     * @param context
     * @param aiuiSemantic
     * @param sceneStaty
     */
    private void dealInstructiontoSelect(Context context, SpeechResult<AiuiSemanticBean> aiuiSemantic, int sceneStaty) {
        //判断导航第几个,电话第几条,新闻第几项

        int mFlag = 0;
        // The spoken number is trimmed and parsed. A missing, empty or non-numeric value leaves 0,
        // and 0 fails every range check below (n > 0 and n ≤ size).
        AiuiSemanticBean sContact = aiuiSemantic.getSemanticFormKey("number");
        if (sContact != null) {
            String content = sContact.getValue();
            Log.e("message", "选择第几个 ====" + content);
            if (!TextUtils.isEmpty(content)) {
                try {
                    mFlag = Integer.parseInt(content.trim());
                } catch (Exception e) {
                    mFlag = 0;
                }

            }
        }
        // Each list has a first-try state and a retry state. An out-of-range number in the first
        // state re-prompts (54, 175, 713, 325). In the retry state it clears the list and gives
        // up. Example: 5 POIs in state 172 with "第3个" picks vPois index 2 and navigates in state
        // 174; "第7个" moves to 175.
        switch (sceneStaty) {
            case 51:

                if (mFlag <= contacts.size() && mFlag > 0) {
                    PhoneContact phoneContact = contacts.get(mFlag - 1);
                    PlayData playData = new PlayData();
                    playData.setPhoneContact(phoneContact);
                    soundRecordManager.playSceneData("好的", playData, 53);

                } else {
                    soundRecordManager.playSceneData("选择超范围，请说第几个或取消", null, 54);
                }
                break;

            case 54:
            case 58:

                if (mFlag <= contacts.size() && mFlag > 0) {
                    PhoneContact phoneContact = contacts.get(mFlag - 1);
                    PlayData playData = new PlayData();
                    playData.setPhoneContact(phoneContact);
                    soundRecordManager.playSceneData("好的", playData, 53);

                } else {
                    WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                    soundRecordManager.playSceneData("选择超范围了，您还有什么需要", null, 55);
                }
                break;

            case 172:
                if (mFlag <= vPois.size() && mFlag > 0) {
                    PlayData playData = new PlayData();
                    Poi poi = vPois.get(mFlag - 1);
                    playData.setPoi(poi);
                    soundRecordManager.playSceneData("已选择第" + mFlag + "个，即将为您导航", playData, 174);
                } else {
                    soundRecordManager.playSceneData("选择超范围，请说第几个或取消", null, 175);
                }
                break;

            case 175:
            case 176:
                if (mFlag <= vPois.size() && mFlag > 0) {
                    PlayData playData = new PlayData();
                    Poi poi = vPois.get(mFlag - 1);
                    playData.setPoi(poi);
                    soundRecordManager.playSceneData("已选择第" + mFlag + "个，即将为您导航", playData, 174);
                } else {
                    WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                    soundRecordManager.playSceneData("选择超范围了，您还有什么需要", null, 178);

                }
                break;

            case 710:
                if (mFlag <= wechat_contacts.size() && mFlag > 0) {
                    PlayData playData = new PlayData();
                    ContactInfo contactInfo = wechat_contacts.get(mFlag - 1);
                    playData.setContactInfo(contactInfo);
                    soundRecordManager.playSceneData("您已选择第" + mFlag + "个，请说出发送内容", playData, 712);
                } else {
                    soundRecordManager.playSceneData("选择超范围，请说第几个或取消", null, 713);
                }

                break;

            case 713:
            case 715:
                if (mFlag <= wechat_contacts.size() && mFlag > 0) {
                    PlayData playData = new PlayData();
                    ContactInfo contactInfo = wechat_contacts.get(mFlag - 1);
                    playData.setContactInfo(contactInfo);
                    soundRecordManager.playSceneData("您已选择第" + mFlag + "个，请说出发送内容", playData, 712);
                } else {
                    WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                    soundRecordManager.playSceneData("选择超范围了，您还有什么需要", null, 714);
                }

                break;

            case 322:
                if (mFlag <= xiMaMusicZhuanJiInfoList.size() && mFlag > 0) {
                    PlayData playData = new PlayData();
                    // Audio selection passes only the zero-based index. The track itself stays in
                    // the list, so the list must not change before the playback step reads that
                    // index.
                    playData.setDiscernIndex(mFlag - 1);
                    soundRecordManager.playSceneData("好的，即将为您播放", playData, 324);
                } else {
                    soundRecordManager.playSceneData("选择超范围，请说第几个或取消", null, 325);
                }
                break;

            case 325:
            case 329:
                if (mFlag <= xiMaMusicZhuanJiInfoList.size() && mFlag > 0) {
                    PlayData playData = new PlayData();
                    playData.setDiscernIndex(mFlag - 1);
                    soundRecordManager.playSceneData("好的，即将为您播放", playData, 324);
                } else {
                    WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                    soundRecordManager.playSceneData("选择超范围了，您还有什么需要", null, 326);
                }
                break;

            // State 330 follows the audio fallback. An in-range number still plays, and anything
            // else gets the generic reply.
            case 330:
                if (mFlag <= xiMaMusicZhuanJiInfoList.size() && mFlag > 0) {
                    PlayData playData = new PlayData();
                    playData.setDiscernIndex(mFlag - 1);
                    soundRecordManager.playSceneData("好的，即将为您播放", playData, 324);
                } else {
                    noSupportIndex();
                }
                break;

            default:
                //新闻列表界面
                if (((MainActivity) context).getCurrentPagePosition() == 7) {
                    DriveResult driveResult = new DriveResult();
                    if (mFlag <= 4 && mFlag > 0) {
                        PlayData playData = new PlayData();
                        driveResult.setName(mFlag + "");
                        playData.setDriveResult(driveResult);
                        soundRecordManager.playSceneData("即将为您播报第" + mFlag + "条新闻", playData, 122);
                    } else {
                        if (sceneStaty == 121) {
                            soundRecordManager.playSceneData("选择仍超出范围，还有什么需要帮忙的？", null, 123);
                        } else {
                            soundRecordManager.setCurScene(11);
                            soundRecordManager.isNewsScene = true;
                            soundRecordManager.playSceneData("仅支持4条以内的选择，您要听第几条？查看更多新闻请说翻页或上一页", null, 121);
                        }

                    }
                } else {
                    noSupportIndex();
                }
                break;
        }
    }


    /***
     * 按当前场景处理取消指令
     * @param context
     * @param sceneStaty
     */
    private void dealInstructiontoNo(Context context, int sceneStaty) {

        // Maps the current state to a cancel reply and its follow-up state. States that show a
        // choice list (phone, POI, home/company, audio, chat) also clear the dialogue, while
        // confirmation-only and news states just reply. Unknown states get the generic reply.
        switch (sceneStaty) {
            case 1:
            case 4:
                soundRecordManager.playSceneData("导航已取消", null, 3);
                break;

            case 21:
            case 27:
            case 690:
            case 692:
                soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 691);
                break;

            case 51:
            case 54:
            case 56:
            case 58:
                WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 52);
                break;

            case 121:
            case 124:
                soundRecordManager.playSceneData("已取消，还有什么需要帮忙的？", null, 126);
                break;

            case 169:
            case 171:
            case 172:
            case 175:
            case 176:
            case 179:
                WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 173);
                break;

            case 181:
            case 903:
                WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                // Home and company cancellations fetch the manager again and return to state 0, as
                // in their not-supported branches.
                SoundRecordManager.getSoundRecordManager().playSceneData("已取消导航回家，还有什么需要帮忙的？", null, 0);
                break;

            case 183:
            case 904:
                WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                SoundRecordManager.getSoundRecordManager().playSceneData("已取消导航去公司，还有什么需要帮忙的？", null, 0);
                break;

            case 187:
            case 190:
                soundRecordManager.playSceneData("已为您取消，还有什么需要？关闭语音请说再见", null, 189);
                break;

            case 261:
            case 264:
                soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 263);
                break;

            case 300:
            case 303:
            case 307:
            case 309:
            case 310:
            case 311:
                soundRecordManager.playSceneData("已取消地址查询，还有什么需要帮忙的？", null, 301);
                break;

            case 322:
            case 325:
            case 329:
                WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 328);
                break;

            case 330:
                soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 327);
                break;

            case 705:
            case 708:
            case 710:
            case 713:
            case 715:
                WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
                soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 707);
                break;

            default:
                noSupportIndex();
                break;
        }

    }


    /***
     * 命令场景选择确认
     * @param sceneState
     */
    private void dealInstructiontoYes(int sceneState) {
        // Confirmation for states that offered exactly one option. dealNaviScene sets 169 only
        // when vPois has one entry, and wechatSearchResult sets 705 only when one contact matched,
        // so index 0 is the item that was offered.
        switch (sceneState) {
            case 1:
            case 4:
                soundRecordManager.playSceneData("即将为您导航", null, 2);
                break;

            case 169:
            case 171:
                //导航到唯一的搜索结果
                PlayData playData = new PlayData();
                playData.setPoi(vPois.get(0));
                // The single POI travels in PlayData with state 170, which starts navigation to
                // it.
                soundRecordManager.playSceneData("即将为您导航", playData, 170);
                break;

            case 187:
            case 190:
                soundRecordManager.playSceneData("即将退出导航", null, 188);
                break;

            case 261:
            case 264:
                soundRecordManager.playSceneData("即将删除路线", null, 262);
                break;

            case 705:
            case 708:
                //给唯一的微信好友发消息
                PlayData playData1 = new PlayData();
                DriveResult driveResult = new DriveResult();
                playData1.setContactInfo(wechat_contacts.get(0));
                driveResult.setIndex(110);
                playData1.setDriveResult(driveResult);
                Configs.currentContactInfo = null;
                // Index 110 together with the contact moves to state 706, where the next utterance
                // is taken as the message text.
                soundRecordManager.playSceneData("好的，请说出发送内容", playData1, 706);
                break;

            default:
                noSupportIndex();
                break;
        }
    }

    private void parseWeather(SpeechResult aiuiSemantic) {
        // The speech service's answer is spoken when present. Otherwise a fixed "no weather found"
        // question is spoken, in the same state 1035.
        String answer = aiuiSemantic.getSpeechAnswer();
        if (!TextUtils.isEmpty(answer)) {
            soundRecordManager.playSceneData(answer, null, 1035);
        } else {
            soundRecordManager.playSceneData("没查到相关天气，您还想查哪儿的？", null, 1035);
        }
    }

    /**
     * Common entry for place searches. It checks permissions, clears the previous results, maps
     * searchName to a search topic (gas_station, parking or restaurant, anything else giving
     * null), and saves the query for a possible retry by city before starting getPoi.
     */
    private void parseSmapData(Context context, String name, int index) {
        Log.e("message", "搜索的类型==" + searchName + "=====name" + name);
        String REQ_PERMISSION[] = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION)) {
            soundRecordManager.playSceneData(context.getString(R.string.crs_no_permission_tips), null, 293);
            return;
        }

        // Manager data and the old POI list are cleared before the search. A failed or empty
        // search then leaves nothing from the previous query to select.
        WmAitalkManager.getInstance(context).clearData();
        if (vPois != null) {
            vPois.clear();
            vPois = null;
        }
        vPois = new ArrayList<>();
        if (searchName.equals("gas_station")) {
            searcType = "for_gasstationtopic";
        } else if (searchName.equals("parking")) {
            searcType = "for_parktopic";
        } else if (searchName.equals("restaurant")) {
            searcType = "for_catertopic";
        } else {
            searcType = null;
        }
        // Saved in fields because the city retry in the getPoi callback repeats the query from
        // searcName and searcType, not from the parameters.
        searcName = name;
        getPoi(context, searcType, searcName, null, index);
    }

    /**
     * Starts a voice place search from the current position. With no location fix it falls back to
     * the stored car position. Degrees are scaled by 100000 and truncated: longitude 116.39712
     * becomes x 11639712, and latitude 39.90923 becomes y 3990923.
     */
    private void getPoi(Context context, String searchType, String string2, String cityName, int index) {
        Location loc = soundRecordManager.getLocation();
        Log.e("message", "搜索的距离===" + index + "======location===" + loc);
        Point point;
        if (loc == null) {
            // The stored car position is copied into a new Point, so the search gets its own
            // object.
            Point p = UserMsg.getMyCarPosition();
            point = new Point(p.x, p.y);
        } else {
            point = new Point((int) (loc.getLongitude() * 100000), (int) (loc.getLatitude() * 100000));
        }
        // Status 3 is set while the search runs. The callback sets 1 before looking at the result.
        WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(3);

        OutCallNaviManager.voiceSearch(context, point, string2, searchType, index, new ISearchListener() {
            @Override
            public void onSearchResponseSuccess(Object responses, SearchParamBean searchParamBean,
                                                int type) {
                WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(1);
                // The response can have three shapes: a list of places, a single district, or a
                // spread of matching cities. A null response is reported as no result in state 0.
                if (responses == null) {
                    soundRecordManager.playSceneData("没有找到结果，您还有什么需要", null, 0);
                } else {
                    SearchResult response = null;

                    response = (SearchResult) responses;
                    // poi列表
                    List<PoiObj> pois = response.getPois();
                    if (pois != null) {
                        // Each PoiObj becomes a Poi with address, distance, navigation point, and
                        // its name as briefalias. These are the objects that later selections hand
                        // to navigation.
                        for (int i = 0; i < pois.size(); i++) {
                            Poi mapSearchPoi = new Poi();
                            Log.e("message", "获取地图数据==" + pois.get(i).getAddress() + "距离===" + pois.get(i).getDistance());
                            mapSearchPoi.setAddress(pois.get(i).getAddress());
                            mapSearchPoi.setDistance(pois.get(i).getDistance());
                            mapSearchPoi.setNaviLocation(pois.get(i).getNaviLocation());
                            mapSearchPoi.setBriefalias(pois.get(i).getName());
                            vPois.add(mapSearchPoi);
                        }
                        //设置场景，推荐导航搜索
                        dealNaviScene(context);

                    } else {
                        // 行政区的情况
                        DistrictSwap districtSwap = null;
                        districtSwap = response.districtSwap;
                        // A district answer becomes one Poi at its center point. dealNaviScene
                        // then sees a single entry and offers the yes/no confirmation.
                        if (districtSwap != null) {
                            Poi mapSearchPoi = new Poi();
                            Log.e("message", "城市的中心点===" + districtSwap.centerPoint);
                            mapSearchPoi.setBriefalias(districtSwap.name);
                            mapSearchPoi.setNaviLocation(districtSwap.centerPoint);
                            vPois.add(mapSearchPoi);
                            dealNaviScene(context);
                        } else {
                            //按第一个城市重新搜索
                            List<City> cityList = response.cityDistributions;
                            Log.e("message", "城市list===" + cityList);
                            // The search is repeated in the first listed city, with radius 0 and
                            // the saved query and topic. The same callback handles the new
                            // response, and only an empty or missing city list ends with the
                            // no-result reply.
                            if (cityList != null && cityList.size() > 0) {
                                City city = cityList.get(0);
                                getPoi(context, searcType, searcName, city.name, 0);
                            } else {
                                soundRecordManager.playSceneData("没有找到结果，您还有什么需要", null, 0);
                            }
                        }
                    }
                }
            }
        }, cityName);
    }

    /***
     *
     * @param context
     * @param phoneContactSearchResult
     */
    public void parsePhoneBookData(Context context, AitalkPhoneContactSearchResult phoneContactSearchResult) {

        // Handles a phone book search result only in states 0, 41 and 43, and gives the generic
        // reply in any other state. An empty result checks the contacts permission and reports
        // nothing found (43). One match dials at once (46). Several matches enter list scene 6 in
        // state 51.
        int recordPageType = SoundRecordManager.getSoundRecordManager().getCurSceneType();

        if (recordPageType == 0
                || recordPageType == 41
                || recordPageType == 43) {

            contacts = AppUtils.getCallContacts(phoneContactSearchResult);
            Log.e("message", "parsePhoneBookData==contacts=====" + contacts.size());
            int result_Records = contacts.size();
            if (result_Records == 0) {
                //没有提示通讯录权限
                if (!checkTXL()) return;
                SoundRecordManager.getSoundRecordManager().playSceneData("未找到相关电话，您还有什么需要？", null, 43);
            } else if (result_Records == 1) {
                //直接拨打电话给这个人
                PlayData mPlayDate = new PlayData();
                mPlayDate.setPhoneContact(contacts.get(0));
                SoundRecordManager.getSoundRecordManager().playSceneData("好的", mPlayDate, 46);
            } else {
                SoundRecordManager.getSoundRecordManager().isTelphoneScene = true;
                SoundRecordManager.getSoundRecordManager().setCurScene(6);
                // Three entries fit on one page. Example: 5 contacts get a title that offers
                // "下一页", while 3 or fewer offer only a number or cancel. The spoken reply is the
                // same either way.
                if (contacts.size() > 3) {
                    WmAitalkManager.getInstance(context).aitalkDialogue.loadPhoneChoice(contacts.size() + "个相关电话,请说“第几个”“下一页”或“取消”", contacts);
                    SoundRecordManager.getSoundRecordManager().playSceneData("找到" + contacts.size() + "个结果，您要拨打第几个？", null, 51);
                } else {
                    WmAitalkManager.getInstance(context).aitalkDialogue.loadPhoneChoice(contacts.size() + "个相关电话,请说“第几个”或“取消”", contacts);
                    SoundRecordManager.getSoundRecordManager().playSceneData("找到" + contacts.size() + "个结果，您要拨打第几个？", null, 51);
                }

            }
        } else {
            noSupportIndex();
        }


    }


    /***
     * 检查通话记录权限
     */
    private boolean checkReadPhone() {

        // Returns false after speaking the permission prompt in state 60, so a caller only has to
        // return.
        String REQ_PERMISSION[] = {
                Manifest.permission.READ_CALL_LOG};

        if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION)) {
            //请打开电话权限
            soundRecordManager.playSceneData("请打开电话权限", null, 60);
            return false;
        }

        return true;
    }

    /***
     * 检查拨打电话权限
     * @return
     */
    private boolean checkPhone() {

        // Same pattern for CALL_PHONE, with prompt state 62.
        String REQ_PERMISSION[] = {
                Manifest.permission.CALL_PHONE};

        if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION)) {
            //请打开电话权限
            soundRecordManager.playSceneData("请打开电话权限", null, 62);
            return false;
        }

        return true;
    }

    /***
     * 检查通讯录权限
     */
    private boolean checkTXL() {
        // Same pattern for READ_CONTACTS, with prompt state 61.
        String REQ_PERMISSION[] = {
                Manifest.permission.READ_CONTACTS};

        if (!XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(REQ_PERMISSION)) {
            //请打开通讯录权限
            soundRecordManager.playSceneData("请打开通讯录权限", null, 61);
            return false;
        }

        return true;
    }

    //新闻相关
    private void parseNews(Context context, SpeechResult<AiuiSemanticBean> aiuiSemanticBean) {

        // Precedence: the category slot, then the keyword slot, then the insType control, and
        // finally the plain news page (83). Categories map first to 0 to 8 and then to the page
        // codes passed to selectNewsType. Example: 汽车 gives 5, which gives 136. An unknown
        // category keeps -1 and gets the no-such-news reply.
        AiuiSemanticBean cateGoryValue = aiuiSemanticBean.getSemanticFormKey("category");
        AiuiSemanticBean keyValue = aiuiSemanticBean.getSemanticFormKey("keyword");
        if (cateGoryValue != null && !TextUtils.isEmpty(cateGoryValue.getValue())) {
            int result = -1;
            String newtype = cateGoryValue.getValue();
            switch (newtype) {
                case "体育":
                    result = 0;
                    break;

                case "娱乐":
                    result = 1;
                    break;

                case "社会":
                    result = 2;
                    break;

                case "军事":
                    result = 3;
                    break;

                case "房产":
                    result = 4;
                    break;

                case "汽车":
                    result = 5;
                    break;

                case "星座":
                    result = 6;
                    break;

                case "本地":
                    result = 7;
                    break;

                case "热点":
                    result = 8;
                    break;
            }

            // The second switch turns the category number into the news page code. Keeping the two
            // switches in step matters: a category added to the first switch without a case here
            // falls to the no-news reply.
            switch (result) {

                case 0:
                    selectNewsType(context, 56);
                    break;
                case 1:
                    selectNewsType(context, 55);
                    break;
                case 2:
                    selectNewsType(context, 59);
                    break;
                case 3:
                    selectNewsType(context, 60);
                    break;
                case 4:
                    selectNewsType(context, 135);
                    break;
                case 5:
                    selectNewsType(context, 136);
                    break;
                case 6:
                    selectNewsType(context, 138);
                    break;
                case 7:
                    selectNewsType(context, 139);
                    break;

                case 8:
                    selectNewsType(context, 140);
                    break;

                default:
                    // 暂无此类新闻
                    soundRecordManager.playSceneData(context.getString(R.string.no_newsx_txt), null, 24);
                    break;
            }
        } else if ((keyValue != null && !TextUtils.isEmpty(keyValue.getValue()))) {
            // The only keyword accepted is 时尚, which opens page code 137. Any other keyword gets
            // the no-such-news reply in state 24.
            if (keyValue.getValue().equals("时尚")) {
                selectNewsType(context, 137);
            } else {
                soundRecordManager.playSceneData(context.getString(R.string.no_newsx_txt), null, 24);
            }
        } else {

            AiuiSemanticBean opValues = aiuiSemanticBean.getSemanticFormKey("insType");
            if (opValues != null && !TextUtils.isEmpty(opValues.getValue())) {
                if (opValues.getValue().equals("CLOSE")) {
                    //退出新闻播报-判断是否在新闻界面
                    MainActivity mainActivity = (MainActivity) context;
                    // Leaving news is accepted on either news page position, 7 (list) or 8
                    // (article), with state 127.
                    if (mainActivity.getCurrentPagePosition() == 7 || mainActivity.getCurrentPagePosition() == 8) {
                        soundRecordManager.playSceneData("即将退出新闻", null, 127);
                    } else {
                        noSupportIndex();
                    }
                } else if (opValues.getValue().equals("PREVIOUS")) {
                    dealNewsPrevious(context);
                } else if (opValues.getValue().equals("NEXT")) {
                    dealNewsNext(context);
                } else if (opValues.getValue().equals("PAUSE")) {
                    //暂停播放
                    MainActivity mainActivity = (MainActivity) context;
                    // Pause works only on the article page (position 8). The dialog is dismissed
                    // before news code 77 is sent.
                    if (mainActivity.getCurrentPagePosition() == 8) {
                        WmAitalkManager.getInstance(context).dismiss();
                        OutRecordingManager.goNewsPageReceive(mainActivity, 77);
                    } else {
                        noSupportIndex();
                    }

                } else {
                    noSupportIndex();
                }
            } else {
                //没有指定分类，进入新闻界面
                selectNewsType(context, 83);
            }
        }
    }

    /***
     * 选择新闻分类
     */
    private void selectNewsType(Context context, int type) {
        // The context is cast to MainActivity. The voice dialog is closed after the page switch,
        // so no reply follows.
        OutRecordingManager.goToNewPage((MainActivity) context, type);
        //关闭语音
        soundRecordManager.dismiss();
    }

    private void parseWxSetting(Context context, SpeechResult<AiuiSemanticBean> aiuiSemanticBean) {

        // Chat control intents. The login-dependent intents answer in three ways: act when logged
        // in, state 28 with no car connection, and a QR login prompt with an intent-specific index
        // (194, 196, 211 or 203) when connected. GROUPNAVI, WECHATSET, SENDMES and OPENAPP use
        // their own checks.
        String intentValue = aiuiSemanticBean.getIntent();
        if (TextUtils.isEmpty(intentValue)) {
            noSupportIndex();
            return;
        }
        //状态判断，已登录、已连接车机、未登录

        if (intentValue.equals("DISTURB_ON")) {
            //打开微信消息免打扰
            if (OutRecordingManager.isWXLogin(context)) {
                soundRecordManager.playSceneData("消息免打扰已开启，新消息将不再自动播报", null, 370);
            } else {
                if (!Configs.isConnectCar) {
                    soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);
                } else if (Configs.isConnectCar && !OutRecordingManager.isWXLogin(context)) {
                    PlayData playData5 = new PlayData();
                    DriveResult driveResult5 = new DriveResult();
                    driveResult5.setIndex(194);
                    playData5.setDriveResult(driveResult5);
                    soundRecordManager.playSceneData("微信未登录，请先扫描二维码登录", playData5, 362);
                }
            }
        } else if (intentValue.equals("DISTURB_OFF")) {
            if (OutRecordingManager.isWXLogin(context)) {
                soundRecordManager.playSceneData("消息免打扰已关闭，将自动播报新消息", null, 372);
            } else {
                if (!Configs.isConnectCar) {
                    soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);

                } else if (Configs.isConnectCar && !OutRecordingManager.isWXLogin(context)) {
                    PlayData playData5 = new PlayData();
                    DriveResult driveResult5 = new DriveResult();
                    driveResult5.setIndex(196);
                    playData5.setDriveResult(driveResult5);
                    soundRecordManager.playSceneData("微信未登录，请先扫描二维码登录", playData5, 362);
                }
            }
        } else if (intentValue.equals("GROUPNAVI")) {
            //退出群组导航
            if(OutRecordingManager.isWXGroupNavi()){
                // Leaving group navigation is offered only while OutRecordingManager reports one.
                // Otherwise the generic reply is given.
                soundRecordManager.playSceneData("即将退出群组导航", null, 7);
            }else {
                noSupportIndex();
            }

        } else if (intentValue.equals("WECHATSET")) {
            //跳转微信设置
            PlayData playData5 = new PlayData();
            DriveResult driveResult5 = new DriveResult();
            driveResult5.setIndex(195);
            playData5.setDriveResult(driveResult5);
            soundRecordManager.playSceneData("已打开微信设置", playData5, 363);

        } else if (intentValue.equals("READMES")) {
            //播报未读消息
            if (!OutRecordingManager.isWXLogin(context)) {
                // Unread-message playback first applies the same login check as the other chat
                // intents, with index 211 for the QR login case.
                if (!Configs.isConnectCar) {
                    soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);

                } else {
                    PlayData playData5 = new PlayData();
                    DriveResult driveResult5 = new DriveResult();
                    driveResult5.setIndex(211);
                    playData5.setDriveResult(driveResult5);
                    soundRecordManager.playSceneData("微信未登录，请先扫描二维码登录", playData5, 362);
                }
            } else if (OutRecordingManager.wxPlayState(context)
                    || (!OutRecordingManager.wxPlayState(context) && OutRecordingManager.getMessageCountByGroup(context) == 1)) {
                //播放中或只有一位好友的消息，直接播报
                soundRecordManager.dismiss();
                // Reached when playback is active, or when it is idle with messages from exactly
                // one sender group. Two or more groups get the tap-to-choose prompt in state 361,
                // and zero gets the no-unread reply in state 0.
                OutRecordingManager.messageVoicePlaySingle(context);

            } else if (!OutRecordingManager.wxPlayState(context) && OutRecordingManager.getMessageCountByGroup(context) >= 2) {
                //多位好友发送信息，提示手动选择
                PlayData playData5 = new PlayData();
                DriveResult driveResult5 = new DriveResult();
                driveResult5.setIndex(211);
                playData5.setDriveResult(driveResult5);
                soundRecordManager.playSceneData("您有多位好友发来消息，请选择感兴趣的点击播报", playData5, 361);
            } else if (!OutRecordingManager.wxPlayState(context)
                    && OutRecordingManager.getMessageCountByGroup(context) == 0) {
                soundRecordManager.playSceneData("您当前无未读消息，还有什么需要？退出请说再见", null, 0);

            }
        } else if (intentValue.equals("LOGINWX")) {
            //微信登录
            if (!OutRecordingManager.isWXLogin(context)) {
                if (!Configs.isConnectCar) {
                    soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);

                } else {
                    PlayData playData5 = new PlayData();
                    DriveResult driveResult5 = new DriveResult();
                    driveResult5.setIndex(203);
                    playData5.setDriveResult(driveResult5);
                    soundRecordManager.playSceneData("请扫描二维码登录", playData5, 362);
                }
            } else {
                soundRecordManager.playSceneData("微信已登录，您还有什么需要？退出请说再见", null, 0);
            }
        } else if (intentValue.equals("SENDMES")) {
            //发微信信息

            AiuiSemanticBean peopleVaule = aiuiSemanticBean.getSemanticFormKey("contacts");
            // Without a contacts slot the message goes through dealSendWx. With one, the name is
            // stored in sogouName before the contact search, because searchWxPeople reads it from
            // there.
            if (peopleVaule == null) {

                dealSendWx(context);

            } else {
                //联系人搜索
                sogouName = peopleVaule.getValue();
                searchWxPeople(context);
            }
        } else if (intentValue.equals("OPENAPP")) {
            //打开微信
            openWx(context);
        } else {
            noSupportIndex();
        }
    }

    //发送微信信息的逻辑
    private void dealSendWx(Context context) {

        // When logged in on the navigation page (20001) with an active group navigation contact,
        // the message goes straight to that group: index 110 and state 706 wait for the text.
        // Otherwise the user is asked who to send to, in state 24.
        if (!OutRecordingManager.isWXLogin(context)) {
            if (!Configs.isConnectCar) {
                soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);
            } else {
                PlayData playData5 = new PlayData();
                DriveResult driveResult5 = new DriveResult();
                driveResult5.setIndex(196);
                playData5.setDriveResult(driveResult5);
                soundRecordManager.playSceneData("微信未登录，请先扫描二维码登录", playData5, 362);
            }
        } else {
            //群组导航中直接发给群组
            ContactInfo contactInfo = OutCallNaviManager.getWxGroupNaviContactInfo();
            // Here the page is read through soundRecordManager.getCurrentPagePosition, while the
            // other page checks in this class use OutRecordingManager.getCurrentPageIndex.
            if (soundRecordManager.getCurrentPagePosition() == 20001 && contactInfo != null) {
                PlayData playData = new PlayData();
                DriveResult driveResult5 = new DriveResult();
                playData.setContactInfo(contactInfo);
                driveResult5.setIndex(110);
                playData.setDriveResult(driveResult5);
                soundRecordManager.playSceneData("请说出发送的内容", playData, 706);
            } else {
                soundRecordManager.playSceneData("您要发给谁，您可以说发消息给小王", null, 24);
            }
        }
    }

    /***
     * 微信发消息
     */
    private void parseWechat(Context context, SpeechResult<AiuiSemanticBean> aiuiSemanticBean) {
        // Only text or voice content types are handled. A receiver slot triggers a contact search,
        // and without one the message goes through dealSendWx.
        AiuiSemanticBean sceneTypeBean = aiuiSemanticBean.getSemanticFormKey("receiver");
        AiuiSemanticBean contentTypeBean = aiuiSemanticBean.getSemanticFormKey("contentType");
        if (contentTypeBean != null && (contentTypeBean.getValue().equals("text") || contentTypeBean.getValue().equals("voice"))) {
            if (sceneTypeBean == null) {
                dealSendWx(context);
            } else {
                //进行联系人搜索
                sogouName = sceneTypeBean.getValue();
                searchWxPeople(context);
            }

        } else {
            noSupportIndex();
        }

    }

    /***
     * 微信联系人搜索
     */
    private void searchWxPeople(Context context) {

        // The contact search needs the platform user's name. Without user info wechatSearchResult
        // runs at once with no data, and when logged in that gives the "no matching friend" result
        // in scene 15.
        if (PlatformManager.getInstance(context).getUserInfo() != null) {
            soundRecordManager.wechatSearchProvider(PlatformManager.getInstance(context).getUserInfo().getUserName(), sogouName);
        } else {
            wechatSearchResult(context, null);
        }

    }

    /***
     * 直接播报回答
     */
    private void parseSTC(SpeechResult aiuiSemantic) {
        // The service's answer text is spoken as it is in state 1035, and an empty answer gets the
        // generic reply.
        String answer = aiuiSemantic.getSpeechAnswer();
        if (!TextUtils.isEmpty(answer)) {
            soundRecordManager.playSceneData(aiuiSemantic.getSpeechAnswer(), null, 1035);
        } else {
            noSupportIndex();
        }
    }

    //诗词
    private void parsePoetry(SpeechResult aiuiSemantic) {
        if (!TextUtils.isEmpty(aiuiSemantic.getSpeechAnswer())) {
            // The poetry answer passes through CommonUtil.getAnswerString before it is spoken,
            // unlike the other direct answers.
            String answer = CommonUtil.getAnswerString(aiuiSemantic.getSpeechAnswer());
            soundRecordManager.playSceneData(answer, null, 1035);
        } else {
            noSupportIndex();
        }
    }

    /***
     * 百科-UI展示
     */
    private void parseBaike(SpeechResult aiuiSemantic) {

        if (!TextUtils.isEmpty(aiuiSemantic.getSpeechAnswer())) {
            // Encyclopedia answers go to the playSceneData overload that takes a Dialogue. It
            // carries the spoken text and, when present, the raw response as expand data, in state
            // 803. wechatSearchResult also accepts 803 as a starting state.
            Dialogue dialogue = new Dialogue();
            dialogue.setType(Dialogue.Type.BAIKE);
            dialogue.setMessage(aiuiSemantic.getSpeechAnswer());

            if (!TextUtils.isEmpty(aiuiSemantic.getResponse())) {
                dialogue.setExpand(aiuiSemantic.getResponse());
            }
            soundRecordManager.playSceneData(dialogue, null, 803);
        } else {
            noSupportIndex();
        }

    }

    /***
     * 音乐搜索：优先按歌曲、歌手，否则依次取其它语义字段作为关键词
     */
    private void parseMusicSearch(Context context, SpeechResult<AiuiSemanticBean> aiuiSemantic) {
        // Song and artist take priority and are set as separate fields. Otherwise the first slot
        // present in the order moreArtist, gender, band, source, people, lang, tags, album, scene,
        // instrument, genre, area, theme becomes the keyword. Example: lang 英语 and genre 摇滚 search
        // for 英语, because lang comes first.
        AiuiSemanticBean songValue = aiuiSemantic.getSemanticFormKey("song");
        AiuiSemanticBean singerValue = aiuiSemantic.getSemanticFormKey("artist");
        AiuiSemanticBean moreArtist = aiuiSemantic.getSemanticFormKey("moreArtist");
        AiuiSemanticBean genderValue = aiuiSemantic.getSemanticFormKey("gender");
        AiuiSemanticBean bandValue = aiuiSemantic.getSemanticFormKey("band");
        AiuiSemanticBean sourceValue = aiuiSemantic.getSemanticFormKey("source");
        AiuiSemanticBean genreValue = aiuiSemantic.getSemanticFormKey("genre");
        AiuiSemanticBean areaValue = aiuiSemantic.getSemanticFormKey("area");
        AiuiSemanticBean langValue = aiuiSemantic.getSemanticFormKey("lang");
        AiuiSemanticBean tagsValue = aiuiSemantic.getSemanticFormKey("tags");
        AiuiSemanticBean albumValue = aiuiSemantic.getSemanticFormKey("album");
        AiuiSemanticBean filmValue = aiuiSemantic.getSemanticFormKey("film");
        AiuiSemanticBean showValue = aiuiSemantic.getSemanticFormKey("show");
        AiuiSemanticBean emotionValue = aiuiSemantic.getSemanticFormKey("emotion");
        AiuiSemanticBean sceneValue = aiuiSemantic.getSemanticFormKey("scene");
        AiuiSemanticBean instrumentValue = aiuiSemantic.getSemanticFormKey("instrument");
        AiuiSemanticBean themeValue = aiuiSemantic.getSemanticFormKey("theme");
        AiuiSemanticBean ageValue = aiuiSemantic.getSemanticFormKey("age");
        AiuiSemanticBean peopleValue = aiuiSemantic.getSemanticFormKey("people");
        AiuiSemanticBean tvFilmValue = aiuiSemantic.getSemanticFormKey("tvfilm");
        AiuiSemanticBean listValue = aiuiSemantic.getSemanticFormKey("list");
        AiuiSemanticBean toplistkValue = aiuiSemantic.getSemanticFormKey("toplist");


        DriveResult mDriveResult = new DriveResult();
        // Index 23 is the music search command that searchMusic sends inside PlayData.
        mDriveResult.setIndex(23);

        if (songValue != null || singerValue != null) {
            if (singerValue != null) {
                mDriveResult.setSinger(singerValue.getValue());
            }
            if (songValue != null) {
                Log.e("message", "搜索音乐====" + songValue.getValue());
                mDriveResult.setSong(songValue.getValue());
            }

            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (moreArtist != null) {
            mDriveResult.setKeywords(moreArtist.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (genderValue != null) {
            mDriveResult.setKeywords(genderValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (bandValue != null) {
            mDriveResult.setKeywords(bandValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (sourceValue != null) {
            mDriveResult.setKeywords(sourceValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (peopleValue != null) {
            mDriveResult.setKeywords(peopleValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (langValue != null) {
            mDriveResult.setKeywords(langValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (tagsValue != null) {
            mDriveResult.setKeywords(tagsValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (albumValue != null) {
            mDriveResult.setKeywords(albumValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (sceneValue != null) {
            mDriveResult.setKeywords(sceneValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (instrumentValue != null) {
            mDriveResult.setKeywords(instrumentValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (genreValue != null) {
            mDriveResult.setKeywords(genreValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (areaValue != null) {
            mDriveResult.setKeywords(areaValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else if (themeValue != null) {
            mDriveResult.setKeywords(themeValue.getValue());
            searchMusic(context, mDriveResult, aiuiSemantic);
        } else {
            noSupportIndex();
        }
    }

    /**
     * 搜索音乐，本地没有时需要安装QQ音乐
     */
    private void searchMusic(Context context, DriveResult mDriveResult, SpeechResult<AiuiSemanticBean> aiuiSemantic) {
        // Looks for a local match by song title (or the keyword when no song slot exists) and
        // artist. -1 means no local match, and then the search goes ahead only if the
        // com.tencent.qqmusic package is installed. Otherwise the user is told to install it, in
        // state 114.
        AiuiSemanticBean songValue = aiuiSemantic.getSemanticFormKey("song");
        String mName = "";
        AiuiSemanticBean singerValue = aiuiSemantic.getSemanticFormKey("artist");
        String mArtist = "";
        if (songValue == null) {
            mName = mDriveResult.getKeywords();
        } else {
            mName = songValue.getValue();
        }
        if (singerValue != null) {
            mArtist = singerValue.getValue();
        }

        // Example: a search on tags 经典 checks the local list with name 经典 and an empty artist.
        int result = MusicConfigs.getSearchLocalMusicListPosition(mName, mArtist, context);
        if (result == -1) {
            if (AppUtils.isAppInstalled(context, "com.tencent.qqmusic")) {
                PlayData playData = new PlayData();
                playData.setDriveResult(mDriveResult);
                soundRecordManager.playSceneData("好的请稍等", playData, 105);
            } else {
                soundRecordManager.playSceneData("请先安装QQ音乐再尝试此操作", null, 114);
            }
        } else {
            PlayData playData = new PlayData();
            playData.setDriveResult(mDriveResult);
            soundRecordManager.playSceneData("好的请稍等", playData, 105);
        }
    }

    //根据POI搜索结果设置导航选择场景
    private void dealNaviScene(Context context) {

        // One result gives confirmation scene 2, state 169, and a yes/no title. Several give list
        // scene 3 and state 172, with a next-page hint when there are more than 3 (example: 5
        // results mention "下一页"). Zero or null gives the no-result reply in state 0.
        if (vPois != null && vPois.size() == 1) {
            // toArray with the list size gives an array holding exactly the entries, in list
            // order, for the dialogue.
            Poi[] pois = vPois.toArray(new Poi[1]);
            //场景设置
            soundRecordManager.setCurScene(2);
            soundRecordManager.isNaviScene = true;
            WmAitalkManager.getInstance(context).aitalkDialogue.loadNaviChoice("1个相关结果，请说“确认”，“取消”", pois);
            soundRecordManager.playSceneData("找到1个结果，确认导航吗？不需要请说取消", null, 169);

        } else if (vPois != null && vPois.size() > 0) {
            //场景区分
            soundRecordManager.isNaviScene = true;
            soundRecordManager.setCurScene(3);
            int result = vPois.size();

            Poi[] pois = vPois.toArray(new Poi[result]);
            if (result > 3) {
                WmAitalkManager.getInstance(context).aitalkDialogue.loadNaviChoice(vPois.size() + "个相关结果，请说“第几个”“下一页”或“取消”", pois);
                soundRecordManager.playSceneData("找到" + vPois.size() + "个结果，您要去第几个，您还可以说下一页或取消", null, 172);

            } else {
                WmAitalkManager.getInstance(context).aitalkDialogue.loadNaviChoice(vPois.size() + "个相关结果，请说“第几个”或“取消”", pois);
                soundRecordManager.playSceneData("找到" + vPois.size() + "个结果，您要去第几个，不需要请说取消", null, 172);
            }

        } else {
            //导航地址为空
            soundRecordManager.playSceneData("没有找到结果，您还有什么需要", null, 0);

        }

    }


    /***
     * 电台搜索关键词
     * @param aiuiSemantic
     * @return
     */
    private String getFmSearchName(SpeechResult<AiuiSemanticBean> aiuiSemantic) {
        // Returns the first slot present in the order name, artist, actor, author, category,
        // elections, album, bookname, tags, keyword, or "" when none is present. Example: author
        // and category both present give the author.
        AiuiSemanticBean nameValue = aiuiSemantic.getSemanticFormKey("name");
        AiuiSemanticBean anchorValue = aiuiSemantic.getSemanticFormKey("artist");
        AiuiSemanticBean actorValue = aiuiSemantic.getSemanticFormKey("actor");
        AiuiSemanticBean authorValue = aiuiSemantic.getSemanticFormKey("author");
        AiuiSemanticBean typeValue = aiuiSemantic.getSemanticFormKey("category");
        AiuiSemanticBean numValue = aiuiSemantic.getSemanticFormKey("elections");
        AiuiSemanticBean preValue = aiuiSemantic.getSemanticFormKey("album");
        AiuiSemanticBean bookValue = aiuiSemantic.getSemanticFormKey("bookname");
        AiuiSemanticBean nationValue = aiuiSemantic.getSemanticFormKey("tags");
        AiuiSemanticBean keywords = aiuiSemantic.getSemanticFormKey("keyword");

        String searchName = "";
        if (nameValue != null) {
            searchName = nameValue.getValue();
        } else if (anchorValue != null) {
            searchName = anchorValue.getValue();
        } else if (actorValue != null) {
            searchName = actorValue.getValue();
        } else if (authorValue != null) {
            searchName = authorValue.getValue();
        } else if (typeValue != null) {
            searchName = typeValue.getValue();
        } else if (numValue != null) {
            searchName = numValue.getValue();
        } else if (preValue != null) {
            searchName = preValue.getValue();
        } else if (bookValue != null) {
            searchName = bookValue.getValue();
        } else if (nationValue != null) {
            searchName = nationValue.getValue();
        } else if (keywords != null) {
            searchName = keywords.getValue();
        }
        return searchName;
    }

    private void parseTalk(Context context, SpeechResult aiuiSemantic, int sceneSate) {
        // No default keyword here, so with no slot an empty keyword is searched.
        String searchName = getFmSearchName(aiuiSemantic);
        getFMData(context, searchName, sceneSate);
    }

    private void parseBook(Context context, SpeechResult aiuiSemantic, int sceneState) {
        String searchName = "";
        // QUERY_AUDIOBOOK always searches the fixed word 有声书 and ignores the slots. Other intents
        // use the slot keyword.
        if ("QUERY_AUDIOBOOK".equals(aiuiSemantic.getIntent())) {
            searchName = "有声书";
        } else {
            searchName = getFmSearchName(aiuiSemantic);
        }
        getFMData(context, searchName, sceneState);
    }

    private void parseStory(Context context, SpeechResult aiuiSemantic, int sceneState) {
        String searchName = "";
        // Only QUERY reads the slots. Any other story intent searches the fixed word 故事.
        if ("QUERY".equals(aiuiSemantic.getIntent())) {
            searchName = getFmSearchName(aiuiSemantic);
        } else {
            searchName = "故事";
        }
        getFMData(context, searchName, sceneState);
    }

    private void parseTell(Context context, SpeechResult aiuiSemantic, int sceneSate) {
        String searchName = getFmSearchName(aiuiSemantic);
        // Falls back to 评书 when no slot gave a keyword. Novel and drama use the same pattern with
        // their own words.
        if (TextUtils.isEmpty(searchName)) {
            searchName = "评书";
        }
        getFMData(context, searchName, sceneSate);

    }

    private void parseNovel(Context context, SpeechResult aiuiSemantic, int sceneSate) {
        String searchName = getFmSearchName(aiuiSemantic);
        if (TextUtils.isEmpty(searchName)) {
            searchName = "有声小说";
        }
        getFMData(context, searchName, sceneSate);
    }

    private void parseDuanZi(Context context, SpeechResult aiuiSemantic, int sceneSate) {
        String searchName = "";
        // OPEN searches the fixed word 段子, and other intents use the slot keyword.
        if ("OPEN".equals(aiuiSemantic.getIntent())) {
            searchName = "段子";
        } else {
            searchName = getFmSearchName(aiuiSemantic);
        }
        getFMData(context, searchName, sceneSate);
    }

    private void parseDrma(Context context, SpeechResult aiuiSemantic, int sceneSate) {
        String searchName = getFmSearchName(aiuiSemantic);
        if (TextUtils.isEmpty(searchName)) {
            searchName = "戏曲";
        }
        getFMData(context, searchName, sceneSate);
    }

    //喜马拉雅搜索结果场景
    private void dealFMScene(Context mContext, int sceneType) {

        // Results are shown only when the search started in state 0 or in the audio retry states
        // 325 and 329; any other state gets the generic reply. One track plays at once: the list
        // is cleared, scene 32, index 0, state 321. Several open list scene 33 in state 322. None
        // asks for another programme in state 0.
        switch (sceneType) {
            case 0:
            case 325:
            case 329:

                //只有一个结果时直接播放
                if (xiMaMusicZhuanJiInfoList != null && xiMaMusicZhuanJiInfoList.size() == 1) {
                    WmAitalkManager.getInstance(mContext).aitalkDialogue.loadDialogue(null);
                    soundRecordManager.setCurScene(32);
                    soundRecordManager.isXMLYScene = true;
                    // Only the single-result path hands the list to OutRecordingManager here. In
                    // the list path, selection passes the index through PlayData.
                    OutRecordingManager.setXiMaMusicZhuanJiInfoList(xiMaMusicZhuanJiInfoList);
                    PlayData playData = new PlayData();
                    playData.setIndex(0);
                    soundRecordManager.playSceneData("即将为您播放", playData, 321);
                } else if (xiMaMusicZhuanJiInfoList != null && xiMaMusicZhuanJiInfoList.size() > 0) {
                    soundRecordManager.setCurScene(33);
                    soundRecordManager.isXMLYScene = true;
                    if (xiMaMusicZhuanJiInfoList.size() > 3) {
                        WmAitalkManager.getInstance(mContext).aitalkDialogue.loadXMLYChoice(xiMaMusicZhuanJiInfoList.size() + "个相关节目，请说“第几个”“下一页”或“取消”", xiMaMusicZhuanJiInfoList);

                        soundRecordManager.playSceneData("找到" + xiMaMusicZhuanJiInfoList.size() + "个相关节目，您要听第几个？", null, 322);
                    } else {
                        WmAitalkManager.getInstance(mContext).aitalkDialogue.loadXMLYChoice(xiMaMusicZhuanJiInfoList.size() + "个相关节目，请说“第几个”或“取消”", xiMaMusicZhuanJiInfoList);
                        soundRecordManager.playSceneData("找到" + xiMaMusicZhuanJiInfoList.size() + "个相关节目，您要听第几个？", null, 322);
                    }
                } else {
                    soundRecordManager.playSceneData("未找到相关节目，请重新说我要听什么节目", null, 0);
                }
                break;

            default:
                noSupportIndex();
        }

    }


    /***
     * 喜马拉雅节目搜索
     * @param searchName
     */
    private void getFMData(Context context, String searchName, int sceneType) {
        // Searches up to 30 tracks for the keyword and answers in dealFMScene with the scene state
        // captured when the search began. The keyword is appended to the request text as given.
        Log.e("message", "搜索喜马拉雅searchName=====" + searchName);

        WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(3);
        StringBuffer buffer = new StringBuffer();
        buffer.append("/radio/p1/searchTracks?pageSize=30&cata=json&keyword=").append(searchName).append("&apiKey=YOUR_XIMALAYA_API_KEY");
        // A new provider replaces the field on each search, so releasProvider can only cancel the
        // most recent request.
        provider = new SearchProvider(context);
        provider.setOnProviderListener(new OnProviderListener() {
            @Override
            public void onProviderResponse(int type, int resultType, ProviderResult result) {
                WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(1);
                // Only a success (result type 0 with a non-null result) is processed; the status
                // is reset to 1 before that check. The list is rebuilt only for request type 110,
                // the type sent below, and dealFMScene then reads whatever the list holds.
                if (resultType == 0 && result != null) {
                    String xmlyData = result.getReason();
                    if (type == 110) {
                        if (xiMaMusicZhuanJiInfoList != null) {
                            xiMaMusicZhuanJiInfoList.clear();
                            xiMaMusicZhuanJiInfoList = null;
                        }
                        // The new list is created before parsing, because parserXiMaMusicInfo adds
                        // to this field.
                        xiMaMusicZhuanJiInfoList = new ArrayList<>();
                        parserXiMaMusicInfo(xmlyData);
                    }
                    dealFMScene(context, sceneType);
                }
            }

            @Override
            public void onReadResponse(int i, int i1) {

            }
        });
        provider.xiMaRequest(110, buffer.toString());
    }

    /***
     * 解析喜马拉雅的数据反馈
     * @param searchResult
     */
    private void parserXiMaMusicInfo(String searchResult) {

        try {
            // Expects {"result":{"content":[...]}}. Each entry's announcer supplies nickname, id
            // and avatar, and the entry supplies title, play URLs, covers and duration. Keys that
            // are null are skipped with isNull. An exception stops the loop, and the entries
            // already added stay in the list.
            JSONObject jsonObject = new JSONObject(searchResult).getJSONObject("result");
            if (jsonObject != null) {
                org.json.JSONArray jsonArray = jsonObject.getJSONArray("content");
                if (jsonArray != null && jsonArray.length() != 0) {
                    XiMaMusicInfo xiMaMusicInfo;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        xiMaMusicInfo = new XiMaMusicInfo();
                        JSONObject contentObject = jsonArray.getJSONObject(i);
                        JSONObject announcerObject = contentObject.getJSONObject("announcer");
                        if (announcerObject != null) {
                            if (!announcerObject.isNull("nickname")) {
                                xiMaMusicInfo.setNickname(announcerObject.getString("nickname"));
                            }
                            if (!announcerObject.isNull("id")) {
                                xiMaMusicInfo.setId(announcerObject.getString("id"));
                            }
                            if (!announcerObject.isNull("avatarUrl")) {
                                xiMaMusicInfo.setAvatarUrl(announcerObject.getString("avatarUrl"));
                            }
                        }
                        if (!contentObject.isNull("trackTitle")) {
                            xiMaMusicInfo.setTrackTitle(contentObject.getString("trackTitle"));
                        }
                        if (!contentObject.isNull("playUrl24M4a")) {
                            xiMaMusicInfo.setPlayUrl24M4a(contentObject.getString("playUrl24M4a"));
                        }
                        if (!contentObject.isNull("playUrl32")) {
                            xiMaMusicInfo.setPlayUrl32(contentObject.getString("playUrl32"));
                        }
                        if (!contentObject.isNull("playUrl64")) {
                            xiMaMusicInfo.setPlayUrl64(contentObject.getString("playUrl64"));
                        }
                        if (!contentObject.isNull("playUrl64M4a")) {
                            xiMaMusicInfo.setPlayUrl64M4a(contentObject.getString("playUrl64M4a"));
                        }
                        if (!contentObject.isNull("coverUrlLarge")) {
                            xiMaMusicInfo.setCoverUrlLarge(contentObject.getString("coverUrlLarge"));
                        }
                        if (!contentObject.isNull("coverUrlMiddle")) {
                            xiMaMusicInfo.setCoverUrlMiddle(contentObject.getString("coverUrlMiddle"));
                        }
                        if (!contentObject.isNull("coverUrlSmall")) {
                            xiMaMusicInfo.setCoverUrlSmall(contentObject.getString("coverUrlSmall"));
                        }
                        if (!contentObject.isNull("duration")) {
                            xiMaMusicInfo.setDuration(contentObject.getString("duration"));
                        }
                        // Each track is appended in response order, so the spoken number n selects
                        // the n-th entry of the response.
                        xiMaMusicZhuanJiInfoList.add(xiMaMusicInfo);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException ep) {
            ep.printStackTrace();
        }
    }

    /***
     * 微信好友搜索结果处理
     */
    public void wechatSearchResult(Context context, WechatSearchBean wechatSearchBean) {

        // Handles a contact search result only in states 0, 21, 27, 690, 692 and 803, and gives
        // the generic reply otherwise. It applies the login checks, then keeps only the search
        // hits that are in the platform contact map. With 0 matches it enters scene 15; with 1 it
        // asks for confirmation in scene 16, state 705; with more it shows a list in scene 17,
        // state 710.
        int sceneType = soundRecordManager.getCurSceneType();

        switch (sceneType) {
            case 0:
            case 21:
            case 27:
            case 690:
            case 692:
            case 803:
                PlayData mPlayData = new PlayData();
                DriveResult mDriverResult = new DriveResult();
                mDriverResult.setIndex(196);
                mPlayData.setDriveResult(mDriverResult);
                // The reply flag is cleared on every accepted result, so a following message is
                // not treated as a reply.
                if (soundRecordManager.isWXReplyScene) {
                    soundRecordManager.isWXReplyScene = false;

                }
                if (!Configs.isConnectCar && !OutRecordingManager.isWXLogin(context)) {
                    soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);
                } else if (Configs.isConnectCar && !OutRecordingManager.isWXLogin(context)) {
                    soundRecordManager.playSceneData("微信未登录，请先扫描二维码登录", mPlayData, 362);
                } else {
                    List<WechatSearchBean.WeChatDate> weChatDates = new ArrayList<>();
                    if (wechat_contacts != null && wechat_contacts.size() > 0) {
                        wechat_contacts.clear();
                    }
                    // The map is replaced by the platform's current contacts on each call. The
                    // previous list was just cleared above, so only this search's matches remain.
                    map_wechat_contacts = PlatformManager.getInstance(context).getContactsMap();

                    if (weChatDates.size() > 0) weChatDates.clear();

                    if (wechatSearchBean != null && wechatSearchBean.getData() != null) {
                        weChatDates = new ArrayList<>(wechatSearchBean.getData());
                    }

                    // Keeps search order and keeps only user names found in the map. Example: 4
                    // hits of which 2 are known contacts give a list of 2.
                    for (WechatSearchBean.WeChatDate weChatData : weChatDates) {
                        if (map_wechat_contacts.containsKey(weChatData.getUserName())) {
                            Log.i("wechat", "getUserName == " + weChatData.getUserName());
                            ContactInfo contactInfo = map_wechat_contacts.get(weChatData.getUserName());
                            wechat_contacts.add(contactInfo);
                        }
                    }

                    int size = wechat_contacts.size();
                    soundRecordManager.isWeChatSendScene = true;
                    // Scene 15 accepts only CANCEL in isSupportCommandsState. Scene 16 accepts
                    // confirm or cancel. Scene 17 accepts numbers and paging.
                    if (size == 0) {
                        //未找到联系人
                        soundRecordManager.setCurScene(15);
                        soundRecordManager.playSceneData("没有找到相关好友，您还有什么需要", null, 24);
                    } else if (size == 1) {
                        soundRecordManager.setCurScene(16);
                        String choiceStr = "找到" + size + "个好友";
                        WmAitalkManager.getInstance(context).aitalkDialogue.loadWeChatChoice(choiceStr, wechat_contacts);
                        mPlayData.setContactInfo(wechat_contacts.get(0));
                        // The confirmation speaks the matched contact's nickname.
                        // dealInstructiontoYes later reads the same contact again from index 0.
                        soundRecordManager.playSceneData("找到好友" + wechat_contacts.get(0).getNickName() + ",确认发消息吗？", null, 705);
                    } else {
                        soundRecordManager.setCurScene(17);
                        String choiceStr = "";
                        if (size > 3) {
                            choiceStr = wechat_contacts.size() + "个相关好友，请说“第几个”“下一页”或“取消”";
                        } else {
                            choiceStr = wechat_contacts.size() + "个相关好友，请说“第几个”或“取消”";
                        }
                        WmAitalkManager.getInstance(context).aitalkDialogue.loadWeChatChoice(choiceStr, wechat_contacts);
                        int result = size;
                        // The spoken count sits between two string resources. Example: 5 matches
                        // are read as the find text, then 5, then the play text, in state 710.
                        soundRecordManager.playSceneData(context.getString(R.string.wx_find_tx) + result + context.getString(R.string.wx_play_txt), null, 710);
                    }
                }

                break;

            default:
                noSupportIndex();
                break;
        }
    }

    /**
     * Cancels the pending audio search, if one was started. Before any search the field is null
     * and nothing happens.
     */
    public void releasProvider() {
        if (provider != null) {
            provider.xiMaCancle();
        }

    }
}
