package com.ellaza.meldeza.launcher.models.bean;

/**
 * One guidance snapshot (current and next road, distances, time, turn icon, camera) that the
 * navigation engine hands to the home page, which forwards it to the car.
 */
public class NaviGuidInfo {
    private String name;
    private String nextName;
    private String distanceToCurrPoint;
    private String direction;
    private String remainDistance;
    private String remainTime;
    private String currSpeed;
    private String cameraDistance;
    private int icon;
    private int limitSpeed;
    private int percentToCurrPoint;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNextName() { return nextName; }
    public void setNextName(String nextName) { this.nextName = nextName; }
    public String getDistanceToCurrPoint() { return distanceToCurrPoint; }
    public void setDistanceToCurrPoint(String distanceToCurrPoint) { this.distanceToCurrPoint = distanceToCurrPoint; }
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public String getRemainDistance() { return remainDistance; }
    public void setRemainDistance(String remainDistance) { this.remainDistance = remainDistance; }
    public String getRemainTime() { return remainTime; }
    public void setRemainTime(String remainTime) { this.remainTime = remainTime; }
    public String getCurrSpeed() { return currSpeed; }
    public void setCurrSpeed(String currSpeed) { this.currSpeed = currSpeed; }
    public String getCameraDistance() { return cameraDistance; }
    public void setCameraDistance(String cameraDistance) { this.cameraDistance = cameraDistance; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public int getLimitSpeed() { return limitSpeed; }
    public void setLimitSpeed(int limitSpeed) { this.limitSpeed = limitSpeed; }
    public int getPercentToCurrPoint() { return percentToCurrPoint; }
    public void setPercentToCurrPoint(int percentToCurrPoint) { this.percentToCurrPoint = percentToCurrPoint; }
}
