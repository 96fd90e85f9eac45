package com.meldeza.android.welink.wechat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldeza.android.welink.wechat.api.OnWechatImageListener;
import com.meldeza.android.welink.wechat.api.WechatManager;

/**
 * An ImageView that shows an image of the chat service (fetched with the session's cookies),
 * and the default image until it has arrived or when it fails.
 */
public class MyNetworkImageView extends ImageView {
    private String url;
    private int defaultImageResId;

    public MyNetworkImageView(Context context) {
        super(context);
    }

    public MyNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
        if (TextUtils.isEmpty(url) && defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        }
    }

    public void setImageUrl(final String imageUrl) {
        this.url = imageUrl;
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        }
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        WechatManager.getInstance(getContext()).getImageByUrl(imageUrl, new OnWechatImageListener() {
            @Override
            public void onWeChatData(int resultCode, Object bytes) {
                if (resultCode != 1 || !(bytes instanceof byte[]) || !TextUtils.equals(url, imageUrl)) {
                    return;
                }
                byte[] data = (byte[]) bytes;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }
}
