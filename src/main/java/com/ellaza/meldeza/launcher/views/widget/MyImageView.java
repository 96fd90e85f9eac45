package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A list picture that loads itself through the image cache and can drop its bitmap when recycled. */
public class MyImageView extends ImageView {
    private String url;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageCache(ImageCache cache, String url) {
        this.url = url;
        if (cache != null && url != null && !url.isEmpty()) {
            cache.setDrawableCache(url, this);
        }
    }

    public String getUrl() {
        return url;
    }

    /** Drops the picture of a row scrolled away. */
    public void recycle() {
        url = null;
        setImageDrawable(null);
    }
}
