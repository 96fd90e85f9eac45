package com.ellaza.meldeza.launcher.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ellaza.meldeza.launcher.presenters.manager.DownloadManager;

/**
 * Holds the app's one download manager, so downloads outlive the screen that started them.
 */
public class DownloadService extends Service {
    private static DownloadManager downloadManager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
