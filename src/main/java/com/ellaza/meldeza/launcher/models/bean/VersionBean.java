package com.ellaza.meldeza.launcher.models.bean;

/**
 * The update server's answer: status (200 a new version, 206 already the latest), message and the
 * version offered.
 */
public class VersionBean {
    private int status;
    private String msg;
    private UpdateVersionBean updateVersionBean;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UpdateVersionBean getUpdateVersionBean() {
        return updateVersionBean;
    }

    public void setUpdateVersionBean(UpdateVersionBean updateVersionBean) {
        this.updateVersionBean = updateVersionBean;
    }
}
