package com.ellaza.meldeza.launcher.common.constants;

/** Build settings of the launcher: debug logs, the car link's socket protocol and the product variant. */
public class GlobalConfig {

    /** Debug logs and dumps under /sdcard/Test. */
    public static boolean LOG_OUTPUT = false;

    /** 1 = TLS sockets with the certificates in the assets, 2 = plain TCP. */
    private static final int SOCKET_PROTOCOL = 2;

    private static final boolean SOCKET_ENCRYPT = false;

    /** The EBO variant (other help and wake-word texts, signed weather requests). */
    private static final boolean IS_EBO = false;

    public static int getSOCKET_PROTOCOL() {
        return SOCKET_PROTOCOL;
    }

    public static boolean getSOCKET_ENCRYPT() {
        return SOCKET_ENCRYPT;
    }

    public static boolean isIsEBO() {
        return IS_EBO;
    }

    /** The car link's settings as JSON. */
    public static String getJsonStr() {
        return "{\"socketProtocol\":" + SOCKET_PROTOCOL + ",\"socketEncrypt\":" + SOCKET_ENCRYPT
                + ",\"logOutput\":" + LOG_OUTPUT + "}";
    }
}
