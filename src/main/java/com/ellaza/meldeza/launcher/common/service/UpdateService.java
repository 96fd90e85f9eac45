package com.ellaza.meldeza.launcher.common.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ellaza.meldeza.launcher.presenters.manager.UpdateManager;

import java.io.File;

/**
 * The app's self-update service. Started from MainActivity (extra isMain: the app is in front)
 * it runs the periodic check of UpdateManager; bound, it takes requests through a Messenger:
 * 3 check now (help page), 5 ask whether a new version is known (answered with what 5, arg1 1/0),
 * 6 the user accepted an update dialog (arg1 = dialog type, data "path"), 7 the user declined.
 * Replies go to the requester's replyTo messenger through UpdateManager.sendMessage.
 */
public class UpdateService extends Service {
    public static final int MSG_CHECK = 3;
    public static final int MSG_HAS_NEW_VERSION = 5;
    public static final int MSG_DIALOG_POSITIVE = 6;
    public static final int MSG_DIALOG_NEGATIVE = 7;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            UpdateManager manager = UpdateManager.getInstance(getApplicationContext());
            if (msg.replyTo != null) {
                manager.mClientMessenger = msg.replyTo;
            }
            switch (msg.what) {
                case MSG_CHECK:
                    manager.checkUpdateHelpPage();
                    break;
                case MSG_HAS_NEW_VERSION:
                    Message reply = Message.obtain(null, MSG_HAS_NEW_VERSION,
                            UpdateManager.getPhoneHasNewVersion(getApplicationContext()) ? 1 : 0, 0);
                    try {
                        if (msg.replyTo != null) {
                            msg.replyTo.send(reply);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DIALOG_POSITIVE:
                    onDialogPositive(manager, msg.arg1, msg.getData());
                    break;
                case MSG_DIALOG_NEGATIVE:
                    manager.isShowInstallDialog = false;
                    break;
                default:
                    break;
            }
        }
    });

    private void onDialogPositive(UpdateManager manager, int type, Bundle data) {
        if (type == 1) {
            // install the downloaded package
            String path = data == null ? null : data.getString("path");
            if (path != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }
        } else if (type == 2 || type == 4) {
            // download over mobile data too
            manager.isMobileDownload = true;
            manager.resumeDownload();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateManager manager = UpdateManager.getInstance(getApplicationContext());
        if (intent != null && intent.getBooleanExtra("isMain", false)) {
            manager.setIsForeground(true);
        }
        manager.checkUpdate();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
