/* Stand-in for the statistics SDK's native record model (com.autoai.wedata.kittx.uds.jni.model.TrackInfo). */
package com.autoai.wedata.kittx.uds.jni.model;

public class TrackInfo {
    public String app_key;
    public String app_id;
    public String app_ver;
    public String app_package;
    public String ver_code;
    public String app_type;
    public String che_name;
    public String che_type;
    public String session_id;
    public String app_start_ts;
    public String app_stop_ts;
    public String is_first;
    public String is_update;
    public String first_day;
    public String first_use;
    public String keep_alive;
    public String user_id;
    public String access;
    public String acc_type;
    public String c_store_size;
    public String c_mem_size;
    public String user_name;
}
