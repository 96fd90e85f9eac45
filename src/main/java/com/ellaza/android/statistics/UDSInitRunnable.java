/*
 * Checks a UDSInitInfo field by field and, if every field passes, marks the shared
 * UDSDispatchController as running and passes the info to its handler and callbacks. run reads and
 * writes the controller's fields directly, so the controller must have its handler and callbacks
 * in place before the runnable executes. Failing field names are gathered in three groups (basic,
 * account, device) into one list. Any entry in that list means failure, which is reported by
 * posting a message with what = 1 to the controller's handler when an error callback is set. A
 * passing run has an effect only while the controller is not yet running.
 */
package com.ellaza.android.statistics;

import android.os.Message;
import android.text.TextUtils;

import com.autoai.wedata.kittx.uds.model.UDSInitInfo;

import java.util.ArrayList;

/**
 * Holds only the controller and the info to check; every piece of state that run changes lives on
 * the controller.
 */
public final class UDSInitRunnable implements Runnable {
    /**
     * Shared controller whose running flag, udsInitInfo, handler, sdkHandler and callbacks run
     * reads and writes.
     */
    private UDSDispatchController dispatchController;
    private UDSInitInfo initInfo;

    /**
     * Stores both arguments without checks; run itself handles a null info by reporting failure.
     */
    public UDSInitRunnable(UDSDispatchController controller, UDSInitInfo info) {
        dispatchController = controller;
        this.initInfo = info;
    }

