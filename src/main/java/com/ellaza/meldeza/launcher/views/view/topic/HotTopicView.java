/*
 * Shows a remote topic icon, an image or an animated GIF, inside this layout's topic_icon frame,
 * with an optional title below it. handleTopicData scans the config list for entries whose mark is
 * "launcher_Operate" and whose status is "1". For each match it stores the title and passes the
 * icon type and URL to showIcon. showIcon builds the matching child view and starts the load with
 * an ImageCall callback. That callback sets isShowTopic and only then reveals the title, so
 * callers can poll isShowTopic() to learn whether an icon has actually been displayed.
 */
package com.ellaza.meldeza.launcher.views.view.topic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.common.util.GifView;
import com.ellaza.meldeza.launcher.common.util.ImageCacheUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;

import java.util.List;

/**
 *         热点图标
 *         暂定逻辑：根据需求，图片，或者gif，图标添加过来即显示
 */
public class HotTopicView extends RelativeLayout {

    /**
     * Kept so child views and the image cache can be created later, outside the constructors.
     */
    private Context mContext;
    /**
     * Created lazily on the first PNG entry and reused for later ones.
     */
    private ImageCacheUtil imageCacheUtil;
    private GifView gifView;
    /**
     * Holds the title of the last matching entry. Every callback shows whatever is stored when it
     * fires. For example, with matches A then B, the title is B even if A's icon finishes loading
     * last.
     */
    private String title;
    /**
     * Volatile, so a read through isShowTopic() sees the latest write even when the load callback
     * runs on another thread.
     */
    private volatile boolean isShowTopic = false;

    public HotTopicView(@NonNull Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    public HotTopicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this (third argument true) makes topic_title and topic_icon children that
        // this view's findViewById can reach.
        LayoutInflater.from(context).inflate(R.layout.layout_topic_view, this, true);
    }

    /**
     * Entries that are null, carry another mark, or have a status other than "1" are skipped. Each
     * remaining entry calls showIcon, so two matches add two views to the same frame.
     */
    public void handleTopicData(List<HotTopicBean.DataBean.ConfigBean> configBeans) {
        for (int i = 0; i < configBeans.size(); i++) {
            HotTopicBean.DataBean.ConfigBean configBean = configBeans.get(i);
            if (configBean != null) {
                // Calling equals on the constant keeps a null mark or status from throwing.
                if ("launcher_Operate".equals(configBean.getMark())) {
                    if ("1".equals(configBean.getStatus())) {
                        String iconType = configBean.getIconType();
                        String url = configBean.getIcon();
                        title = configBean.getTitle();
                        showIcon(iconType, url);
                    }
                }
            }
        }
    }

    private void showTitle(String title) {
        // The title view only becomes visible here, after an icon has reported that it is showing.
        TextView textView = findViewById(R.id.topic_title);
        textView.setVisibility(VISIBLE);
        textView.setText(title);
    }

    private void showIcon(String type, String url) {
        FrameLayout frameLayout = findViewById(R.id.topic_icon);
        LogManager.e("topic", "type = " + type + ",url = " + url);
        // The type comparison is case-sensitive. Any other value, such as "png" or null, adds no
        // view and leaves isShowTopic unchanged.
        if ("PNG".equals(type)) {
            if (imageCacheUtil == null) {
                imageCacheUtil = new ImageCacheUtil(mContext);
            }
            ImageView imageView = new ImageView(mContext);
            FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imgParam.gravity = Gravity.CENTER;
            imageView.setLayoutParams(imgParam);
            // The same fixed id is given to every PNG view added here.
            imageView.setId(R.id.image_hot_topic_png);
            frameLayout.addView(imageView);
            // Reset before the load starts, so the flag stays false until this load's ImageCall
            // fires.
            isShowTopic = false;
            imageCacheUtil.disPlayHotTopicImage(imageView, url,new ImageCall());
        } else if ("GIF".equals(type)) {
            gifView = new GifView(mContext);
            FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imgParam.gravity = Gravity.CENTER;
            gifView.setLayoutParams(imgParam);
            isShowTopic = false;
            gifView.setUrl(url,new ImageCall());
            frameLayout.addView(gifView);
        }
    }

    /**
     * Bridges the loaders back to this view: it marks the topic as shown and reveals the stored
     * title.
     */
    private class ImageCall implements ImageShow {

        @Override
        public void onShowImage() {
            isShowTopic = true;
            // A null or empty title leaves the title view hidden.
            if(!TextUtils.isEmpty(title)){
                showTitle(title);
            }
        }
    }

    public boolean isShowTopic() {
        return isShowTopic;
    }

    /**
     * Implemented by ImageCall and passed to ImageCacheUtil and GifView, which call onShowImage
     * once the icon is displayed.
     */
    public interface ImageShow{
        void onShowImage();
    }
}
