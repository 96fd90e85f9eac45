package com.ellaza.meldeza.launcher.common.util.navi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the phone is on a network, and whether that network is mobile data. */
public final class NetInfoUtil {

    private static NetInfoUtil sInstance;

    private final Context mContext;

    private NetInfoUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized void initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetInfoUtil(context);
        }
    }

    public static NetInfoUtil getInstance() {
        return sInstance;
    }

    private NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetLinked() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public boolean isMobileLinked() {
        NetworkInfo info = active();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
