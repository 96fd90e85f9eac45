/*
 * Stand-in for the link SDK's screen encoder (native H.264 through MediaCodec, which the JVM
 * lacks). At the set frame rate it draws the app's screen (the swap view) into a bitmap of the
 * video size and hands it JPEG-compressed to onCallBack; while a bitmap is set for the car, that
 * bitmap is sent instead, and the linked view stands for the screen when no swap view is set.
 */
package com.meldeza.android.welink.codecapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class WLCodecController {

    private static View swapView;
    private static boolean logMode;

    private final WLCodecListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private int fps = 15;
    private View linkView;
    private Bitmap bitmapOnCar;
    private boolean running;
    private boolean paused;
    private boolean reportedStart;

    private final Runnable frame = new Runnable() {
        public void run() {
            if (!running) {
                return;
            }
            if (!paused) {
                byte[] data = encode();
                if (data != null) {
                    if (!reportedStart) {
                        reportedStart = true;
                        listener.onCodecStatusCallBack(2, null);
                    }
                    listener.onCallBack(0, data);
                }
            }
            handler.postDelayed(this, 1000 / Math.max(1, fps));
        }
    };

    public WLCodecController(Context context, WLCodecListener listener) {
        this.listener = listener;
    }

    public static void setSwapView(View view) {
        swapView = view;
    }

    public static void setLogMode(boolean on) {
        logMode = on;
    }

    public void setVideoWH(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setLinkView(View view) {
        linkView = view;
    }

    /** The phone size the video is made at: the encoder takes even sizes only. */
    public int[] setPhoneWH(int width, int height) {
        return new int[]{width & ~1, height & ~1};
    }

    public void setVideoFPS(int fps) {
        this.fps = fps;
    }

    public void start(int mode) {
        paused = false;
        if (running) {
            return;
        }
        running = true;
        reportedStart = false;
        handler.post(frame);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(frame);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setBitmapOnCar(Bitmap bitmap) {
        bitmapOnCar = bitmap;
    }

    private byte[] encode() {
        Bitmap out = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        View view = swapView != null ? swapView : linkView;
        if (bitmapOnCar != null) {
            canvas.drawBitmap(Bitmap.createScaledBitmap(bitmapOnCar, videoWidth, videoHeight, true), 0, 0, null);
        } else if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            canvas.scale(videoWidth / (float) view.getWidth(), videoHeight / (float) view.getHeight());
            view.draw(canvas);
        } else {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        out.recycle();
        return bytes.toByteArray();
    }
}
