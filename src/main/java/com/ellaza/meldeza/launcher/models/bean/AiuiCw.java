package com.ellaza.meldeza.launcher.models.bean;

import java.util.List;

/** One dictation word group: its candidate words. */
public class AiuiCw {
    private List<AiuiW> cw;

    public List<AiuiW> getCw() { return cw; }
    public void setCw(List<AiuiW> cw) { this.cw = cw; }
}
