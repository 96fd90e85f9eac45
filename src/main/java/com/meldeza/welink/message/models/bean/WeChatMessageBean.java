package com.meldeza.welink.message.models.bean;

import java.io.Serializable;

/**
 * A message as the app keeps, lists and reads it: who sent it (source, and for a group the group
 * and the member), to whom, the text, its kind (MsgEnum) and platform (PlatformEnum), and for a
 * location the destination "x:y", address and place; extra is the voice, stream or map address.
 */
public class WeChatMessageBean implements Serializable {
    private String id;
    private String source;
    private String sourceGroup;
    private String sourceId;
    private String sourceId2;
    private String destination;
    private String destinationId;
    private String content;
    private int contentType;
    private int platform;
    private long createdTime;
    private String status;
    private String locationAddress;
    private String locationName;
    private String extra;
    private boolean mute;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceGroup() {
        return sourceGroup;
    }

    public void setSourceGroup(String sourceGroup) {
        this.sourceGroup = sourceGroup;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId2() {
        return sourceId2;
    }

    public void setSourceId2(String sourceId2) {
        this.sourceId2 = sourceId2;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public String toString() {
        return "WeChatMessageBean{id=" + id + ", source=" + source + ", sourceGroup=" + sourceGroup + ", sourceId="
                + sourceId + ", sourceId2=" + sourceId2 + ", destination=" + destination + ", destinationId="
                + destinationId + ", content=" + content + ", contentType=" + contentType + ", platform=" + platform
                + ", createdTime=" + createdTime + ", status=" + status + ", locationName=" + locationName
                + ", extra=" + extra + ", mute=" + mute + "}";
    }
}
