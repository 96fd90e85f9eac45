package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.aiui.HeardSpeech;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the wake-word engine (outside SDK, not rebuilt). Its keyword resource
 * (ivw_res_path, e.g. "assets:ivw/ivw.jet") is a text file of "id phrase" lines. While listening,
 * each utterance heard through {@link HeardSpeech} is matched against the phrases and a hit is
 * reported as {"sst":"wakeup","id":N,"score":S}; with keep_alive=1 it keeps listening. With
 * audio_source=-1 it hears only audio given by writeAudio; the words then come from HeardSpeech.
 */
public class VoiceWakeuper implements HeardSpeech.Ear {
    private static VoiceWakeuper instance;
    private final Context context;
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WakeuperListener listener;
    private boolean audioHasSpeech;

    private VoiceWakeuper(Context context) {
        this.context = context;
    }

    public static VoiceWakeuper createWakeuper(Context context, InitListener initListener) {
        if (instance == null) {
            instance = new VoiceWakeuper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        if (initListener != null) {
            initListener.onInit(0);
        }
        return instance;
    }

    public static VoiceWakeuper getWakeuper() {
        return instance;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(WakeuperListener listener) {
        this.listener = listener;
        audioHasSpeech = false;
        HeardSpeech.setWakeword(this);
        return 0;
    }

    public void stopListening() {
        listener = null;
        HeardSpeech.clearWakeword(this);
    }

    public int writeAudio(byte[] data, int offset, int length) {
        if (listener != null && length > 0) {
            byte[] chunk = new byte[length];
            System.arraycopy(data, offset, chunk, 0, length);
            audioHasSpeech |= HeardSpeech.isSpeech(chunk, length);
        }
        return 0;
    }

    public void destroy() {
        stopListening();
        instance = null;
    }

    @Override
    public boolean hear(String text) {
        if (listener == null) {
            return false;
        }
        if ("-1".equals(params.get("audio_source")) && !audioHasSpeech) {
            return false;
        }
        audioHasSpeech = false;
        String words = text.replaceAll("[。，,.!！？?\\s]", "");
        for (Map.Entry<String, String> e : keywords().entrySet()) {
            if (words.equals(e.getValue())) {
                final WakeuperListener l = listener;
                final String result = "{\"sst\":\"wakeup\",\"id\":" + e.getKey() + ",\"score\":1500}";
                if (!"1".equals(params.get("keep_alive"))) {
                    stopListening();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onResult(new WakeuperResult(result));
                    }
                });
                return true;
            }
        }
        return false;
    }

    private Map<String, String> keywords() {
        Map<String, String> map = new LinkedHashMap<>();
        String res = params.get("ivw_res_path");
        if (res == null) {
            return map;
        }
        try (InputStream in = res.startsWith("assets:") ? context.getAssets().open(res.substring(7))
                : new FileInputStream(new File(res.substring(res.indexOf(':') + 1)));
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                String[] kv = line.trim().split("\\s+", 2);
                if (kv.length == 2 && kv[0].matches("\\d+")) {
                    map.put(kv[0], kv[1]);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new SpeechError(10102, "wake resource not readable: " + res));
            }
        }
        return map;
    }
}
