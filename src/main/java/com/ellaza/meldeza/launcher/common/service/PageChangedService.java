package com.ellaza.meldeza.launcher.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellaza.meldeza.launcher.MainActivity;

/**
 * Brings MainActivity back to the front on a given page when a command arrives while another
 * app is on top: PAGE_POSITION (and SNAP_SCREEN) are handed on to MainActivity.onNewIntent.
 */
public class PageChangedService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Intent start = new Intent(this, MainActivity.class);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            start.putExtra("PAGE_POSITION", intent.getIntExtra("PAGE_POSITION", -1));
            if (intent.hasExtra("SNAP_SCREEN")) {
                start.putExtra("SNAP_SCREEN", intent.getIntExtra("SNAP_SCREEN", 0));
            }
            startActivity(start);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
