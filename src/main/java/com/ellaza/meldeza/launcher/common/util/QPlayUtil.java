/*
 * Static helpers that tie the launcher's music playback to the car head unit. They map head-unit
 * control codes to page messages on MainActivity, and send song metadata, cover art and progress
 * to the car through ID3Manager and the player singletons. They also build the foreground
 * notification for a service and keep a single music dialog. Shared static state links the calls:
 * setLyrcList and setCurrentMusicListCount fill fields that sendID3Info packs and then clears, and
 * endProgress remembers the last second sent so progress only moves forward.
 */
package com.ellaza.meldeza.launcher.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.presenters.manager.ID3Manager;
import com.ellaza.meldeza.launcher.presenters.manager.LocalMusicPlayer;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.views.view.qplaypage.MusicDialog;
import com.ellaza.meldeza.launcher.views.view.qplaypage.XiMaPlayer;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.meldeza.welink.music.MusicConfigs;

import java.util.List;

/**
 * QPlay相关工具类
 *
 */
public class QPlayUtil {
    /**
     * 暂停
     */
    private static final int MUSIC_CONTROL_PAUSE = 1;
    /**
     * 重新播放
     */
    private static final int MUSIC_CONTROL_RESUME = 2;
    /**
     * 播放上一首歌曲
     */
    private static final int MUSIC_CONTROL_PRE = 3;

    /**
     * 播放下一首歌曲
     */
    private static final int MUSIC_CONTROL_NEXT = 4;

    /**
     * 随机模式
     */
    private static final int MUSIC_CONTROL_RANDOM_MODEL = 5;

    /**
     * 列表循环模式
     */
    private static final int MUSIC_CONTROL_ORDER_LOOP_MODEL = 6;

    /**
     * 顺播模式
     */
    private static final int MUSIC_CONTROL_ORDER_MODEL = 7;

    /**
     * 单曲循环模式
     */
    private static final int MUSIC_CONTROL_SINGLE_LOOP_MODEL = 8;

    /**
     * Lyric lines packed into the next ID3 package. sendID3Info sets this back to null after every
     * attempt, so each list is sent at most once and must be set again before the next send.
     */
    private static List lyrcList;
    private static int currentMusicListCount;
    public static MusicDialog musicDialog;
    public static boolean isBeforePlaying;
    /**
     * Last progress value, in whole seconds, that checkProgressState let through.
     */
    private static int endProgress;

    public static void setMusicDialog(Context context, int type, ActivityInterface activityInterface,
                                      int reason, int keyCode, Object who){
        // A dialog that is still showing is kept, so repeated calls do not stack dialogs. A new
        // one is built only when none exists or the last one was dismissed. The content view must
        // be set before initView looks up its children.
        if (musicDialog == null || !musicDialog.isShowing()){
            musicDialog = new MusicDialog(context, type, activityInterface, reason, keyCode, who);
            musicDialog.setContentView(musicDialog.getView());
            musicDialog.initView();
            musicDialog.setWindowLayout();
            musicDialog.setMusicList();

        }

    }

    /**
     * 8.0特殊处理启动服务
     * @param service
     */
    public static void startForeground(Service service) {
        //设置通道信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id here must equal the one given to the builder below, or the
            // notification on Android 8.0+ has no channel.
            NotificationChannel channel = new NotificationChannel("com.ellaza.meldeza.launcher", "Channel One", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);//开启指示灯
            channel.setLightColor(Color.RED);//指示灯颜色
            channel.setShowBadge(true);//显示角标
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        // Tapping the notification sends a broadcast with this action instead of opening an
        // activity. With request code 0 and FLAG_UPDATE_CURRENT, each call reuses the same pending
        // intent.
        Intent intent = new Intent("com.ellaza.meldeza.launcher.notification_clicked");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //通知初始化
        Notification.Builder notificationBuilder = new Notification.Builder(service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("com.ellaza.meldeza.launcher");
        }
        Notification notification = notificationBuilder
                .setContentTitle(service.getResources().getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MIN)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // Notification id 1 is used each time, so repeated calls replace the same notification.
        service.startForeground(1, notification);
    }

