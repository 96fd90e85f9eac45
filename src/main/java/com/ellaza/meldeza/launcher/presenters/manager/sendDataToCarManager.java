package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;

import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.models.bean.NaviGuidInfo;
import com.meldeza.android.welink.muapi.WLMuManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds the JSON commands the phone sends to the car head unit
 * ({"moduleName":"WeLink","version":0,"platform":..,"command":{"method":..,"extData":{..}}}) and
 * sends them over the link. Nothing is sent while no car is connected.
 */
public class sendDataToCarManager {
    private static sendDataToCarManager sInstance;
    private final Context mContext;

    private sendDataToCarManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized sendDataToCarManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new sendDataToCarManager(context);
        }
        return sInstance;
    }

    /** Sends a ready JSON command to the car. */
    public void sendData(String json) {
        if (!Configs.isConnectCar || json == null) {
            return;
        }
        WLMuManager.getInstance(mContext).sendMessage(json);
    }

    private void sendCommand(String method, JSONObject extData) {
        JSONObject data = new JSONObject();
        try {
            data.put("moduleName", "WeLink");
            data.put("version", 0);
            data.put("platform", "android|ios|ce");
            JSONObject command = new JSONObject();
            command.put("method", method);
            command.put("extData", extData == null ? new JSONObject() : extData);
            data.put("command", command);
        } catch (JSONException e) {
            return;
        }
        sendData(data.toString());
    }

    private static JSONObject ext(Object... keyValues) {
        JSONObject extData = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                extData.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // keys are literals
        }
        return extData;
    }

    /** Tells the car which module the phone shows (1 home, 2 navigation, 3 phone, 4 music ...). */
    public void onMuChannel(int channel) {
        sendCommand("onMuChannel", ext("channel", channel));
    }

    public void sendScreenLayoutWH(int width, int height) {
        sendCommand("onScreenLayout", ext("width", width, "height", height));
    }

    public void sendToHuMiniMapData(String method, int width, int height, int x, int y, boolean show) {
        sendCommand(method, ext("width", width, "height", height, "x", x, "y", y, "show", show));
    }

    /** Asks the car to end the link (isExit true: the phone app exits too). */
    public void toExitWelink(boolean isExit) {
        sendCommand("onExitWelink", ext("state", isExit));
    }

    /** Answer to the car's onLocationFile check: "true" when the cached map file is complete. */
    public void toDeleteLocation(String state) {
        sendCommand("onLocationFile", ext("state", state));
    }

    public void onBluetoothState(int state) {
        sendCommand("onBluetoothState", ext("state", state));
    }

    public void sendBlueToothNameAndAddress() {
        ArrayList info = AppUtils.getBlueToothAddress();
        sendCommand("onBlueToothInfo", ext("address", info.get(0), "name", info.get(1)));
    }

    /** Lets the car dial the number over its hands-free link. */
    public void sendToCarTelphone(Context context, String number) {
        sendCommand("onTelphone", ext("number", number));
    }

    public void sendNavimsgToCar(String nextName, String remainDistance, int icon, String distanceToTurn, String remainTime) {
        sendCommand("onNaviMsg", ext("nextName", nextName, "remainDistance", remainDistance, "icon", icon,
                "distance", distanceToTurn, "remainTime", remainTime));
    }

    /** Guidance for the car's own turn display; the icon is the index of the car's icon table. */
    public void sendGuiDataToCar(NaviGuidInfo info) {
        sendCommand("onNaviGuide", ext("name", info.getName(), "nextName", info.getNextName(),
                "icon", NaviManager.getInstance(mContext).getNaviGuidIcon(info),
                "distance", info.getDistanceToCurrPoint(), "remainDistance", info.getRemainDistance(),
                "remainTime", info.getRemainTime(), "speed", info.getCurrSpeed(),
                "limitSpeed", info.getLimitSpeed(), "cameraDistance", info.getCameraDistance(),
                "percent", info.getPercentToCurrPoint()));
    }

    public void sendStopNaviToCar() {
        sendCommand("onStopNavi", null);
    }
}
