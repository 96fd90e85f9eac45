package com.meldeza.welink.music;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.local.MusicLoader;
import com.meldeza.welink.music.local.bean.MusicInfo;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shared state of the music sources. recordMusicPlay names the active source: 0 none, 1 the phone
 * music app, 2 local files, 3 the audio book.
 */
public class MusicConfigs {

    public static volatile boolean isLink = false;
    public static volatile boolean isConnectCar = false;
    public static volatile boolean isRequestSuccess = false;
    public static boolean singlePlayState = false;
    public static boolean userManualClickPause = false;
    public static boolean isLastSong = false;
    public static boolean isSearchList = false;
    public static boolean isMusicHallPage = false;
    public static boolean isOpenMusicHallPage = false;
    public static boolean loginLoadButton = false;
    public static boolean loginState = true;
    public static boolean isSearchLocalMusic = false;
    public static boolean isDelectLocalMusicAll = false;
    public static boolean isLastLocalMusic = false;
    public static boolean userClickLocalMusicPause = false;
    public static boolean userClickXMPause = false;
    public static boolean isHaveLocalMusic = false;
    public static boolean isPlayed = false;

    public static volatile int playIndex = 0;
    /** Phone music app: 0 list loop, 1 random, 2 single loop, 3 in order. */
    public static int signPlayMode = 0;
    public static volatile int recordMusicPlay = 0;
    public static int xiMaPlayIndex = 0;
    /** Audio book: 0 list loop, 1 random, 2 single loop, 3 in order. */
    public static int xiMaSignPlayMode = 0;
    public static int currentPage = 0;

    public static String signName = "";
    public static String signFinalName = "";
    public static List<QPlayAutoSongListItem> playMusicList;

    public static Bitmap qqSongAlbumIcon;
    public static Bitmap xmlyBoardBitmap;
    public static Bitmap xmlyBackGroundBitmap;

    private static boolean logOutput = false;
    /** Local positions that failed to play (key == value). */
    private static final HashMap<Integer, Integer> failedLocal = new HashMap<Integer, Integer>();

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static HashMap<Integer, Integer> getHasMap() {
        return failedLocal;
    }

    /** Whether local music files exist. */
    public static boolean isLocalMusic(Context context) {
        return MusicLoader.instance(context).getFlagMusic();
    }

    /**
     * Index in the local list of the song named {@code song} (by {@code singer} when one is
     * given), or -1.
     */
    public static int getSearchLocalMusicListPosition(String song, String singer, Context context) {
        if (TextUtils.isEmpty(song)) {
            return -1;
        }
        List<MusicInfo> list = MusicLoader.instance(context).getMusicList();
        String s = song.toLowerCase(Locale.ROOT);
        String a = singer == null ? "" : singer.toLowerCase(Locale.ROOT);
        for (int i = 0; i < list.size(); i++) {
            MusicInfo info = list.get(i);
            String title = info.getSong() == null ? "" : info.getSong().toLowerCase(Locale.ROOT);
            String artist = info.getArtist() == null ? "" : info.getArtist().toLowerCase(Locale.ROOT);
            if (title.contains(s) && (a.isEmpty() || artist.contains(a))) {
                return i;
            }
        }
        return -1;
    }

    /** True when the active source has no previous song to go to. */
    public static boolean isPreSong(Context context) {
        switch (recordMusicPlay) {
            case 1:
                return playMusicList == null || playMusicList.isEmpty() || (signPlayMode == 3 && playIndex <= 0);
            case 2:
                AudioTrackBase local = AudioTrackBase.instance(context);
                return local.getList().isEmpty() || (local.getPlayMode() == AudioTrackBase.MODE_ORDER && local.getCurrentIndex() <= 0);
            case 3:
                return com.meldeza.welink.music.xima.XMPlayer.getInstance(context).getMusicList().isEmpty()
                        || (xiMaSignPlayMode == 3 && xiMaPlayIndex <= 0);
            default:
                return true;
        }
    }

    /** True when the active source has no next song to go to. */
    public static boolean isNextSong(Context context) {
        switch (recordMusicPlay) {
            case 1:
                return playMusicList == null || playMusicList.isEmpty()
                        || (signPlayMode == 3 && playIndex >= playMusicList.size() - 1);
            case 2:
                AudioTrackBase local = AudioTrackBase.instance(context);
                return local.getList().isEmpty()
                        || (local.getPlayMode() == AudioTrackBase.MODE_ORDER && local.getCurrentIndex() >= local.getList().size() - 1);
            case 3:
                int size = com.meldeza.welink.music.xima.XMPlayer.getInstance(context).getMusicList().size();
                return size == 0 || (xiMaSignPlayMode == 3 && xiMaPlayIndex >= size - 1);
            default:
                return true;
        }
    }

    /** A blurred copy of {@code source} (box blur of the given radius, two passes), or null. */
    public static Bitmap fastBlur(Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return null;
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxBlur(pix, tmp, w, h, radius, true);
        boxBlur(tmp, pix, w, h, radius, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                out[idx] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    public static void setLocalMusicLog(boolean output) {
        logOutput = output;
    }

    public static void writeLog(String tag, String msg) {
        if (logOutput) {
            Log.d(tag, msg);
        }
    }

    public static void writeLoge(String tag, String msg) {
        if (logOutput) {
            Log.e(tag, msg);
        }
    }
}
