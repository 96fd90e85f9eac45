package com.ellaza.meldeza.launcher.models.bean;

/** One dictated word. */
public class AiuiW {
    private String w;

    public String getW() { return w; }
    public void setW(String w) { this.w = w; }
}
