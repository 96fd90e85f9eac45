package com.ellaza.meldeza.launcher.common.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started next to the bound music service: when the user swipes the app away it removes the
 * music service's foreground notification (id 1, see QPlayUtil.startForeground) and stops itself.
 */
public class KillQPlayServiceNotification extends Service {
    private static final int MUSIC_NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(MUSIC_NOTIFICATION_ID);
        }
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }
}
