package com.ellaza.meldeza.launcher.models.bean;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The understanding result's "intent" object: rc, text, service, answer (its "text" is what is
 * spoken), data (kept as JSON text) and semantic (read with org.json by the adapter).
 */
public class AiuiCommentBean {
    private int rc;
    private String text;
    private String service;
    private String answer;
    private String data;
    private String semantic;

    public int getRc() { return rc; }
    public void setRc(int rc) { this.rc = rc; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getService() { return service; }
    public void setService(String service) { this.service = service; }

    /** The answer's text, or null when there is no answer. */
    public String getAnswer() { return answer; }

    public void setAnswer(Object answer) {
        if (answer instanceof com.alibaba.fastjson.JSONObject) {
            this.answer = ((com.alibaba.fastjson.JSONObject) answer).getString("text");
        } else {
            this.answer = answer == null ? null : answer.toString();
        }
    }

    public String getData() { return data; }

    public void setData(Object data) {
        this.data = data == null ? null : (data instanceof String ? (String) data : JSON.toJSONString(data));
    }

    public JSONObject getSemantic() {
        if (semantic == null) {
            return null;
        }
        try {
            return new JSONObject(semantic);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setSemantic(Object semantic) {
        this.semantic = semantic == null ? null : JSON.toJSONString(semantic);
    }
}
