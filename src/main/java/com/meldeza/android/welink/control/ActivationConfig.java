package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Environment;

import org.json.JSONObject;

import java.io.File;

/**
 * The link's one configuration: the ports of the five socket channels and of the USB-accessory
 * TLS relay, and where the licence file lives and is fetched from. The app's link configuration
 * JSON (keys messagePort, imagePort, dataPort, carDataPort, pcmDataPort, aoaPort, socketProtocol,
 * debug) overrides the defaults.
 */
public class ActivationConfig {

    private static ActivationConfig instance;

    private final Context context;
    private int messagePort = 6805;
    private int imagePort = 6806;
    private int dataChannelPort = 6821;
    private int pcmDataPort = 6822;
    private int carDataPort = 6823;
    private int aoaChannelPort = 6830;

    private ActivationConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ActivationConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ActivationConfig(context);
        }
        return instance;
    }

    /** Reads the keys present in the configuration JSON; a missing key keeps its value. */
    public void load(String json) {
        if (json == null || json.length() == 0) {
            return;
        }
        try {
            JSONObject o = new JSONObject(json);
            messagePort = o.optInt("messagePort", messagePort);
            imagePort = o.optInt("imagePort", imagePort);
            dataChannelPort = o.optInt("dataPort", dataChannelPort);
            carDataPort = o.optInt("carDataPort", carDataPort);
            pcmDataPort = o.optInt("pcmDataPort", pcmDataPort);
            aoaChannelPort = o.optInt("aoaPort", aoaChannelPort);
            GlobalConfig.SOCKET_PROTOCOL_TYPE = o.optInt("socketProtocol", GlobalConfig.SOCKET_PROTOCOL_TYPE);
            GlobalConfig.DEBUG = o.optBoolean("debug", GlobalConfig.DEBUG);
        } catch (Exception e) {
            // a configuration that is not JSON leaves every value as it was
        }
    }

    public int getMessagePort() {
        return messagePort;
    }

    public int getImagePort() {
        return imagePort;
    }

    public int getDataChannelPort() {
        return dataChannelPort;
    }

    public int getCarDataPort() {
        return carDataPort;
    }

    public int getPcmDataPort() {
        return pcmDataPort;
    }

    public int getAoaChannelPort() {
        return aoaChannelPort;
    }

    public String getSdCardLicenseDir() {
        return Environment.getExternalStorageDirectory().getPath() + getLicenseDir();
    }

    public String getLicenseDir() {
        return File.separator + "welink" + File.separator + "license";
    }

    public String getLicenseFileName() {
        return "welink_license.dat";
    }

    public String getAssetLicenseName() {
        return "welink_license.dat";
    }

    public String getLicenseUrl() {
        return "http://203.0.113.10:8082/getEncryptedAuthsV2.do?platform=android&mac=";
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
