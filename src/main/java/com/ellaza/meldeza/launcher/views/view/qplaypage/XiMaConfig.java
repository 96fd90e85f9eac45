package com.ellaza.meldeza.launcher.views.view.qplaypage;

/**
 * Addresses of the audio-book open platform (each already carries its '?', callers append
 * "&..."), and the client type appended to album updates.
 */
public class XiMaConfig {
    public static final String HOST = "https://openapi.audiobook.example";
    public static final String Url_H5_Oauth2 = HOST + "/oauth2/access_token?grant_type=authorization_code";
    public static final String Url_Refresh_Token = HOST + "/oauth2/refresh_token?";
    public static final String Url_Get_User_Info = HOST + "/profile/user_info?";
    public static final String Url_Get_Albums_By_Uid = HOST + "/subscribe/get_albums_by_uid?";
    public static final String Url_Albums_Add_or_Delete = HOST + "/subscribe/add_or_delete?";
    public static final String client_type = "&client_type=2";
}