    /**
     * 更新HU音乐状态
     * @param control
     */
    public static void onControlMusic(MainActivity activity, int control){
        //通话状态下不处理音乐控制
        if (Configs.isTelphoneState){
            // Control codes that arrive during a call are dropped, not queued, including play-mode
            // changes.
            return;
        }

        // Each code from 1 to 8 becomes a page-1 message. Pause and resume also set
        // Configs.isHUMusicMute, and resume, previous and next record a music-open statistic. Any
        // other code does nothing.
        switch (control){
            case MUSIC_CONTROL_PAUSE:
                Configs.isHUMusicMute = true;
                activity.sendToPage(1, 30, null);
                break;
            case MUSIC_CONTROL_RESUME:
                Configs.isHUMusicMute = false;
                StatisticsManager.getInstance().statisticMusicOpen(activity);
                activity.sendToPage(1, 31, null);
                break;
            case MUSIC_CONTROL_PRE:
                StatisticsManager.getInstance().statisticMusicOpen(activity);
                activity.sendToPage(1, 22, null);
                break;
            case MUSIC_CONTROL_NEXT:
                StatisticsManager.getInstance().statisticMusicOpen(activity);
                activity.sendToPage(1, 23, null);
                break;
            case MUSIC_CONTROL_RANDOM_MODEL:
                activity.sendToPage(1, 27, null);
                break;
            case MUSIC_CONTROL_ORDER_LOOP_MODEL:
                activity.sendToPage(1, 44, null);
                break;
            case MUSIC_CONTROL_SINGLE_LOOP_MODEL:
                activity.sendToPage(1, 28, null);
                break;
            case MUSIC_CONTROL_ORDER_MODEL:
                activity.sendToPage(1, 26, null);
                break;
        }
    }

    /**
     * 发送歌曲信息给车机
     * @param activity
     */
    public static void sendID3Data(MainActivity activity) {
        // recordMusicPlay chooses whose state is reported: 2 uses LocalMusicPlayer, 1 the
        // activity's own playback, and 3 XiMaPlayer. Any other value sends nothing.
        if (MusicConfigs.recordMusicPlay == 2){
            LocalMusicPlayer localMusicPlayer = LocalMusicPlayer.getInstance(activity);
            //播放中时向车机发送空PCM数据
            if (localMusicPlayer.isPlaying()) {
                localMusicPlayer.sendMessageToCar(new byte[0], true);
            }
            localMusicPlayer.sendID3Info();
            localMusicPlayer.sendID3Progress(localMusicPlayer.getCurrentPosition());
        } else if (MusicConfigs.recordMusicPlay == 1){
            // Only when the activity reports play state 3 is PCM playback started before the
            // metadata goes out.
            if (activity.getPlayState() == 3){
                activity.startPcmQplayMusic();
            }
            sendID3Info(activity);
            // getPlayPosition is multiplied by 1000 to give ID3Manager milliseconds; for example,
            // 42 becomes 42000.
            ID3Manager.sendID3Progress(activity, activity.getPlayPosition() * 1000, MusicConfigs.signPlayMode);
        } else if (MusicConfigs.recordMusicPlay == 3){
            XiMaPlayer xiMaPlayer = XiMaPlayer.getInstance(activity);
            //播放中时向车机发送空PCM数据
            if (xiMaPlayer.isPlaying()) {
                xiMaPlayer.sendMsgToCar(new byte[0], true);
            }
            xiMaPlayer.sendID3Info();
            xiMaPlayer.sendID3Progress(xiMaPlayer.getCurrentPosition());
        }
    }


    /**
     * Only models 3 to 6 are passed, unchanged, to notifyCarMediaState. Other values are ignored.
     */
    public static void sendMusicMode(Context context, int model) {
        switch (model) {
            case 3:
                PCMManager.getInstance(context).notifyCarMediaState(3);
                break;
            case 4:
                PCMManager.getInstance(context).notifyCarMediaState(4);
                break;
            case 5:
                PCMManager.getInstance(context).notifyCarMediaState(5);
                break;
            case 6:
                PCMManager.getInstance(context).notifyCarMediaState(6);
                break;
        }
    }

