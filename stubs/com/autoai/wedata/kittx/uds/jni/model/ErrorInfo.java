/* Stand-in for the statistics SDK's native record model (com.autoai.wedata.kittx.uds.jni.model.ErrorInfo). */
package com.autoai.wedata.kittx.uds.jni.model;

public class ErrorInfo {
    public String user_id;
    public String device_id;
    public String app_id;
    public String session_id;
    public String ip_addr;
    public String app_ver;
    public String error;
    public String err_ts;
}
