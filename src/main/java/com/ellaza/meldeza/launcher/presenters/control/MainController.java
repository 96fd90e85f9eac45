/*
 * Drives launcher start-up and outgoing command broadcasts for MainActivity. The first
 * onResume(int) call runs initView once. That setup starts the navigation engine when storage and
 * phone-state permissions are held, creates the input controller and page manager, turns the
 * launch Intent into a FilterObj and pushes the main page with it. Until setup finishes,
 * dispatchKeyEvent returns true for every event. The parameterless onResume and
 * sendCommandBroadCast send JSON commands under the com.meldeza.extra.COMMAND_DATA extra, the same
 * extra intentToFilter parses from incoming intents.
 */
package com.ellaza.meldeza.launcher.presenters.control;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.PageObject;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.news.common.utils.newsTool;
import com.ellaza.meldeza.launcher.news.models.bean.NewsBean;
import com.ellaza.meldeza.launcher.presenters.manager.PageManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.views.view.MainPage;
import com.ellaza.meldeza.launcher.views.view.navipage.MapPage;
import com.meldeza.android.welink.control.input.InputController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainController {

    /**
     * Guards initView so it runs only on the first onResume(int) call.
     */
    private boolean isFinishInitView = false;

    private MainActivity mBaseActivity;
    private PageManager mPageManager;
    /**
     * Null until initView runs; onKeyDown treats a null controller as an unhandled key.
     */
    public InputController mInputController;
    /**
     * Set true only as the last step of initView; both key methods check it.
     */
    private boolean isFinishInit;

    private TextView tv_current_time;

    /**
     * Looks up R.id.tv_time at construction, so the activity's content view must already be set,
     * or findViewById yields null and the colour methods later fail.
     */
    public MainController(MainActivity act){
        isFinishInit = false;
        mBaseActivity = act;
        tv_current_time = (TextView) mBaseActivity.findViewById(R.id.tv_time);
    }


    public void onResume(int from) {
        if (!isFinishInitView) {
            isFinishInitView = true;
            initView();
        }
    }

    /**
     * Needs initView to have run first, since mPageManager is only assigned there.
     */
    public PageObject createPage(int pageIndex) {
        return mPageManager.createPage(pageIndex);
    }

    private void initView() {
        // The navigation engine is started only if all three permissions are already held;
        // otherwise this launch skips it and Configs.isInitNivaEngine is left unchanged.
        if (XPermissionManager.getInstance(mBaseActivity).checkPermissions(
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE })) {
            Configs.isInitNivaEngine=true;
            MapPage.initNivaEngine(mBaseActivity);
        }
        mInputController=InputController.getInstance(mBaseActivity);
        mInputController.setRootView(mBaseActivity.mKeyboardView);
        mPageManager = new PageManager(mBaseActivity, mBaseActivity);
        View root = mBaseActivity.findViewById(R.id.launcher_main);
        // The launch intent may produce null, in which case the main page is pushed with no
        // filter.
        FilterObj filterObj = intentToFilter(mBaseActivity.getIntent());
        PageObject pageObj = new PageObject(1, root,new MainPage(mBaseActivity, root, mBaseActivity));
        mBaseActivity.pushPage(pageObj, -1, filterObj);

        // Set after the page push so key dispatch stays blocked for the whole setup.
        isFinishInit = true;
    }

    /**
     * Three routes lead out of this method. With no data URI, an appMessageId extra yields a news
     * filter built from that id alone. With a meldeza.news URI, a JSON command extra yields a play
     * or detail filter. Everything else, including every meldeza.music URI and any malformed JSON,
     * ends in null.
     */
    public FilterObj intentToFilter(Intent intent) {
        FilterObj filterObj = null;
        final Uri intentData = intent.getData();
        ArrayList<Object> objs;
        ArrayList<NewsBean> list;
        if (null == intentData) {
            String newsId = intent.getStringExtra("appMessageId");
            String assistField = intent.getStringExtra("assistField");
            if (TextUtils.isEmpty(newsId)) {

                return null;
            }

            filterObj = new FilterObj();
            // objs holds one element that is itself a list of beans, so readers of the filter see
            // a list inside a list.
            objs = new ArrayList<Object>();
            list = new ArrayList<NewsBean>();
            NewsBean bean = new NewsBean();
            bean.setNewsId(newsId);
            list.add(bean);
            objs.add(list);

            filterObj.setFlag(0);
            filterObj.setObjs(objs);

            // assistField picks one of three fixed keys; any value other than "201" and "202",
            // including a missing extra, gets the third.
            if ("201".equals(assistField)) {
                filterObj.setKey("\u4eca\u65e5\u8981\u95fb");
            } else if ("202".equals(assistField)) {
                filterObj.setKey("\u672c\u5730\u65b0\u95fb");
            } else {
                filterObj.setKey("\u65b0\u95fb");
            }

            // This route always uses action -1000 with position and tag 8, whereas the detail
            // route checks the current page first.
            filterObj.setAction(-1000);
            filterObj.setPosition(8);
            filterObj.setTag(8);
            return filterObj;
        }

        // Despite the variable name, this is the URI scheme, the part before the first colon.
        String authority = intentData.getScheme();
        if ("meldeza.music".equals(authority)) {
            String authoritySpecificPart = intentData.getSchemeSpecificPart();

            if (!TextUtils.isEmpty(authoritySpecificPart)) {
                if (authoritySpecificPart.startsWith("detail")) {

                    // 按Action处理
                    final String action = intent
                            .getStringExtra("com.ellaza.meldeza");
                    System.out.println("extra -- >" + action);
                }
            }
        } else if ("meldeza.news".equals(authority)) {
            String authoritySpecificPart = intentData.getSchemeSpecificPart();
            if (!TextUtils.isEmpty(authoritySpecificPart)) {

                if (authoritySpecificPart.startsWith("play")) {
                    // 按Action处理
                    final String action = intent
                            .getStringExtra("com.meldeza.extra.COMMAND_DATA");
                    if (!TextUtils.isEmpty(action)) {
                        try {
                            // Expects an extra shaped like {"command":{"method":...}}, whose
                            // method string becomes the key with action 0 and tag 1; a missing
                            // command or method falls through to the final null.
                            JSONObject jsaction = new JSONObject(action);
                            if (jsaction.has("command")) {
                                JSONObject jsobj = jsaction
                                        .getJSONObject("command");
                                if (jsobj.has("method")) {
                                    String play = jsobj.getString("method");

                                    filterObj = new FilterObj();
                                    filterObj.setAction(0);
                                    filterObj
                                            .setTag(1);
                                    filterObj.setKey(play);
                                    return filterObj;
                                }
                            }
                        } catch (Exception e) {
                            // 数据格式错误时忽略
                        }
                    }
                } else if (authoritySpecificPart.startsWith("detail")) {// 按数据处理
                    final String action = intent
                            .getStringExtra("com.meldeza.extra.COMMAND_DATA");
                    if (!TextUtils.isEmpty(action)) {
                        try {
                            JSONObject jsaction = new JSONObject(action);
                            if (jsaction.has("command")) {
                                JSONObject jsobj = jsaction
                                        .getJSONObject("command");
                                if (jsobj.has("method")) {
                                    String method = jsobj.getString("method");
                                    // Detail needs the method to be exactly showNewsDetail plus an
                                    // extData object; any other method reaches the final null.
                                    if (method.equals("showNewsDetail")) {
                                        if (jsobj.has("extData")) {
                                            JSONObject extData = jsobj
                                                    .getJSONObject("extData");

                                            // A null bean means some field could not be copied,
                                            // and the whole intent is dropped.
                                            NewsBean bean = formatJsonObj(extData);

                                            if (null == bean) {
                                                return null;
                                            } else {
                                                ArrayList<Object> newsList = new ArrayList<Object>();
                                                newsList.add(bean);

                                                filterObj = new FilterObj();
                                                objs = new ArrayList<Object>();

                                                objs.add(newsList);

                                                filterObj.setFlag(0);
                                                filterObj.setObjs(objs);
                                                filterObj
                                                        .setKey("\u4eca\u65e5\u8981\u95fb");

                                                PageObject pageobj = mBaseActivity
                                                        .getCurrentPageObj();
                                                // No current page counts as position -1. Only when
                                                // the current page already reports position 8 is the
                                                // action 0; otherwise it is -1000, matching the
                                                // no-URI route.
                                                int position = null == pageobj ? -1
                                                        : pageobj.getPage()
                                                                .getMyViewPosition();
                                                if (position != 8) {
                                                    filterObj
                                                            .setAction(-1000);
                                                } else {
                                                    filterObj
                                                            .setAction(0);
                                                }

                                                filterObj
                                                        .setTag(8);

                                                return filterObj;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // 数据格式错误时忽略
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies each known key only when present, leaving absent fields at whatever a new NewsBean
     * holds, and pubDate goes through newsTool.parseDateTime. Any exception while copying makes
     * the whole result null rather than a partly filled bean.
     */
    private NewsBean formatJsonObj(JSONObject extData) {
        try {
            NewsBean bean = new NewsBean();
            if (extData.has("newsId")) {
                bean.setNewsId(extData.getString("newsId"));
            }
            if (extData.has("title")) {
                bean.setTitle(extData.getString("title"));
            }
            if (extData.has("abstracts")) {
                bean.setAbstracts(extData.getString("abstracts"));
            }
            if (extData.has("pubDate")) {
                bean.setPubDate(newsTool.parseDateTime(extData
                        .getString("pubDate")));
            }
            if (extData.has("source")) {
                bean.setSource(extData.getString("source"));
            }
            if (extData.has("smallpicurl")) {
                bean.setSmallpicurl(extData.getString("smallpicurl"));
            }
            if (extData.has("newsType")) {
                bean.setNewsType(extData.getString("newsType"));
            }
            if (extData.has("author")) {
                bean.setAuthor(extData.getString("author"));
            }
            if (extData.has("content")) {
                bean.setContent(extData.getString("content"));
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Before initView assigns mInputController, every key is reported unhandled. After that, the
     * input controller gets the first chance, and keys it does not take return true only in the
     * window before isFinishInit becomes true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mInputController==null){
            return false;
        }
        if(mInputController.onKeyDown(keyCode,event)){
            return true;
        }
        if (!isFinishInit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for every event until initView finishes, then false; the event itself is never
     * examined.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isFinishInit) {
            return true;
        } else {
            return false;
        }
    }

    public void onPause() {

    }

    /**
     * Unlike onResume(int), this runs its work on every call and re-sends the interaction
     * broadcast each time.
     */
    public void onResume() {
        sendBroadcast();
    }

    /**
     * Sends
     * {"moduleName":"MeldeZa","version":0,"command":{"method":"startInteraction","extData":{"lists":["Weather","Music","Navigation","OBD"]}}}
     * as the COMMAND_DATA extra.
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        String action = "";
        JSONObject jsOBJ = new JSONObject();
        try {
            jsOBJ.put("moduleName", "MeldeZa");
            jsOBJ.put("version", 0);
            JSONObject jscommandobj = new JSONObject();
            jscommandobj.put("method", "startInteraction");

            JSONObject jsextData = new JSONObject();
            JSONArray jsarray = new JSONArray();
            jsarray.put("Weather");
            jsarray.put("Music");
            jsarray.put("Navigation");
            jsarray.put("OBD");
            jsextData.put("lists", jsarray);
            jscommandobj.put("extData", jsextData);
            jsOBJ.put("command", jscommandobj);

            action = jsOBJ.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.setAction("com.meldeza.action.COMMAND_SEND");
        intent.putExtra("com.meldeza.extra.COMMAND_DATA", action);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in applications that are in the stopped
        // state get the broadcast too.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mBaseActivity.sendBroadcast(intent);
    }

    /**
     * Speech start and recognition start are shown only by switching the clock text colour, white
     * here and gray in onStartDiscern.
     */
    public void onStartSpeek() {
        tv_current_time.setTextColor(Color.WHITE);
    }

    public void onStartDiscern() {
        tv_current_time.setTextColor(Color.GRAY);
    }

    public void snapToScreen(int whichScreen) {

    }

    public int getPageIndex() {
        return 0;
    }

    /**
     * 发送指令广播
     */
    public void sendCommandBroadCast(String action,String moduleName,String method, String packageName) {
        // Uses the same envelope as sendBroadcast, but with the caller's action, moduleName and
        // method. extData is always present and gets a packagename key only for a non-empty
        // packageName, so a null packageName gives "extData":{}.
        Intent intent = new Intent();
        String commad = "";
        JSONObject jsOBJ = new JSONObject();
        try {
            jsOBJ.put("moduleName", moduleName);
            jsOBJ.put("version", 0);
            JSONObject jscommandobj = new JSONObject();
            jscommandobj.put("method", method);

            JSONObject jsextData = new JSONObject();
            if (!TextUtils.isEmpty(packageName)) {
                jsextData.put("packagename", packageName);
            }
            jscommandobj.put("extData", jsextData);
            jsOBJ.put("command", jscommandobj);

            commad= jsOBJ.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.setAction(action);
        intent.putExtra("com.meldeza.extra.COMMAND_DATA", commad);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mBaseActivity.sendBroadcast(intent);
    }

}
