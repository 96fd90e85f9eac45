package com.meldeza.android.welink.wechat.model;

/**
 * "BaseResponse" of a chat-service reply; Ret 1100/1101 means the session expired.
 */
public class BaseResponse {

    private int ret;
    private String errMsg = "";

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

}