    /**
     * The outcome is kept in the local passed, which starts false and becomes true only when info
     * is non-null and no field failed.
     */
    @Override
    public final void run() {
        UDSDispatchController controller = dispatchController;
        UDSInitInfo info = initInfo;

        if (DebugLog.isEnabled()) {
            DebugLog.error(
                "UDSDispatchController",
                "SDK start  --------isRunning=" + controller.running + ",SDK Version=V2.6.1.3,udsInitInfo" + "=" + info);
        }

        boolean passed = false;

        if (DebugLog.isEnabled()) {
            DebugLog.error("UDSDispatchController", "checkInfo  --------udsInitInfo=" + info);
        }

        // With a null info a fixed failure text is posted as what = 1 if an error callback is set,
        // and run goes no further than the failure log below.
        if (info == null) {
            passed = false;
            if (controller.errorCallback != null) {
                Message msg = controller.handler.obtainMessage();
                msg.what = 1;
                msg.obj = "参数不全，初始化失败";
                controller.handler.sendMessage(msg);
            }
        } else {
            // Receives the names of every failing field in the order basic, account, device; its
            // ArrayList toString form, such as "[AppId, CheName]", becomes the failure text.
            ArrayList message = new ArrayList();
            ArrayList basicErrors = new ArrayList();
            //基本信息
            String appKey = info.getIs_update();
            if (!TextUtils.isEmpty(appKey) && !StringUtils.isValidFlag(appKey)) {
                basicErrors.add("Is_update");
            }

            if (!EventValidator.isValidAppId(info.getAppId())) {
                basicErrors.add("AppId");
            }

            appKey = info.getVer_code();
            if (!TextUtils.isEmpty(appKey) && !StringUtils.isValidVersionCode(appKey)) {
                basicErrors.add("Ver_code");
            }

            appKey = info.getIs_first();
            if (!TextUtils.isEmpty(appKey) && !StringUtils.isValidFlag(appKey)) {
                basicErrors.add("Is_first");
            }

            appKey = info.getFirst_use();
            if (!TextUtils.isEmpty(appKey) && !StringUtils.isValidFlag(appKey)) {
                basicErrors.add("First_use");
            }

            appKey = info.getFirst_day();
            if (!TextUtils.isEmpty(appKey) && !StringUtils.isValidFlag(appKey)) {
                basicErrors.add("First_day");
            }

            // For example, "com.example.app" matches, while "1com.app" (a segment starts with a
            // digit) and "com..app" (empty segment) fail.
            appKey = info.getApp_package();
            if (!TextUtils.isEmpty(appKey)) {
                boolean matches = true;
                if (!TextUtils.isEmpty(appKey)) {
                    matches = appKey.matches("[a-zA-Z]+[0-9a-zA-Z_]*(\\.[a-zA-Z]+[0-9a-zA-Z_]*)*");
                }

                if (!matches) {
                    basicErrors.add("App_package");
                }
            }
            // Written as not (empty or valid), which equals non-empty and invalid, so an empty
            // timestamp is accepted.
            appKey = info.getAppStartTs();
            if (!(TextUtils.isEmpty(appKey) || StringUtils.isValidTimestamp(appKey))) {
                basicErrors.add("AppStartTs");
            }
            appKey = info.getAppStopTs();
            if (!(TextUtils.isEmpty(appKey) || StringUtils.isValidTimestamp(appKey))) {
                basicErrors.add("AppStopTs");
            }


            // CheName is required: a null or empty value always fails.
            if (TextUtils.isEmpty(info.getCheName())) {
                basicErrors.add("CheName");
            }

            // The range checks below take the bounds before the value; the exact inclusiveness of
            // each bound is decided inside EventValidator.
            if (!EventValidator.isInRange(-1, 3, info.getCheType())) {
                basicErrors.add("CheType");
            }

            // Unlike the other flags, KeepAlive is checked even when empty, so whether an empty
            // value passes is decided by isValidFlag.
            if (!StringUtils.isValidFlag(info.getKeep_alive())) {
                basicErrors.add("KeepAlive");
            }

            if (!EventValidator.isInRange(-1, 16, info.getApp_type())) {
                basicErrors.add("AppType");
            }

            // AppKey is required: a value that is blank or not exactly 32 characters long is
            // rejected, so a 31-character key fails.
            appKey = info.getAppKey();
            if (StringUtils.isBlank(appKey) || appKey.length() != 32) {
                basicErrors.add("AppKey");
            }
            message.addAll(basicErrors);

            ArrayList accountErrors = new ArrayList();
            //账号信息
            appKey = info.getUserId();
            if (!TextUtils.isEmpty(appKey)) {
                boolean matches = true;
                if (!TextUtils.isEmpty(appKey)) {
                    matches = appKey.matches("[\\da-zA-Z]{1,64}");
                }

                if (!matches) {
                    accountErrors.add("UserId");
                }
            }

            // Kept in its own variable because the AccType check below needs it after appKey has
            // been reused.
            String access = info.getAccess();
            if (!TextUtils.isEmpty(access)) {
                boolean matches = true;
                if (!TextUtils.isEmpty(access)) {
                    matches = access.matches("[\\da-zA-Z]{1,20}");
                }

                if (!matches) {
                    accountErrors.add("Access");
                }
            }

            // For example, Access "abc" with an empty AccType fails here even though each value
            // alone would be allowed.
            appKey = info.getAccType();
            // an access value requires an account type
            if ((!TextUtils.isEmpty(appKey) && !EventValidator.isInRange(-1, 10, appKey)) || (!TextUtils.isEmpty(access) && TextUtils.isEmpty(appKey))) {
                accountErrors.add("AccType");
            }
            message.addAll(accountErrors);


            ArrayList deviceErrors = new ArrayList();
            //设备信息
            appKey = info.getDeviceID();
            if (!TextUtils.isEmpty(appKey)) {
                boolean matches = true;
                if (!TextUtils.isEmpty(appKey)) {
                    matches = appKey.matches("[\\da-zA-Z\\-]{1,64}");
                }

                if (!matches) {
                    deviceErrors.add("DeviceID");
                }
            }

            if (!EventValidator.isInRange(-1, 5, info.getDeviceType())) {
                deviceErrors.add("DeviceType");
            }

            if (!TextUtils.isEmpty(appKey = info.getDeviceVer()) && !StringUtils.isValidVersion(appKey)) {
                deviceErrors.add("DeviceVer");
            }

            if (!TextUtils.isEmpty(appKey = info.getStoreTSize()) && !StringUtils.isValidNumber(appKey)) {
                deviceErrors.add("StoreTSize");
            }

            if (!TextUtils.isEmpty(appKey = info.getStoreCSize()) && !StringUtils.isValidNumber(appKey)) {
                deviceErrors.add("StoreCSize");
            }

            if (!TextUtils.isEmpty(appKey = info.getMemTSize()) && !StringUtils.isValidNumber(appKey)) {
                deviceErrors.add("MemTSize");
            }

            if (!TextUtils.isEmpty(appKey = info.getMemCSize()) && !StringUtils.isValidNumber(appKey)) {
                deviceErrors.add("MemCSize");
            }

            if (!TextUtils.isEmpty(appKey = info.getScreen_H()) && !StringUtils.isValidNumber(appKey)) {
                deviceErrors.add("Screen_H");
            }

            if (!TextUtils.isEmpty(appKey = info.getScreen_W()) && !StringUtils.isValidNumber(appKey)) {
                deviceErrors.add("Screen_W");
            }

            if (!TextUtils.isEmpty(appKey = info.getScreen_size()) && !StringUtils.isValidNumber(appKey)) {
                deviceErrors.add("Screen_size");
            }


            // Accepts two runs of 1 to 9 digits joined by a lowercase x or an asterisk:
            // "1920x1080" and "1920*1080" pass, while "1920X1080" and "1920:1080" fail.
            if (!TextUtils.isEmpty(appKey = info.getScreen_ratio()) && !(!TextUtils.isEmpty(appKey) && (appKey.matches("([0-9]{1,9})x([0-9]{1,9})") || appKey.matches("([0-9]{1,9})\\*([0-9]{1,9})")))) {
                deviceErrors.add("Screen_ratio");
            }

            // Only the exact strings "0" and "90" pass; "180" or " 90" fail.
            if (!TextUtils.isEmpty(appKey = info.getScreen_orient()) && !(!TextUtils.isEmpty(appKey) && ("0".equals(appKey) || "90".equals(appKey)))) {
                deviceErrors.add("Screen_orient");
            }

            if (!TextUtils.isEmpty(appKey = info.getContact_type()) && !EventValidator.isInRange(-1, 5, appKey)) {
                deviceErrors.add("Contact_type");
            }

            appKey = info.getDeviceStartTs();
            if (!(TextUtils.isEmpty(appKey) || StringUtils.isValidTimestamp(appKey))) {
                deviceErrors.add("DeviceStartTs");
            }
            appKey = info.getDeviceStopTs();
            if (!(TextUtils.isEmpty(appKey) || StringUtils.isValidTimestamp(appKey))) {
                deviceErrors.add("DeviceStopTs");
            }

            if (!TextUtils.isEmpty(appKey = info.getOs_ver()) && !StringUtils.isValidVersion(appKey)) {
                deviceErrors.add("Os_ver");
            }

            if (!TextUtils.isEmpty(appKey = info.getOs_type()) && !EventValidator.isInRange(-1, 5, appKey)) {
                deviceErrors.add("Os_type");
            }

            if (!TextUtils.isEmpty(appKey = info.getNet_type()) && !EventValidator.isInRange(-1, 5, appKey)) {
                deviceErrors.add("Net_type");
            }

            if (!TextUtils.isEmpty(appKey = info.getCarrier()) && !EventValidator.isInRange(-1, 3, appKey)) {
                deviceErrors.add("Carrier");
            }

            // Checked even when empty; the 20-character limit is applied inside isWithinLength.
            if (!EventValidator.isWithinLength(info.getFactory(), 20)) {
                deviceErrors.add("Factory");
            }

            if (!TextUtils.isEmpty(appKey = info.getCountry()) && !StringUtils.isValidLocaleCode(appKey)) {
                deviceErrors.add("Country");
            }

            if (!TextUtils.isEmpty(appKey = info.getLanguage()) && !StringUtils.isValidLocaleCode(appKey)) {
                deviceErrors.add("Language");
            }

            // Same character set as DeviceID but capped at 20 characters.
            appKey = info.getVIN();
            if (!TextUtils.isEmpty(appKey)) {
                boolean matches = true;
                if (!TextUtils.isEmpty(appKey)) {
                    matches = appKey.matches("[\\da-zA-Z\\-]{1,20}");
                }

                if (!matches) {
                    deviceErrors.add("VIN");
                }
            }
            message.addAll(deviceErrors);

            // A failure message is posted only when an error callback exists; with failures but no
            // error callback, nothing is posted and passed stays false, so initialization does not
            // go ahead with invalid fields.
            if (!message.isEmpty() && message.size() > 0 && controller.errorCallback != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.error("UDSDispatchController", "checkInfo  不通过的字段：" + message.toString());
                }

                Message msg = controller.handler.obtainMessage();
                msg.what = 1;
                msg.obj = message.toString();
                controller.handler.sendMessage(msg);
            } else if (message.isEmpty()) {
                passed = true;
            }
        }
        // The failure path only logs and leaves the controller unchanged.
        if (!passed) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSDispatchController", "SDK start  --------校验字段，不通过，初始化SDK失败。");
            }

        } else {
            // Because of this guard, a second passing run neither replaces udsInitInfo nor repeats
            // the callbacks.
            if (!controller.running) {
                controller.running = true;
                // Stored first because the sdkHandler and callback steps below read the info back
                // through controller.udsInitInfo.
                controller.udsInitInfo=info;

                // The handler gets its sdk type, appId and userId before any of the callbacks
                // below runs.
                if (controller.sdkHandler != null) {
                    controller.sdkHandler.setSdkType(controller.udsInitInfo.getSdkType());
                    SdkHandler sdkHandler = controller.sdkHandler;
                    String appId = controller.udsInitInfo.getAppId();
                    String userId = controller.udsInitInfo.getUserId();
                    sdkHandler.appId=appId;
                    sdkHandler.userId=userId;

                }

                if (controller.sdkCallback != null) {
                    controller.sdkCallback.setSdkType(controller.udsInitInfo.getSdkType());
                }

                // The callbacks fire in a fixed order: onStart, then onReady, then
                // sdkCallback.onInitInfo with the validated info.
                if (controller.startCallback != null) {
                    controller.startCallback.onStart();
                }

                if (controller.readyCallback != null) {
                    controller.readyCallback.onReady();
                }

                if (controller.sdkCallback != null) {
                    controller.sdkCallback.onInitInfo(info);
                }
            }
        }
    }
}
