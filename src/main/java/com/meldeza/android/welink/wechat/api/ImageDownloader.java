package com.meldeza.android.welink.wechat.api;

import android.content.Context;

import com.meldeza.android.welink.wechat.http.HttpClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Downloads images on a worker thread into dir, each file named by the hash of its URL, then
 * reports once: onSuccess when every image was saved, else onFailure.
 */
class ImageDownloader {
    interface ImageDownloadCallback {
        void onSuccess();

        void onFailure();
    }

    private final Context context;
    private final String dir;
    private final LinkedList<String> urls;
    private final ImageDownloadCallback callback;

    ImageDownloader(Context context, String dir, LinkedList<String> urls, ImageDownloadCallback callback) {
        this.context = context;
        this.dir = dir;
        this.urls = urls;
        this.callback = callback;
    }

    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("welinklauncher_wxSDKImageDownloader");
                File folder = new File(dir);
                folder.mkdirs();
                boolean ok = true;
                for (String url : urls) {
                    byte[] data = url == null || url.isEmpty() ? null
                            : HttpClientManager.getInstance(context).getImageSync(url);
                    if (data == null || data.length == 0 || !save(new File(folder, HashUtils.hash(url)), data)) {
                        ok = false;
                    }
                }
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }).start();
    }

    private static boolean save(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
