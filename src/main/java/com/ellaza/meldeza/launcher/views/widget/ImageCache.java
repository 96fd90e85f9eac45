package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.widget.ImageView;

import com.ellaza.meldeza.launcher.common.util.ImageCacheUtil;

/** Picture loader of the lists (news, voice encyclopedia answers): memory cache, then HTTP. */
public class ImageCache {
    private final ImageCacheUtil mImageCacheUtil;

    public ImageCache(Context context) {
        mImageCacheUtil = new ImageCacheUtil(context);
    }

    public void setDrawableCache(String url, ImageView imageView) {
        mImageCacheUtil.disPlayNewsImage(imageView, url);
    }

    /** Shows the placeholder until the picture is there; width and height are the wanted size. */
    public void setDrawableCache(String url, ImageView imageView, int placeholderResId, int width, int height) {
        mImageCacheUtil.display(null, imageView, url, placeholderResId);
    }
}
