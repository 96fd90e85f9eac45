/*
 * Stand-in for the statistics SDK's native store (com.autoai.wedata.kittx.uds.jni.StatisticsJNI).
 * Once initialised with a data folder it stores every record it is given as one JSON line
 * {"kind":..., "data":{...}} in <data folder>/uds_records.jsonl. Nothing is uploaded.
 */
package com.autoai.wedata.kittx.uds.jni;

import com.autoai.wedata.kittx.uds.jni.model.BaseInfo;
import com.autoai.wedata.kittx.uds.jni.model.ErrorInfo;
import com.autoai.wedata.kittx.uds.jni.model.EventInfo;
import com.autoai.wedata.kittx.uds.jni.model.GpsInfo;
import com.autoai.wedata.kittx.uds.jni.model.TrackInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class StatisticsJNI {
    public static final String RECORD_FILE = "uds_records.jsonl";
    private static StatisticsJNI instance;

    private final Gson gson = new Gson();
    private File recordFile;
    private boolean started;

    public static synchronized StatisticsJNI getJniLibrary() {
        if (instance == null) {
            instance = new StatisticsJNI();
        }
        return instance;
    }

    /** Sets the store folder; the upload host, size limit and batch size are kept by no one here. */
    public synchronized void init(String host, String dataPath, long maxSize, int uploadNum) {
        if (dataPath != null) {
            File dir = new File(dataPath);
            dir.mkdirs();
            recordFile = new File(dir, RECORD_FILE);
        }
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public boolean setBaseData(BaseInfo info) {
        return store("base", info);
    }

    public boolean addTrackData(TrackInfo info) {
        return store("track", info);
    }

    public boolean addErrorData(ErrorInfo info) {
        return store("error", info);
    }

    public boolean addEventData(EventInfo info) {
        return store("event", info);
    }

    public boolean addGPSData(GpsInfo info) {
        return store("gps", info);
    }

    public boolean addExtensionData(String data) {
        return store("extension", data);
    }

    /** Records are written at once, so nothing is pending when the process exits. */
    public void willExitProtectData() {
    }

    public void setShowLog(boolean showLog, boolean writeLog, String logDir) {
    }

    private synchronized boolean store(String kind, Object data) {
        if (!started || recordFile == null || data == null) {
            return false;
        }
        JsonObject line = new JsonObject();
        line.addProperty("kind", kind);
        line.add("data", gson.toJsonTree(data));
        try (FileOutputStream out = new FileOutputStream(recordFile, true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
