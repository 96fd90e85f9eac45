/*
 * Reacts to WeChat sign-in states: shows a loading dialog while logging in, shows or forwards the
 * login QR code, clears stored WeChat data on some states, and tells the car about each result.
 * onUserLoginStatus handles each SignEnum value; most cases build a JSON notice with
 * ceLoginNotify, which is sent through sendDataToCarManager at the end. The logout and update
 * cases return before that send. mContext must be a MainActivity for the success, logout and
 * update paths and for onFriendDel, since these cast it. Both dialogs are kept in fields so that
 * later states can dismiss them.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.provider.SearchProvider;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.widget.LoadingDialog;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.welink.message.common.enums.PlatformEnum;
import com.meldeza.welink.message.common.enums.SignEnum;
import com.meldeza.welink.message.common.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginStatusControl {

    private Context mContext = null;
    private LoadingDialog mLoadingDialog = null;
    private Dialog mQRDialog = null;

    public UserLoginStatusControl(Context context){
        mContext = context;
    }

    /**
     * Creates the loading dialog only once and reuses it; it is shown only if it is not already
     * showing.
     */
    public void signIn() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext);
        }
        mLoadingDialog.setTip(mContext.getResources().getString(R.string.login_loading));
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Drops the dialog as well as hiding it. Until signIn runs again, a logging state has no
     * dialog to show.
     */
    public void signOut() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    public void onUserLoginStatus(SignEnum status, Object obj) {
        // Every state except logging hides the loading dialog but keeps the instance, so a later
        // logging state can show it again.
        if (status != SignEnum.logging) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
        String notify = null;
        switch (status) {
            case show_qr_code:
                // The QR image goes to the car on every show_qr_code, and is shown on this device
                // in WeChat debug mode or when no car is connected to show it.
                if (obj instanceof byte[]) {
                    final byte[] bytes = (byte[]) obj;
                    if (Configs.isWXDebug || !Configs.isConnectCar) {
                        showQRCodeDialog(bytes);
                    }
                    WLMuManager.getInstance(mContext).sendData(bytes, 10);
                }
                // Cached and stored WeChat data are cleared even when obj is not a byte array.
                PlatformManager.getInstance(mContext).getDatabaseManager().clearAll(PlatformEnum.wechat);
                PlatformManager.getInstance(mContext).clearCache();
                break;
            case logging:
                // Shows the dialog again only if signIn created one earlier and signOut has not
                // dropped it.
                if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
                break;
            // Records the module time as failed, clears stored WeChat data and queues a popup by
            // its id, along with the notice.
            case exception:
                StatisticsManager.getInstance().onEvent_ModuleTime(mContext,"ModuleTime_Wechat",false,System.currentTimeMillis());
                notify = ceLoginNotify(Code.LOGIN_INVALID);
                PlatformManager.getInstance(mContext).getDatabaseManager().clearAll(PlatformEnum.wechat);
                PopDialogManager.getInstance(mContext).addDialogID(18);
                break;
            // Hands obj to page 4 of MainActivity before the notice is built.
            case success:
                StatisticsManager.getInstance().onEvent_ModuleTime(mContext,"ModuleTime_Wechat",true,System.currentTimeMillis());
                ((MainActivity) mContext).sendToPage(4, SignEnum.success.status, obj);
                notify = ceLoginNotify(Code.LOGIN_SUCCESS);
                break;
            case wait_confirm:
                notify = ceLoginNotify(Code.SCAN_SUCCESS);
                dismissQRCodeDialog();
                break;
            case expired_qr_code:
                notify = ceLoginNotify(Code.QR_CODE_INVALID);
                break;
            // Clears the voice broadcast and logs out and releases the platform, then queues a
            // popup by its id.
            case init_failed:
                notify = ceLoginNotify(Code.CANCEL);
                VoiceBroadcast.getInstance(mContext).clear();
                PlatformManager.getInstance(mContext).logout();
                Configs.isShowWXSendView = false;
                PlatformManager.getInstance(mContext).release();
                PopDialogManager.getInstance(mContext).addDialogID(23);
                break;
            // Tears down the PCM protocol, the platform manager, messages and stored data, then
            // updates page 4. It returns early, so no JSON notice is sent.
            case logout:
                PCMManager.getInstance(mContext).interruptPcmProtocol(2);
                PlatformManager.getInstance(mContext).releaseManger();
                PlatformManager.getInstance(mContext).clearMessage();
                PlatformManager.getInstance(mContext).getDatabaseManager().clearAll(PlatformEnum.wechat);
                signOut();
                StatisticsManager.getInstance().onEvent_ModuleTime(mContext,"ModuleTime_Wechat",false,System.currentTimeMillis());
                ((MainActivity) mContext).sendToPage(4, SignEnum.logout.status, null);
                return;
            // Refreshes page 4 and, when obj is a ContactInfo, updates the logged-in user; no
            // notice is sent.
            case update:
                ((MainActivity) mContext).sendToPage(4, 604, null);
                if (obj instanceof ContactInfo) {
                    ContactInfo contactInfo = (ContactInfo) obj;
                    PlatformManager.getInstance(mContext).onLoginUserUpdate(contactInfo);
                }
                return;
        }
        // notify is still null for show_qr_code and logging, and empty if ceLoginNotify failed; in
        // those cases nothing is sent.
        if (!TextUtils.isEmpty(notify))
            sendDataToCarManager.getInstance(mContext).sendData(notify);
    }

    /**
     * Ignores null. It uploads the removal for the current user, leaves group navigation if the
     * removed contact is the group navigation contact, queues a popup and refreshes page 4.
     */
    public void onFriendDel(ContactInfo contactInfo) {
        if (contactInfo == null)
            return;
        String _userName = contactInfo.getUserName();
        new SearchProvider(mContext).upLoadWeChatContact(PlatformManager.getInstance(mContext).getUserInfo().getUserName(), null, contactInfo);
        ContactInfo infoLocal = OutCallNaviManager.getWxGroupNaviContactInfo();
        if (infoLocal != null) {
            String _user = infoLocal.getUserName();
            LogManager.e("tts","group navi contact info["+infoLocal.toString());

            // TextUtils.equals treats two nulls as equal, so a contact without a user name still
            // matches a group contact without one.
            if (TextUtils.equals(_user, _userName)) {
                OutCallNaviManager.exitWxGroupNavi();
            }
        }
        PopDialogManager.getInstance(mContext).addDialogID(22);
        ((MainActivity) mContext).sendToPage(4, 604, null);

        return;
    }

    /**
     * Values that ceLoginNotify places in command.extData.code.
     */
    public class Code {
        public final static int LOGIN_SUCCESS = 0;
        public final static int CANCEL = 1;
        public final static int QR_CODE_INVALID = 2;
        public final static int LOGIN_INVALID = 3;
        public final static int SCAN_SUCCESS = 4;
        public final static int REGET_QR_CODE = 5;
    }

    /**
     * 微信登录通知
     *
     * @param code 状态码
     * @return JSON 字符串，出错时为空串
     */
    public String ceLoginNotify(int code) {
        // Example for LOGIN_SUCCESS: moduleName WeLink, version 0, platform android, and command
        // with method onWeChatResponse and extData {code: 0}.
        JSONObject allData = new JSONObject();
        try {
            allData.put("moduleName", "WeLink");
            allData.put("version", 0);
            allData.put("platform", "android");

            JSONObject command = new JSONObject();
            command.put("method", "onWeChatResponse");

            JSONObject extData = new JSONObject();
            extData.put("code", code);
            command.put("extData", extData);

            allData.put("command", command);

            return allData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Any earlier QR dialog is dismissed before a new one replaces the field. Closing the dialog
     * logs out and drops the loading dialog, and a touch outside does not cancel it. Exceptions,
     * such as from null bytes, are only logged.
     */
    public void showQRCodeDialog(byte[] bytes) {
        try {
            L.i("showQRCodeDialog", "**********Wechat**********bytes.length =  " + bytes.length);
            Bitmap qrcode = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            dismissQRCodeDialog();
            mQRDialog = new Dialog(mContext, R.style.MyDialog);
            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_qr_code, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mQRDialog.setContentView(dialogView, layoutParams);
            dialogView.findViewById(R.id.action_qr_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlatformManager.getInstance(mContext).logout();
                    signOut();
                    mQRDialog.dismiss();
                }
            });
            ScaleImageView qrView = (ScaleImageView) dialogView.findViewById(R.id.qr_view);
            qrView.setImageBitmap(qrcode);
            mQRDialog.setCanceledOnTouchOutside(false);
            mQRDialog.show();
        } catch (Exception e) {
            L.i("showQRCodeDialog", "**********Wechat**********e =  " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Hides the dialog but keeps the reference, so a later show_qr_code dismisses it again before
     * replacing it.
     */
    public void dismissQRCodeDialog() {
        if(mQRDialog != null){
            mQRDialog.dismiss();
        }
    }
    /**
     * Acts only on the loading dialog; mQRDialog is not changed here.
     */
    public void release() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
