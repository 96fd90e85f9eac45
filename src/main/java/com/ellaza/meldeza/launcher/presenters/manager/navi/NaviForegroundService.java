/*
 * Runs as a started service that moves itself into the foreground with a notification built from
 * the title, message and icon in the start Intent, and leaves the foreground when started with no
 * Intent or when destroyed.
 */
package com.ellaza.meldeza.launcher.presenters.manager.navi;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;

public class NaviForegroundService extends Service {
  
     @Override
     public int onStartCommand(Intent intent, int flags, int startId) {
         // A null intent, which the system passes when it recreates a sticky service, takes the
         // service out of the foreground instead of posting a notification.
         if (intent != null) {
             // A missing icon extra falls back to the launcher icon, while a missing message or
             // title comes through as null.
             int smallIconRes=intent.getIntExtra("smallIconRes",R.drawable.ic_launcher);
             String message=intent.getStringExtra("message");
             String title=intent.getStringExtra("title");
             // The notification is built by NotificationUtils with an Intent that targets
             // MainActivity.
             Notification notification = NotificationUtils.showNotification(this, smallIconRes, new Intent(this, MainActivity.class), message, title);
             //将后台服务移到前台运行
             startForeground(12306, notification);
         } else {
             stopForeground(true);//关闭mForeground
         }
         return super.onStartCommand(intent, Service.START_STICKY, startId);
     }
  
     @Override
     public void onDestroy() {
         super.onDestroy();
         stopForeground(true);//关闭mForeground
     }
  
     @Nullable
     @Override
     public IBinder onBind(Intent intent) {
         // Binding is not supported, so the service is only ever started, never bound.
         return null;
     }
 }
