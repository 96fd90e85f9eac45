package com.ellaza.meldeza.launcher.models.bean;

import java.util.List;

/** Dictation result: its word groups. */
public class AiuiText {
    private List<AiuiCw> ws;

    public List<AiuiCw> getWs() { return ws; }
    public void setWs(List<AiuiCw> ws) { this.ws = ws; }
}
