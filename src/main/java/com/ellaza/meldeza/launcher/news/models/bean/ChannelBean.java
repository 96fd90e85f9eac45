package com.ellaza.meldeza.launcher.news.models.bean;

/** A news channel: id, name and whether the user shows it in the left column. */
public class ChannelBean {
    private int channelId;
    private String channelName;
    private boolean bIsCustom;

    public int getChannelId() { return channelId; }
    public void setChannelId(int channelId) { this.channelId = channelId; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public boolean getbIsCustom() { return bIsCustom; }
    public void setbIsCustom(boolean bIsCustom) { this.bIsCustom = bIsCustom; }
}
