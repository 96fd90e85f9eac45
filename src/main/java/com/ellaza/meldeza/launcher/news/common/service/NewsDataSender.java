package com.ellaza.meldeza.launcher.news.common.service;

import com.ellaza.meldeza.launcher.news.models.bean.NewsBean;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the command broadcast that tells other apps about the news shown. */
public class NewsDataSender {

    /** {"command":{"method":method,"extData":extData}}. */
    public static String generateCommandData(String method, JSONObject extData) {
        try {
            JSONObject command = new JSONObject();
            command.put("method", method);
            command.put("extData", extData == null ? new JSONObject() : extData);
            return new JSONObject().put("command", command).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** The headline's fields under the keys MainController reads back. */
    public static JSONObject generateMusicExtData(NewsBean bean) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("newsId", bean.getNewsId());
            ext.put("title", bean.getTitle());
            ext.put("abstracts", bean.getAbstracts());
            ext.put("pubDate", bean.getPubDate());
            ext.put("source", bean.getSource());
            ext.put("smallpicurl", bean.getSmallpicurl());
            ext.put("newsType", bean.getNewsType());
            ext.put("author", bean.getAuthor());
            ext.put("content", bean.getContent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext;
    }
}
