/*
 * Keeps the signed-in account for an audio service: its tokens, uid, nickname and avatar, plus the
 * subscribed album ids mirrored into MusicFavHelper. Each request method first checks for an
 * access token. If there is none, it records in lastTag the step to resume and then refreshes the
 * token, or asks the host to start an H5 login. Requests go through one OkHttpClient carrying an
 * integer tag, and every response passes through checkResult and then parserData, which dispatches
 * on that tag, stores and persists fields and reports to CallBack. init must run once before any
 * other call, since it supplies the context, network checker and callbacks and restores the saved
 * tokens.
 */
package com.ellaza.meldeza.launcher.views.view.qplaypage;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.models.bean.XiMaAlbumUpdated;
import com.ellaza.meldeza.launcher.models.bean.XiMaApiResult;
import com.ellaza.meldeza.launcher.models.bean.XiMaErrorResult;
import com.ellaza.meldeza.launcher.models.bean.XiMaRefreshToken;
import com.ellaza.meldeza.launcher.models.bean.XiMaToken;
import com.ellaza.meldeza.launcher.models.bean.XiMaUpdateAlbumResult;
import com.ellaza.meldeza.launcher.models.bean.XiMaUserInfo;
import com.ellaza.meldeza.launcher.models.dao.MusicFavHelper;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class XiMaAccount {
    /**
     * This is a lazily created shared instance. getInStance checks it again under the class lock
     * so that racing first calls build only one.
     */
    private static XiMaAccount inStance;
    private Context mContext;
    private ActivityInterface aif;
    private CallBack mCallBack;
    /**
     * These fields are volatile because parserData writes them on OkHttp's callback thread while
     * other threads read them through the getters.
     */
    private volatile String refresh_token = "";
    private volatile String access_token = "";
    private volatile int expires_in = 0;
    private volatile int uid = 0;
    private volatile String nickName = "";
    private volatile String avatar_url = "";
    private volatile boolean isGetToken;
    private volatile XiMaAlbumUpdated albumUpdated;
    private volatile XiMaUpdateAlbumResult updateAlbumResult;
    private volatile XiMaErrorResult errorResult;
    private volatile XiMaApiResult apiResult;
    private OkHttpClient okHttpClient;
    private final String TAG_ACCESS_TOKEN = "access_token";
    private final String TAG_REFRESH_TOKEN = "refresh_token";
    private final String TAG_UID = "uid";
    private final String TAG_NICKNAME = "nickName";
    private final String TAG_IS_GET_TOKEN = "isGetToken";

    private MusicFavHelper mMusicFavHelper;
    /**
     * lastTag is the step handed to goH5aouth when no refresh token is left. It starts at 2002, so
     * that step is the refresh itself until a request method sets another.
     */
    private int lastTag = 2002;
    /**
     * lastId and lastState hold the most recent album subscribe request for updateAlbumLast to
     * replay. A value of -1 means there is none.
     */
    private int lastId = -1;
    private int lastState = -1;
    private XiMaPage.subscribeCallBack mSubscribeCallBack;

    public XiMaAccount() {
        okHttpClient = new OkHttpClient();
    }

    public static XiMaAccount getInStance() {
        if (inStance == null) {
            synchronized (XiMaAccount.class) {
                if (inStance == null) {
                    inStance = new XiMaAccount();
                }
            }
        }
        return inStance;
    }


    /**
     * Only the access token, refresh token, uid and the isGetToken flag are restored from
     * preferences. Nickname, avatar and expires_in start empty or zero until a response fills
     * them.
     */
    public void init(Context mContext, ActivityInterface aif, CallBack mCallBack, MusicFavHelper mMusicFavHelper) {
        this.mContext = mContext;
        this.aif = aif;
        this.mCallBack = mCallBack;
        this.mMusicFavHelper = mMusicFavHelper;
        access_token = MyPreferenceManager.getInstance(mContext).getString(TAG_ACCESS_TOKEN, "");
        refresh_token = MyPreferenceManager.getInstance(mContext).getString(TAG_REFRESH_TOKEN, "");
        uid = MyPreferenceManager.getInstance(mContext).getInt(TAG_UID, 0);
        isGetToken = MyPreferenceManager.getInstance(mContext).getBoolean(TAG_IS_GET_TOKEN, false);
    }

    /**
     * Only checks that an access token is present. The stored expires_in plays no part in this
     * check.
     */
    public boolean checkToken() {
        return !TextUtils.isEmpty(access_token);
    }

    public boolean checkrefreshToken() {
        return !TextUtils.isEmpty(refresh_token);
    }

    /**
     * Exchanges an H5 authorization code for tokens. Tag 2001 routes the response to the token
     * case in parserData.
     */
    public void getToken(String code) {
        StringBuilder sb = new StringBuilder(XiMaConfig.Url_H5_Oauth2);
        sb.append("&deviceId=").append(getImei()).append("&code=").append(code);
        getRequest(2001, sb.toString());
    }

    /**
     * Posts a form body carrying the refresh token and device id under tag 2002. parserData then
     * stores whichever new tokens come back.
     */
    public void refreshToken() {
        if (checkrefreshToken()) {
            String token = refresh_token;
            String gurl = XiMaConfig.Url_Refresh_Token;
            String deviceid = getImei();
            String grand_type = "grant_type=" + "refresh_token" + "&refresh_token=" + token + "&deviceId=" + deviceid;
            postRequest(2002, gurl, grand_type);
        } else {
            // With no refresh token left, lastTag tells the host which step to resume after the H5
            // login.
            mCallBack.goH5aouth(lastTag);
        }
    }

    /**
     * Without an access token this sets lastTag to 2003 before refreshing, so the host knows which
     * step to retry afterwards.
     */
    public void getUserInfo() {

        if (checkToken()) {
            StringBuilder sb = new StringBuilder(XiMaConfig.Url_Get_User_Info);
            int uid = this.uid;
            String deviceid = getImei();
            String a_token = access_token;
            sb.append("&uid=").append(uid)
                    .append("&deviceId=").append(deviceid)
                    .append("&access_token=").append(a_token);
            getRequest(2003, sb.toString());
        } else {
            lastTag = 2003;
            refreshToken();
        }
    }

    public void getAlbumUpdated() {
        if (checkToken()) {
            // The local favorites are cleared before the request goes out. If the request fails,
            // the local list stays empty until a later fetch succeeds.
            mMusicFavHelper.deleteAll();
            StringBuilder sb = new StringBuilder(XiMaConfig.Url_Get_Albums_By_Uid);
            int uid = this.uid;
            String deviceid = getImei();
            String a_token = access_token;
            String updated_at = "0";
            String offset = "200";
            sb.append("&uid=").append(uid)
                    .append("&deviceId=").append(deviceid)
                    .append("&access_token=").append(a_token)
                    .append("&updated_at=").append(updated_at)
                    .append("&offset=").append(offset);
            getRequest(2004, sb.toString());
        } else {
            lastTag = 2004;
            refreshToken();
        }
    }

    /**
     * The album id, operation and callback are saved only when a token exists. The album id itself
     * becomes the request tag, so its response falls through to the default branch of parserData.
     */
    public void updateAlbum(int album_id, int operation_type, XiMaPage.subscribeCallBack subscribeCallBack) {
        if (checkToken()) {
            lastId = album_id;
            lastState = operation_type;
            this.mSubscribeCallBack = subscribeCallBack;
            int uid = this.uid;
            String gurl = XiMaConfig.Url_Albums_Add_or_Delete;
            String deviceid = getImei();
            String client_type = XiMaConfig.client_type;
            String a_token = access_token;
            String album_id_temp = "&album_id=" + album_id;
            String operation_type_temp = "&operation_type=" + operation_type;
            String info = "uid=" + uid + operation_type_temp + "&deviceId=" + deviceid + client_type
                    + "&access_token=" + a_token + album_id_temp;
            postRequest(album_id, gurl, info);
        } else {
            // Tag 2005 is only passed to goH5aouth. No response case handles it, and the host is
            // expected to call updateAlbumLast to repeat the request.
            lastTag = 2005;
            refreshToken();
        }
    }


    /**
     * Replays the last updateAlbum with its saved arguments. It does nothing if no call has been
     * recorded or after logout has reset both values to -1.
     */
    public void updateAlbumLast() {
        if (lastId > 0 && lastState > 0) {
            updateAlbum(lastId, lastState, mSubscribeCallBack);
        }
    }

    /**
     * Runs on OkHttp's callback thread, and only after checkResult has returned false. Each case
     * copies only the non-empty or positive fields it receives, so a missing field keeps its
     * earlier value. A JsonSyntaxException thrown here is turned into onNetError by the caller.
     */
    public void parserData(int tag, String data) {
        switch (tag) {
            case 2001:
                // Gson returns null for an empty body, which is reported as a network error rather
                // than a success.
                XiMaToken object = new Gson().fromJson(data, XiMaToken.class);
                if (object == null) {
                    mCallBack.onNetError(null);
                    break;
                }
                if (!TextUtils.isEmpty(object.getAccess_token())) {
                    access_token = object.getAccess_token();
                    MyPreferenceManager.getInstance(mContext).commitString(TAG_ACCESS_TOKEN, access_token);
                }
                // isGetToken is set and persisted only when a refresh token comes back, not for an
                // access token alone.
                if (!TextUtils.isEmpty(object.getRefresh_token())) {
                    refresh_token = object.getRefresh_token();
                    isGetToken = true;
                    MyPreferenceManager.getInstance(mContext).commitString(TAG_REFRESH_TOKEN, refresh_token);
                    MyPreferenceManager.getInstance(mContext).commitBoolean(TAG_IS_GET_TOKEN, isGetToken);
                }
                if (object.getUid() > 0) {
                    uid = object.getUid();
                    MyPreferenceManager.getInstance(mContext).commitInt(TAG_UID, uid);
                }
                // expires_in is kept only in memory and is not written to preferences.
                if (object.getExpires_in() > 0) {
                    expires_in = object.getExpires_in();
                }
                mCallBack.onSuccess(tag);
                break;
            case 2002:
                XiMaRefreshToken refreshToken = new Gson().fromJson(data, XiMaRefreshToken.class);
                if (refreshToken == null) {
                    mCallBack.onNetError(null);
                    break;
                }
                if (!TextUtils.isEmpty(refreshToken.getAccess_token())) {
                    access_token = refreshToken.getAccess_token();
                    MyPreferenceManager.getInstance(mContext).commitString(TAG_ACCESS_TOKEN, access_token);
                }
                if (!TextUtils.isEmpty(refreshToken.getRefresh_token())) {
                    refresh_token = refreshToken.getRefresh_token();
                    isGetToken = true;
                    MyPreferenceManager.getInstance(mContext).commitString(TAG_REFRESH_TOKEN, refresh_token);
                    MyPreferenceManager.getInstance(mContext).commitBoolean(TAG_IS_GET_TOKEN, isGetToken);
                }
                mCallBack.onSuccess(tag);
                break;
            case 2003:
                XiMaUserInfo userInfo = new Gson().fromJson(data, XiMaUserInfo.class);
                if (userInfo == null) {
                    mCallBack.onNetError(null);
                    break;
                }
                if (!TextUtils.isEmpty(userInfo.getNickname()))
                    nickName = userInfo.getNickname();
                // A positive id from the user-info response replaces the saved uid and is
                // persisted.
                if (userInfo.getId() > 0) {
                    uid = userInfo.getId();
                    MyPreferenceManager.getInstance(mContext).commitInt(TAG_UID, uid);
                }
                if (!TextUtils.isEmpty(userInfo.getAvatar_url())) {
                    avatar_url = userInfo.getAvatar_url();
                }
                mCallBack.onSuccess(tag);
                break;
            case 2004:
                // The result is stored even when it is null or empty. Only a non-empty list writes
                // ids back, so an empty list leaves the table cleared by getAlbumUpdated.
                albumUpdated = new Gson().fromJson(data, XiMaAlbumUpdated.class);
                if (albumUpdated != null && albumUpdated.getSubscribe_albums() != null && albumUpdated.getSubscribe_albums().size() > 0) {
                    List<Integer> idList = new ArrayList<>();
                    for (int i = 0; i < albumUpdated.getSubscribe_albums().size(); i++) {
                        idList.add(albumUpdated.getSubscribe_albums().get(i).getId());
                    }
                    mMusicFavHelper.insertAllAlbum(idList);
                }
                mCallBack.onSuccess(tag);
                break;
            default:
                // Any tag other than 2001 to 2004 is treated as an album id from updateAlbum, and
                // both the host callback and the subscribe callback receive it.
                updateAlbumResult = new Gson().fromJson(data, XiMaUpdateAlbumResult.class);
                mCallBack.onSuccess(tag);
                mSubscribeCallBack.onSuccess(tag);
                break;
        }
    }

    /**
     * When the network check fails, onNetError is reported at once and no call is queued.
     */
    private void getRequest(final int tag, String gurl) {
        if (!aif.checkNetworkState()) {
            mCallBack.onNetError(null);
            // the query part carries the access token, keep it out of the log
            String logUrl = gurl;
            if (logUrl != null && logUrl.indexOf('?') >= 0) {
                logUrl = logUrl.substring(0, logUrl.indexOf('?'));
            }
            LogManager.e("Music", "onNetError : url = " + logUrl);
            return;
        }
        Request request = new Request.Builder()
                .url(ServerSettings.url(gurl))
                .tag(tag)
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogManager.e("Music", "onFailure:" + e.toString());
                mCallBack.onNetError(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The tag is read back from the request so the response is dispatched to the same
                // case the caller asked for.
                int batTag = (int) response.request().tag();
                // A response body can be read only once, so the string is kept and the same text
                // goes to both checkResult and parserData.
                String body = response.body().string();
                // Only JsonSyntaxException is mapped to onNetError here. Other runtime exceptions
                // from parsing are not caught in this method.
                try {
                    if (!checkResult(batTag, code, body)) {
                        parserData(batTag, body);
                    }
                } catch (JsonSyntaxException e) {
                    mCallBack.onNetError(null);
                }
            }
        });
    }

    /**
     * Follows the same flow as getRequest, but sends grand_type as a urlencoded UTF-8 form body.
     */
    private void postRequest(final int tag, String gurl, String grand_type) {
        if (!aif.checkNetworkState()) {
            mCallBack.onNetError(null);
            LogManager.e("Music", "onNetError : url = " + gurl);
            return;
        }
        MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        Request request = new Request.Builder()
                .url(ServerSettings.url(gurl))
                .tag(tag)
                .post(RequestBody.create(FORM, grand_type))
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogManager.e("Music", "onFailure: " + e.getMessage());
                mCallBack.onNetError(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogManager.e("Music", response.protocol() + " " + response.code() + " " + response.message());
                Headers headers = response.headers();
                int batTag = (int) response.request().tag();
                for (int i = 0; i < headers.size(); i++) {
                }
                int code = response.code();
                String body = response.body().string();
                try {
                    if (!checkResult(batTag, code, body)) {
                        parserData(batTag, body);
                    }
                } catch (JsonSyntaxException e) {
                    mCallBack.onNetError(null);
                }
            }
        });
    }

    /**
     * Returns true when the response has already been reported as a failure, so the caller skips
     * parserData. The checks run in order and the first match wins. For example, status 502
     * becomes "502", which starts with "50", so onFailureApi receives the code. A 404 does not
     * match and goes on to the body checks.
     */
    private boolean checkResult(int tag, int statusCode, String json) {
        //服务器错误
        if (String.valueOf(statusCode).startsWith("50")) {
            mCallBack.onFailureApi(tag, statusCode);
            return true;
        }
        //API错误
        apiResult = new Gson().fromJson(json, XiMaApiResult.class);
        if (apiResult != null && apiResult.getDetail() != null) {
            mCallBack.onFailureApi(tag, apiResult);
            return true;
        }
        //获取信息错误
        errorResult = new Gson().fromJson(json, XiMaErrorResult.class);
        if (errorResult != null && errorResult.getError_no() > 0) {
            mCallBack.onFailure(tag, errorResult);
            return true;
        }
        return false;
    }

    /**
     * When offline, this shows an alert and clears nothing. Otherwise the tokens and isGetToken
     * are written back through setters that persist them, the other fields are reset only in
     * memory, and the local favorite albums are deleted.
     */
    public void logout() {
        if (!aif.checkNetworkState()) {
            aif.showAlert("网络不给力，请稍候重试！");
            return;
        }
        setAccess_token("");
        setRefresh_token("");
        setUid(0);
        setAlbumUpdated(null);
        setApiResult(null);
        setErrorResult(null);
        setLastId(-1);
        setLastState(-1);
        setNickName("");
        setAvatar_url("");
        setUpdateAlbumResult(null);
        setGetToken(false);
        mMusicFavHelper.deleteAll();
    }

    public boolean isGetToken() {
        return isGetToken;
    }

    /**
     * Writes the flag to preferences as well, so the value survives the next init.
     */
    public void setGetToken(boolean getToken) {
        isGetToken = getToken;
        MyPreferenceManager.getInstance(mContext).commitBoolean(TAG_IS_GET_TOKEN, isGetToken);
    }
    public String getRefresh_token() {
        return refresh_token;
    }

    public String getAccess_token() {
        return access_token;
    }

    /**
     * Persists the value, which is how logout removes the saved refresh token.
     */
    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
        MyPreferenceManager.getInstance(mContext).commitString(TAG_REFRESH_TOKEN, refresh_token);
    }

    /**
     * Persists the value, which is how logout removes the saved access token.
     */
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
        MyPreferenceManager.getInstance(mContext).commitString(TAG_ACCESS_TOKEN, access_token);
    }

    /**
     * Unlike the tokens, this is not persisted. The saved uid stays in preferences until a 2001 or
     * 2003 response overwrites it.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAlbumUpdated(XiMaAlbumUpdated albumUpdated) {
        this.albumUpdated = albumUpdated;
    }

    public void setUpdateAlbumResult(XiMaUpdateAlbumResult updateAlbumResult) {
        this.updateAlbumResult = updateAlbumResult;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public void setLastState(int lastState) {
        this.lastState = lastState;
    }

    public void setErrorResult(XiMaErrorResult errorResult) {
        this.errorResult = errorResult;
    }

    public void setApiResult(XiMaApiResult apiResult) {
        this.apiResult = apiResult;
    }


    public int getExpires_in() {
        return expires_in;
    }

    public int getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public XiMaAlbumUpdated getAlbumUpdatedInfo() {
        return albumUpdated;
    }

    public XiMaUpdateAlbumResult getUpdateAlbumResult() {
        return updateAlbumResult;
    }

    public XiMaErrorResult getErrorResult() {
        return errorResult;
    }

    public XiMaApiResult getApiResult() {
        return apiResult;
    }

    /**
     * Response and failure methods can be called on OkHttp's background thread, while the offline
     * cases call back on the caller's thread. Implementations that touch views must move the work
     * to the main thread.
     */
    public interface CallBack {
        void onSuccess(int tag);

        void goH5aouth(int tag);

        void onNetError(Object result);

        //api错误
        void onFailureApi(int tag, Object object);

        void onFailure(int tag, Object object);
    }

    /**
     * Returns the first non-empty value among the telephony device id and the SIM serial number,
     * and otherwise a fixed string. A SecurityException from either lookup skips straight to that
     * fixed value.
     */
    public String getImei() {
        StringBuilder deviceID = new StringBuilder();
        TelephonyManager telephonyManager = (TelephonyManager) MainApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String deviceId = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                deviceID.append(deviceId);
                return deviceID.toString();
            }
            String simSerialNumber = telephonyManager.getSimSerialNumber();
            if (!TextUtils.isEmpty(simSerialNumber)) {
                deviceID.append(simSerialNumber);
                return deviceID.toString();
            }
        } catch (SecurityException e) {
            // Android 10 and later keep these ids from ordinary apps
        }
        deviceID.append("000111222333444");
        return deviceID.toString();
    }
}
