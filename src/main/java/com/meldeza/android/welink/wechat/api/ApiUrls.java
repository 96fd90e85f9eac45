package com.meldeza.android.welink.wechat.api;

/**
 * Addresses of the chat web service. Sign-in runs on the login root; every later call goes to the
 * web base that the sign-in redirect names ({@link #setBaseUrl}). Placeholders in braces are filled
 * by the callers. The HTTP transport passes each address through ServerSettings.
 */
public final class ApiUrls {
    /** Sign-in root of the chat service. */
    public static final String LOGIN_ROOT = "https://login.chat.example";
    private static final String CGI = "/cgi-bin/mmwebwx-bin";
    private static ApiUrls instance;
    private String baseUrl;

    private ApiUrls() {
    }

    public static synchronized ApiUrls getInstance() {
        if (instance == null) {
            instance = new ApiUrls();
        }
        return instance;
    }

    public static String getUuidUrl() {
        return LOGIN_ROOT + "/jslogin?fun=new&_={time}";
    }

    public String getQrCodeUrl() {
        return LOGIN_ROOT + "/qrcode/{uuid}";
    }

    public String getLoginStatusUrl() {
        return LOGIN_ROOT + CGI + "/login?uuid={uuid}&tip={tip}&r={r}&_={time}";
    }

    public String getInitUrl() {
        return baseUrl + CGI + "/webwxinit?r={time}&pass_ticket={pass_ticket}";
    }

    public String getContactUrl() {
        return baseUrl + CGI + "/webwxgetcontact?r={time}&skey={skey}&pass_ticket={pass_ticket}";
    }

    public String getBatchContactUrl() {
        return baseUrl + CGI + "/webwxbatchgetcontact?r={time}&pass_ticket={pass_ticket}";
    }

    public String getStatusNotifyUrl() {
        return baseUrl + CGI + "/webwxstatusnotify?pass_ticket={pass_ticket}";
    }

    /** Ends with "?": the caller appends the query. */
    public String getSyncCheckUrl() {
        return baseUrl + CGI + "/synccheck?";
    }

    public String getSyncKeyUrl() {
        return baseUrl + CGI + "/webwxsync?sid={sid}&skey={skey}&pass_ticket={pass_ticket}";
    }

    public String getSendMsgUrl() {
        return baseUrl + CGI + "/webwxsendmsg?skey={skey}";
    }

    public String getLocationUrl() {
        return baseUrl + CGI + "/webwxsendlocation?pass_ticket={pass_ticket}";
    }

    public String getVoiceUrl() {
        return baseUrl + CGI + "/webwxgetvoice?msgid={msgid}&skey={skey}";
    }

    /** Ends with "skey=": the caller appends the key. */
    public String getLogoutUrl() {
        return baseUrl + CGI + "/webwxlogout?skey=";
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Prefix of the relative image paths in messages. */
    public String getWebBaseUrl() {
        return baseUrl;
    }
}
