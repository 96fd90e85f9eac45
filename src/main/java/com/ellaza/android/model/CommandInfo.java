package com.ellaza.android.model;

/** A command sent to the app: module name, method and its extra data (a JSONObject as a rule). */
public class CommandInfo {

    private String moduleName;
    private String method;
    private Object extData;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Object getExtData() {
        return extData;
    }

    public void setExtData(Object extData) {
        this.extData = extData;
    }
}
