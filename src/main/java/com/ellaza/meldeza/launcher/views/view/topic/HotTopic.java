package com.ellaza.meldeza.launcher.views.view.topic;

import android.os.Handler;
import android.os.Looper;

import com.ellaza.android.net.ServerSettings;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Fetches the hot-topic configuration (operation entries and launcher icons) once per request. */
public class HotTopic {
    /** The configuration server; ServerSettings points it elsewhere. */
    public static final String CONFIG_URL = "https://hottopic.example/operate/config?cata=json";

    private static HotTopic instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HotTopic getInstance() {
        if (instance == null) {
            instance = new HotTopic();
        }
        return instance;
    }

    public void requestIconData(final HotTopicCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HotTopicBean bean = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(ServerSettings.url(CONFIG_URL)).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    if (c.getResponseCode() == 200) {
                        try (InputStream in = c.getInputStream()) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[4096];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                            bean = new Gson().fromJson(new String(out.toByteArray(), StandardCharsets.UTF_8), HotTopicBean.class);
                        }
                    }
                    c.disconnect();
                } catch (Exception e) {
                    bean = null;
                }
                final HotTopicBean result = bean;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.getData() != null && result.getData().getConfig() != null) {
                            callBack.onConfig(result.getData().getConfig());
                        } else if (result != null) {
                            callBack.onConfig(new ArrayList<HotTopicBean.DataBean.ConfigBean>());
                        } else {
                            callBack.onState(-1);
                        }
                    }
                });
            }
        }).start();
    }
}
