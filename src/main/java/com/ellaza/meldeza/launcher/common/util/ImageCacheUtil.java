/*
 * Loads images by URL into ImageViews through an in-memory LRU bitmap cache, a three-thread
 * download pool and a Handler. All three are static and shared by every instance. The display
 * methods check the cache first; on a miss they submit a download task per ImageView and cancel
 * any unfinished one for that view. A finished task caches the bitmap and posts back through the
 * Handler, which calls display or displayHotTopic again so the cache-hit path does the drawing.
 * For the background image view, display stores the bitmap and a blurred copy in MusicConfigs and
 * sends page messages to MainActivity.
 */
package com.ellaza.meldeza.launcher.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.views.view.qplaypage.XiMaPage;
import com.ellaza.meldeza.launcher.views.view.topic.HotTopicView;
import com.meldeza.welink.music.MusicConfigs;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageCacheUtil {
    /**
     * Size is counted in bytes through sizeOf, with a capacity of one eighth of the maximum heap.
     */
    private static LruCache<String, Bitmap> mCache;
    private static ExecutorService mThreadPool;
    /**
     * Maps each view to its latest download task, so a new request for the same view can cancel
     * the older one.
     */
    private static Map<ImageView, Future<?>> mTaskTags = new LinkedHashMap<ImageView, Future<?>>();
    /**
     * Handler() binds to the looper of the thread that builds the first instance, and finished
     * downloads are posted there.
     */
    private static Handler mHandler;
    private Context mContext;
    /**
     * resId, rlyt_music_lay and callback are overwritten by every call and read when a download
     * finishes, so a completion uses the values from this instance's most recent call.
     */
    private int resId;
    private View rlyt_music_lay;
    private HotTopicView.ImageShow callback;

    public ImageCacheUtil(Context context) {
        mContext = context;
        if (mCache == null) {
            // maxMemory is in bytes, so a 256 MB heap gives a 32 MB cache.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
            mCache = new LruCache<String, Bitmap>(maxMemory) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Pixel buffer size: a 100x100 ARGB_8888 bitmap has 400 row bytes, so it
                    // counts as 40000.
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mThreadPool == null) {
            mThreadPool = Executors.newFixedThreadPool(3);
        }
    }

    public void display(View rlyt_music_lay, ImageView iv, String url, int id) {
        resId = id;
        this.rlyt_music_lay = rlyt_music_lay;
        // Non-background views show the placeholder first, so an old image is not left visible
        // while the new one loads.
        if (iv.getId() != R.id.imv_background_img) {
            iv.setImageResource(id);
        }
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null) {
            if (iv.getId() != R.id.imv_background_img) {
                // On a hit the bitmap is set only when there is no container or the container is
                // on screen.
                if (rlyt_music_lay == null || rlyt_music_lay.isShown()) {
                    iv.setImageBitmap(bitmap);
                }
            } else {
                //背景
                MusicConfigs.xmlyBoardBitmap = bitmap;
                // The original bitmap is kept for the board and a blurred copy for the background.
                MusicConfigs.xmlyBackGroundBitmap = MusicConfigs.fastBlur(bitmap, 20);
                //当前是喜马拉雅的播放页就变
                if (MusicConfigs.xmlyBackGroundBitmap != null && XiMaPage.isMusicLayShown && rlyt_music_lay != null && rlyt_music_lay.isShown()) {
                    rlyt_music_lay.setBackground(new BitmapDrawable(MusicConfigs.xmlyBackGroundBitmap));
                    ((MainActivity) mContext).sendToPage(1, 53, null);
                }
                // This message is posted 100 ms later whatever the visibility, even when the
                // background was not swapped.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) mContext).sendToPage(10018, 59, null);
                    }
                }, 100);
            }
        } else if (iv.getId() == R.id.imv_background_img) {
            // On a miss with the page visible, the stored bitmaps are cleared and the default
            // drawable is shown until the download finishes.
            if (XiMaPage.isMusicLayShown && rlyt_music_lay != null && rlyt_music_lay.isShown()) {
                MusicConfigs.xmlyBoardBitmap = null;
                MusicConfigs.xmlyBackGroundBitmap = null;
                rlyt_music_lay.setBackgroundResource(R.drawable.music_ximalaya_imagbg);
            }
            loadBitmapFromNet(iv, url);
        } else {
            loadBitmapFromNet(iv, url);
        }
    }

    /**
     * Called only after a download; with no network fallback, a cache miss here does nothing.
     */
    private void displayHotTopic(ImageView iv, String url) {
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            if (callback != null){
                callback.onShowImage();
            }
        }
    }

    public void disPlayNewsImage(ImageView iv, String url) {
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            loadBitmapFromNet(iv, url);
        }
    }

    /**
     * The callback is kept on the instance for use after a download; on a hit it fires only for
     * the hot-topic view id.
     */
    public void disPlayHotTopicImage(ImageView iv, String url, HotTopicView.ImageShow callback) {
        this.callback = callback;
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            if (iv.getId() == R.id.image_hot_topic_png){
                if (this.callback != null){
                    this.callback.onShowImage();
                }
            }
        } else {
            loadBitmapFromNet(iv, url);
        }
    }

    private void loadBitmapFromNet(final ImageView iv, String url) {
        Future<?> task = mTaskTags.get(iv);
        // A still-running or queued task for this view is cancelled with interruption, and a
        // queued one will then never run.
        if (task != null && !task.isCancelled() && !task.isDone()) {
            task.cancel(true);
        }
        task = mThreadPool.submit(new ImageLoadTask(iv, url));
        mTaskTags.put(iv, task);
    }

    private class ImageLoadTask implements Runnable {
        private ImageView iv;
        private String mUrl;

        private ImageLoadTask(ImageView iv, String url) {
            mUrl = url;
            this.iv = iv;
        }

        @Override
        public void run() {
            try {
                URL urlObj = new URL(mUrl);
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                // Connect and read each time out after 30 seconds.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.connect();
                // Responses other than 200 are dropped without a retry.
                if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                    // Undecodable data makes decodeStream return null, which LruCache.put rejects
                    // with an exception caught below, so nothing is drawn.
                    final Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                    mCache.put(mUrl, bitmap);
                    // Views must be touched on the thread that owns them, so drawing is posted
                    // through the Handler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (iv.getId() == R.id.image_hot_topic_png) {
                                displayHotTopic(iv, mUrl);

                            }else {
                                // The URL is now cached, so display takes its cache-hit path.
                                display(rlyt_music_lay, iv, mUrl, resId);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Malformed URLs, I/O failures and timeouts are only logged, and the view keeps
                // its placeholder.
                e.printStackTrace();
            }
        }
    }

}
