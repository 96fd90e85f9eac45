package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The song information (ID3) the car shows: title, artist, album, lyrics, picture, duration,
 * track number of the list and play mode; and the play progress.
 */
public class ID3Manager {

    /** The song information as the extData of the car's "onMusicID3" command. */
    public static String getID3Data(String source, String artist, String name, String album, List lyrics,
                                    int picWidth, int picHeight, int durationSec, int totalCount, String trackNo,
                                    int playMode) {
        JSONObject id3 = new JSONObject();
        try {
            id3.put("source", source);
            id3.put("artist", artist == null ? "" : artist);
            id3.put("name", name == null ? "" : name);
            id3.put("album", album == null ? "" : album);
            JSONArray lines = new JSONArray();
            if (lyrics != null) {
                for (Object line : lyrics) {
                    lines.put(String.valueOf(line));
                }
            }
            id3.put("lyrics", lines);
            id3.put("picWidth", picWidth);
            id3.put("picHeight", picHeight);
            id3.put("duration", durationSec);
            id3.put("totalCount", totalCount);
            id3.put("trackNo", trackNo);
            id3.put("playMode", playMode);
        } catch (JSONException e) {
            // keys are literals
        }
        return id3.toString();
    }

    /** Sends the song information with its picture (encoded image bytes, may be null). */
    public static void sendID3ToCar(Context context, String id3Data, byte[] picture) {
        try {
            JSONObject extData = new JSONObject(id3Data);
            extData.put("picture", picture == null ? "" : Base64.encodeToString(picture, Base64.NO_WRAP));
            sendDataToCarManager.getInstance(context).sendData(command("onMusicID3", extData));
        } catch (JSONException e) {
            // id3Data comes from getID3Data
        }
    }

    public static void sendID3Progress(Context context, int progressMs, int playMode) {
        try {
            JSONObject extData = new JSONObject().put("progress", progressMs).put("playMode", playMode);
            sendDataToCarManager.getInstance(context).sendData(command("onMusicProgress", extData));
        } catch (JSONException e) {
            // keys are literals
        }
    }

    private static String command(String method, JSONObject extData) throws JSONException {
        return new JSONObject().put("moduleName", "WeLink").put("version", 0).put("platform", "android|ios|ce")
                .put("command", new JSONObject().put("method", method).put("extData", extData)).toString();
    }
}