    /**
     * 设置歌词列表
     * @param lyrcList
     */
    public static void setLyrcList(List lyrcList){
        QPlayUtil.lyrcList = lyrcList;
    }

    /**
     * Sent as the list-size field of the next ID3 package.
     */
    public static void setCurrentMusicListCount(int currentMusicListCount){
        QPlayUtil.currentMusicListCount = currentMusicListCount;
    }

    /**
     * 发送ID3数据
     *
     * @param context
     */
    public static void sendID3Info(Context context) {
        // This checks MusicConfigs.isConnectCar, while sendID3Progress checks
        // Configs.isConnectCar.
        if (MusicConfigs.isConnectCar == false) {
            return;
        }
        if (MusicConfigs.playMusicList == null || MusicConfigs.playMusicList.size() == 0) {
            return;
        }
        // Precondition: playIndex must be a valid index into playMusicList. This read happens
        // before the try, so an out-of-range index reaches the caller.
        QPlayAutoSongListItem qQPlayBean = MusicConfigs.playMusicList.get(MusicConfigs.playIndex);
        int playMode = MusicConfigs.signPlayMode;
        // With no cover bitmap the size stays 125 by 125, while the fallback drawable is encoded
        // below.
        int bitmapWidth = 125;
        int bitmapHeight = 125;
        if (MusicConfigs.qqSongAlbumIcon != null) {
            bitmapWidth = MusicConfigs.qqSongAlbumIcon.getWidth();
            bitmapHeight = MusicConfigs.qqSongAlbumIcon.getHeight();
        }

        // Any failure while packing, converting the image or sending is only logged. The song
        // position is sent 1-based as text, so index 0 becomes "1".
        try {
            //发送ID3组包数据
            String id3Data = ID3Manager.getID3Data("QQ音乐", qQPlayBean.Artist, qQPlayBean.Name, qQPlayBean.Album, lyrcList,
                    bitmapWidth, bitmapHeight, qQPlayBean.Duration, currentMusicListCount, MusicConfigs.playIndex + 1 + "", playMode);

            //发送图片
            byte[] bytes = CommonUtil.bitmap2Bytes(MusicConfigs.qqSongAlbumIcon == null ? CommonUtil.drawableToBitmap(context.getDrawable(R.drawable.qplay_qqmusic_none_details)) : MusicConfigs.qqSongAlbumIcon);
            //发送ID3
            ID3Manager.sendID3ToCar(context, id3Data, bytes);
        } catch (Exception e) {
            LogManager.e("ID3", e.getMessage());
        }
        // Cleared whether or not the send succeeded.
        lyrcList = null;
    }

    /**
     * 发送歌词进度
     *
     * @param context
     * @param progress
     */
    public static void sendID3Progress(Context context, int progress) {
        if (Configs.isConnectCar == false) {
            return;
        }
        int playMode = MusicConfigs.signPlayMode;
        // Repeated or backward progress within the same second is not sent.
        if (checkProgressState(progress)) {
            ID3Manager.sendID3Progress(context, progress, playMode);
        }
    }
    /**
     * 只有进度秒数增大时才返回true,不允许重复赋值;进度归零时重置
     *
     * @param progress
     * @return
     */
    private static boolean checkProgressState(int progress) {
        // Worked trace: 0 ms resets endProgress to 0 and returns false; 1500 gives 1 > 0, so true
        // and endProgress becomes 1; 1900 gives 1, so false; 2100 gives 2, so true. After a seek
        // back from second 60 to second 30, nothing is sent until second 61, unless progress drops
        // below 1000 first.
        int progressTime = progress / 1000;
        if (progressTime <= 0) {
            endProgress = 0;
        }

        if (progressTime > endProgress) {
            endProgress = progressTime;
            return true;
        }
        return false;
    }

    public static void updateAnimation(){
        // Message 60 goes only to page 10016 or 10018, whichever is current; any other page is
        // ignored. MainActivity.getInstance() must not be null here.
        if (MainActivity.getInstance().getCurrentPagePosition() == 10016){
            MainActivity.getInstance().sendToPage(10016, 60, null);
        } else if (MainActivity.getInstance().getCurrentPagePosition() == 10018){
            MainActivity.getInstance().sendToPage(10018, 60, null);
        }
    }
}
