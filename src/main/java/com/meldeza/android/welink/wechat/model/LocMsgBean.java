package com.meldeza.android.welink.wechat.model;

/**
 * A location message: x/y as in the location XML, label the address, poiname the place name.
 */
public class LocMsgBean {

    private double x;
    private double y;
    private String label;
    private String poiname;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPoiname() {
        return poiname;
    }

    public void setPoiname(String poiname) {
        this.poiname = poiname;
    }

}
