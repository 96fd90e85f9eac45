package com.ellaza.meldeza.launcher.views.view.qplaypage;

/**
 * Addresses of the audio-book open platform (each already carries its '?', callers append
 * "&..."), and the client type appended to album updates.
 */
public class XiMaConfig {
    public static final String HOST = "https://openapi.audiobook.example";
    public static final String Url_H5_Oauth2 = HOST + "/oauth2/access_token?grant_type=authorization_code";
    /** Where the sign-in page sends the signed-in user, with "?code=..." (the page catches it). */
    public static final String Url_H5_Redirect = HOST + "/oauth2/callback";
    /** The platform's sign-in page (H5). */
    public static final String Url_H5_Login = HOST + "/oauth2/authorize?response_type=code&redirect_uri=" + Url_H5_Redirect;
    public static final String Url_Refresh_Token = HOST + "/oauth2/refresh_token?";
    public static final String Url_Get_User_Info = HOST + "/profile/user_info?";
    public static final String Url_Get_Albums_By_Uid = HOST + "/subscribe/get_albums_by_uid?";
    public static final String Url_Albums_Add_or_Delete = HOST + "/subscribe/add_or_delete?";
    public static final String client_type = "&client_type=2";
}
