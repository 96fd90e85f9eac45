package com.meldeza.welink.message.presenters;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldeza.android.welink.wechat.http.ByteArrayRequest;
import com.meldeza.android.welink.wechat.http.HttpClientManager;
import com.meldeza.welink.message.common.utils.L;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;
import com.meldeza.welink.message.views.interfaces.IOnWeChatListener;

/**
 * Fetches the audio of a voice link sent by this app (the stream address in the message's extra),
 * caches it, then hands the message on as a voice message.
 */
public class AudioCachePresenter {
    private static final String TAG = "AudioCachePresenter";
    private final Context mContext;
    private final IOnWeChatListener mListener;

    public AudioCachePresenter(Context context, IOnWeChatListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void start(final WeChatMessageBean bean) {
        final String url = bean.getExtra();
        HttpClientManager.getInstance(mContext).getRequestQueue().add(new ByteArrayRequest(url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] data) {
                        CacheManager.createFileWithByte(url, data);
                        if (CacheManager.save(url, data) && mListener != null) {
                            mListener.onVoiceMsg(bean, null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e(TAG, "stream audio not loaded: " + url + " " + error);
                    }
                }));
    }
}
