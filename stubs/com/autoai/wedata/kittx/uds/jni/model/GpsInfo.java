/* Stand-in for the statistics SDK's native record model (com.autoai.wedata.kittx.uds.jni.model.GpsInfo). */
package com.autoai.wedata.kittx.uds.jni.model;

public class GpsInfo {
    public String app_id;
    public String user_id;
    public String session_id;
    public String c_lon;
    public String c_lat;
    public String c_alt;
    public String c_ts;
    public String c_direct;
}
