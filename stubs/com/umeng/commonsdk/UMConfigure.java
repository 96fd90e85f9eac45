/* Stand-in for the Umeng SDK set-up (com.umeng.commonsdk.UMConfigure): not rebuilt; calls are logged. */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static final String TAG = "UMConfigure";

    public static void init(Context context, int deviceType, String channel) {
        Log.d(TAG, "init device type " + deviceType + " channel " + channel);
    }

    public static void init(Context context, String appKey, String secret, int deviceType, String channel) {
        Log.d(TAG, "init device type " + deviceType + " channel " + channel);
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
