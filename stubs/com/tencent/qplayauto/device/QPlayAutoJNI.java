package com.tencent.qplayauto.device;

import android.os.Handler;

import com.meldeza.welink.music.qq.bean.QMusicBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the phone music app's QPlay bridge (outside code: a JNI library talking to the app on
 * the phone). It plays the phone's part from its own small data: a simulated phone that a test or
 * the start attaches and fills with songs; it links, answers list/search/media-info/lyric/album
 * requests and serves each song as PCM it synthesises (a sine tone, 44.1 kHz, 16 bit, stereo, in
 * 100 ms packages, then an empty package at the song's end). Replies go to the handler set with
 * SetHandler as the messages the app waits for (it starts with a phone attached that holds a few demo
 * songs; reset() empties it): what 1 (arg1 command, arg2 request id, obj),
 * what 2 (arg1 2 album picture / 3 lyric with arg2 0 QRC or 1 LRC), what 4 (arg1 0 linked,
 * 2 link lost). Media infos go to the handler set with setMusicInfoHandler.
 */
public class QPlayAutoJNI {

    public static final int SONG_ITEM_TYPE_RADIO = 3;
    public static final int FREQUENCY = 44100;
    /** Bytes of one PCM package: 100 ms of 16-bit stereo. */
    public static final int PACKAGE_BYTES = FREQUENCY / 10 * 4;

    public static boolean differentiateReturnDataType;
    public static ConcurrentLinkedQueue<byte[]> PcmQueue = new ConcurrentLinkedQueue<byte[]>();
    public static volatile int PCMPackageIndex = -1;

    private static Handler handler;
    private static Handler musicInfoHandler;
    private static boolean phoneAttached;
    private static volatile boolean linked;
    private static int requestId;
    private static final Map<String, List<QPlayAutoSongListItem>> lists = new LinkedHashMap<String, List<QPlayAutoSongListItem>>();
    private static final Map<String, byte[]> lyrics = new LinkedHashMap<String, byte[]>();
    private static final Map<String, Integer> lyricTypes = new LinkedHashMap<String, Integer>();
    private static final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
    /** What the app told the phone: device infos and info texts. */
    public static volatile QPlayAutoDeviceInfos deviceInfos;
    public static final List<String> infoTexts = new ArrayList<String>();
    /** PCM packages served so far (the empty end packages included). */
    public static volatile int servedPackages;

    static {
        // a phone with a few songs of its own, so that the start finds something; tests reset() it
        attachPhone(true);
        addSong("LAST_PLAYLIST", "demo1", "Morning Tone", "Demo Band", 30);
        addSong("LAST_PLAYLIST", "demo2", "Evening Tone", "Demo Band", 30);
        addSong("LAST_PLAYLIST", "demo3", "Night Tone", "Sample Singer", 30);
        addSong("LOCAL_MUSIC", "demo2", "Evening Tone", "Demo Band", 30);
        addSong("MY_FOLDER:{\"KEY_ID\":201,\"KEY_TYPE\":101,\"KEY_NAME\":\"我喜欢\"}", "demo3", "Night Tone", "Sample Singer", 30);
        setLyric("demo1", "[00:01.00]Morning tone, first line\n[00:10.00]Morning tone, second line", true);
    }

    // ---- the simulated phone (tests and the start) ----

    public static synchronized void attachPhone(boolean attached) {
        phoneAttached = attached;
    }

    public static synchronized void addSong(String listId, String id, String name, String artist, int seconds) {
        List<QPlayAutoSongListItem> list = lists.get(listId);
        if (list == null) {
            list = new ArrayList<QPlayAutoSongListItem>();
            lists.put(listId, list);
        }
        list.add(new QPlayAutoSongListItem(id, name, artist, listId, seconds, 1));
    }

    public static synchronized void setLyric(String songId, String text, boolean lrc) {
        lyrics.put(songId, text.getBytes());
        lyricTypes.put(songId, lrc ? 1 : 0);
    }

    public static synchronized void setAlbumPicture(String songId, byte[] picture) {
        pictures.put(songId, picture);
    }

    /** A control pressed on the phone: 8 play, 9 pause, 10 previous, 11 next, 12 stop. */
    public static void phoneCommand(int command) {
        send(1, command, ++requestId, null);
    }

    public static synchronized void reset() {
        lists.clear();
        lyrics.clear();
        lyricTypes.clear();
        pictures.clear();
        infoTexts.clear();
        PcmQueue.clear();
        PCMPackageIndex = -1;
        servedPackages = 0;
        deviceInfos = null;
        phoneAttached = false;
        linked = false;
    }

    public static boolean isLinked() {
        return linked;
    }

    // ---- the bridge's calls ----

    public static void SetHandler(Handler h) {
        handler = h;
    }

    public static void setMusicInfoHandler(Handler h) {
        musicInfoHandler = h;
    }

    public static void Start(int a, int b, String uuid, String brand, String extra) {
        if (!phoneAttached) {
            return;
        }
        linked = true;
        send(4, 0, 0, null);
        // the phone asks for the head unit's description once linked
        send(1, 1, ++requestId, null);
    }

    public static void Stop() {
        linked = false;
    }

    public static void RequestDisconnect() {
        if (linked) {
            linked = false;
            send(4, 2, 0, null);
        }
    }

    public static void RequestMobileDeviceInfos() {
    }

    public static void ResponseDeviceInfos(int id, QPlayAutoDeviceInfos infos) {
        deviceInfos = infos;
    }

    public static void SendInfo(int type, String tag, String text) {
        synchronized (infoTexts) {
            infoTexts.add(text);
        }
    }

    public static void RequestPlayList(String parentId, int page, int size) {
        if (!linked) {
            return;
        }
        List<QPlayAutoSongListItem> all;
        synchronized (QPlayAutoJNI.class) {
            all = lists.containsKey(parentId) ? new ArrayList<QPlayAutoSongListItem>(lists.get(parentId))
                    : new ArrayList<QPlayAutoSongListItem>();
        }
        QPlayAutoArguments.ResponsePlayList reply = new QPlayAutoArguments.ResponsePlayList();
        reply.ParentID = parentId;
        reply.PageIndex = page;
        reply.PlayList = page(all, page, size);
        send(1, 2, ++requestId, reply);
    }

    public static void RequestSearch(String keyword, int page) {
        if (!linked) {
            return;
        }
        List<QPlayAutoSongListItem> found = new ArrayList<QPlayAutoSongListItem>();
        String[] words = keyword.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (QPlayAutoSongListItem item : allSongs()) {
            String text = (item.Name + " " + item.Artist).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                found.add(item);
            }
        }
        QPlayAutoArguments.ResponseSearch reply = new QPlayAutoArguments.ResponseSearch();
        reply.Key = keyword;
        reply.PageIndex = page;
        reply.searchList = page(found, page, 30);
        send(1, 14, ++requestId, reply);
    }

    public static void RequestAlbumData(String songId, int type) {
        byte[] picture;
        synchronized (QPlayAutoJNI.class) {
            picture = pictures.get(songId);
        }
        if (linked && picture != null) {
            QMusicBean bean = new QMusicBean();
            bean.setPICBitData(picture);
            send(2, 2, 0, bean);
        }
    }

    public static void RequestLyricData(String songId, int a, int b) {
        byte[] lyric;
        Integer type;
        synchronized (QPlayAutoJNI.class) {
            lyric = lyrics.get(songId);
            type = lyricTypes.get(songId);
        }
        if (linked && lyric != null) {
            send(2, 3, type, lyric);
        }
    }

    public static void RequestMediaInfo(final String songId) {
        final QPlayAutoSongListItem song = find(songId);
        if (song == null) {
            QPlayAutoArguments.CommandError error = new QPlayAutoArguments.CommandError();
            error.ErrorNo = 105;
            send(1, 22, ++requestId, error);
            return;
        }
        final QPlayAutoArguments.ResponseMediaInfos infos = new QPlayAutoArguments.ResponseMediaInfos();
        infos.Frequency = FREQUENCY;
        infos.Bit = 16;
        infos.Channel = 2;
        infos.SongDuration = song.Duration;
        infos.SongID = songId;
        // the phone answers a moment later, as over the link
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                Handler h = musicInfoHandler;
                if (h != null) {
                    h.obtainMessage(1, infos).sendToTarget();
                }
            }
        }).start();
    }

    public static void InitPCMData(String songId) {
        PcmQueue.clear();
        PCMPackageIndex = -1;
    }

    /** Queues package pkgIndex of the song's tone; past the song's end, one empty package. */
    public static synchronized void RequestPCMData(String songId, int pkgIndex) {
        QPlayAutoSongListItem song = find(songId);
        if (song == null || pkgIndex <= PCMPackageIndex) {
            return;
        }
        int packages = song.Duration * 10;
        if (pkgIndex >= packages) {
            if (PCMPackageIndex < packages) {
                PcmQueue.add(new byte[0]);
                servedPackages++;
            }
            PCMPackageIndex = packages;
            return;
        }
        double hz = 220 + 110 * (Math.abs(songId.hashCode()) % 8);
        byte[] pcm = new byte[PACKAGE_BYTES];
        int first = pkgIndex * (PACKAGE_BYTES / 4);
        for (int i = 0; i < PACKAGE_BYTES / 4; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * hz * (first + i) / FREQUENCY));
            for (int c = 0; c < 2; c++) {
                pcm[i * 4 + c * 2] = (byte) s;
                pcm[i * 4 + c * 2 + 1] = (byte) (s >> 8);
            }
        }
        PcmQueue.add(pcm);
        servedPackages++;
        PCMPackageIndex = pkgIndex;
    }

    // ---- helpers ----

    private static QPlayAutoSongListItem[] page(List<QPlayAutoSongListItem> all, int page, int size) {
        int from = Math.min(all.size(), page * size);
        int to = Math.min(all.size(), from + size);
        return all.subList(from, to).toArray(new QPlayAutoSongListItem[0]);
    }

    private static synchronized List<QPlayAutoSongListItem> allSongs() {
        Map<String, QPlayAutoSongListItem> byId = new LinkedHashMap<String, QPlayAutoSongListItem>();
        for (List<QPlayAutoSongListItem> list : lists.values()) {
            for (QPlayAutoSongListItem item : list) {
                byId.put(item.ID, item);
            }
        }
        return new ArrayList<QPlayAutoSongListItem>(byId.values());
    }

    private static QPlayAutoSongListItem find(String songId) {
        for (QPlayAutoSongListItem item : allSongs()) {
            if (item.ID.equals(songId)) {
                return item;
            }
        }
        return null;
    }

    private static void send(int what, int arg1, int arg2, Object obj) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        }
    }
}
