/* Stand-in for the statistics SDK's native record model (com.autoai.wedata.kittx.uds.jni.model.BaseInfo). */
package com.autoai.wedata.kittx.uds.jni.model;

public class BaseInfo {
    public String factory;
    public String country;
    public String language;
    public String vin;
    public String device_id;
    public String device_type;
    public String device_ver;
    public String device_model;
    public String t_store_size;
    public String t_mem_size;
    public String screen_h;
    public String screen_w;
    public String screen_size;
    public String screen_ratio;
    public String screen_orient;
    public String imsi;
    public String imei;
    public String cpu;
    public String brand;
    public String d_start_ts;
    public String d_stop_ts;
    public String net_type;
    public String carrier;
    public String os_ver;
    public String os_type;
    public String p_code;
    public String c_code;
    public String a_code;
    public String contact_type;
    public String link_start_ts;
    public String link_stop_ts;
}
