package com.ellaza.meldeza.launcher.common.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.meldeza.launcher.MainActivity;

/**
 * Manifest receiver for the command broadcasts that no dynamic receiver takes (the audio-book
 * commands of the voice assistant); their COMMAND_DATA goes to the running MainActivity.
 */
public class GeneralReceive extends BroadcastReceiver {
    private static MainActivity sActivity;

    public static void setActivity(MainActivity activity) {
        sActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (sActivity == null) {
            return;
        }
        sActivity.onCommandReceive(intent.getStringExtra("com.meldeza.extra.COMMAND_DATA"), true);
    }
}
