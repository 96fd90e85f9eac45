package com.ellaza.meldeza.launcher.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.views.view.topic.HotTopicView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Shows an animated GIF fetched from a URL; tells the callback when it first shows. */
public class GifView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Movie movie;
    private long start;
    private HotTopicView.ImageShow imageShow;

    public GifView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setUrl(final String url, HotTopicView.ImageShow show) {
        imageShow = show;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] data = fetch(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        movie = data == null ? null : Movie.decodeByteArray(data, 0, data.length);
                        if (movie != null) {
                            start = 0;
                            requestLayout();
                            invalidate();
                            if (imageShow != null) {
                                imageShow.onShowImage();
                                imageShow = null;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private static byte[] fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ServerSettings.url(url)).openConnection();
            c.setConnectTimeout(30000);
            c.setReadTimeout(30000);
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            setMeasuredDimension(movie.width(), movie.height());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (start == 0) {
            start = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - start) % duration));
        movie.draw(canvas, 0, 0);
        postInvalidateDelayed(100);
    }
}
