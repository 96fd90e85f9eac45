package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.models.bean.DownloadInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads files over HTTP on a worker thread each, resuming a partial file with a Range request
 * when asked to. The list of downloads is kept in the preferences, so a download can be found and
 * resumed after a restart; progress, success and failure reach the callback on the main thread.
 */
public class DownloadManager {
    private static final String PREFS = "download_list";
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final List<DownloadInfo> downloads;
    private final Map<Long, Boolean> running = new HashMap<Long, Boolean>();
    private final Map<Long, Thread> workers = new HashMap<Long, Thread>();

    public DownloadManager(Context context) {
        this.context = context;
        String saved = prefs().getString("list", null);
        List<DownloadInfo> list = saved == null ? null
                : gson.<List<DownloadInfo>>fromJson(saved, new TypeToken<List<DownloadInfo>>() {
                }.getType());
        downloads = list == null ? new ArrayList<DownloadInfo>() : list;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized void save() throws DbException {
        try {
            prefs().edit().putString("list", gson.toJson(downloads)).commit();
        } catch (RuntimeException e) {
            throw new DbException("download list not saved", e);
        }
    }

    public DownloadInfo addNewDownload(DownloadInfo info, String url, String fileName, String target,
                                       boolean autoResume, boolean autoRename) throws DbException {
        return addNewDownload(info, url, fileName, target, autoResume, autoRename, null);
    }

    /** Fills the given info (a new id) and returns it; with a callback the download starts at once. */
    public DownloadInfo addNewDownload(DownloadInfo info, String url, String fileName, String target,
                                       boolean autoResume, boolean autoRename,
                                       RequestCallBack<File> callback) throws DbException {
        info.setId(System.currentTimeMillis());
        info.setDownloadUrl(url);
        info.setFileName(fileName);
        info.setFileSavePath(target);
        info.setAutoResume(autoResume);
        info.setState(DownloadInfo.STATE_WAITING);
        synchronized (this) {
            downloads.add(info);
        }
        save();
        if (callback != null) {
            start(info, callback);
        }
        return info;
    }

    public synchronized int getDownloadInfoListCount() {
        return downloads.size();
    }

    public synchronized DownloadInfo getDownloadInfo(int index) {
        return downloads.get(index);
    }

    public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
        start(info, callback);
    }

    public void stopDownload(DownloadInfo info) throws DbException {
        synchronized (running) {
            running.put(info.getId(), false);
        }
        info.setState(DownloadInfo.STATE_STOPPED);
        save();
    }

    public void removeDownload(DownloadInfo info) throws DbException {
        stopDownload(info);
        synchronized (this) {
            for (int i = downloads.size() - 1; i >= 0; i--) {
                if (downloads.get(i).getId() == info.getId()) {
                    downloads.remove(i);
                }
            }
        }
        save();
    }

    private boolean isRunning(DownloadInfo info) {
        synchronized (running) {
            return Boolean.TRUE.equals(running.get(info.getId()));
        }
    }

    private boolean isCurrentWorker(DownloadInfo info) {
        synchronized (running) {
            return workers.get(info.getId()) == Thread.currentThread();
        }
    }

    private void start(final DownloadInfo info, final RequestCallBack<File> callback) {
        synchronized (running) {
            if (isRunning(info)) {
                return;
            }
            running.put(info.getId(), true);
            info.setState(DownloadInfo.STATE_LOADING);
            final Thread previous = workers.get(info.getId());
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (previous != null) {
                        try {
                            previous.join();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            finish(info);
                            return;
                        }
                    }
                    download(info, callback);
                }
            }, "download-" + info.getId());
            workers.put(info.getId(), worker);
            worker.start();
        }
    }

    private void download(final DownloadInfo info, final RequestCallBack<File> callback) {
        final File file = new File(info.getFileSavePath());
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            long have = info.isAutoResume() && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(ServerSettings.url(info.getDownloadUrl())).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            boolean append = code == 206;
            if (!append) {
                have = 0;
            }
            final long total = have + Math.max(conn.getContentLength(), 0);
            info.setFileLength(total);
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long done = have;
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (!isRunning(info) || !isCurrentWorker(info)) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    info.setProgress(done);
                    if (callback != null && (done - lastReport >= total / 100 || done == total)) {
                        lastReport = done;
                        final long current = done;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoading(total, current, false);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            info.setState(DownloadInfo.STATE_SUCCESS);
            finish(info);
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new ResponseInfo<File>(file));
                    }
                });
            }
        } catch (Exception e) {
            info.setState(DownloadInfo.STATE_FAILED);
            finish(info);
            final HttpException error = e instanceof HttpException ? (HttpException) e
                    : new HttpException(0, String.valueOf(e.getMessage()));
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(error, error.getMessage());
                    }
                });
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void finish(DownloadInfo info) {
        synchronized (running) {
            if (workers.get(info.getId()) == Thread.currentThread()) {
                running.put(info.getId(), false);
                workers.remove(info.getId());
            }
        }
        try {
            save();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
