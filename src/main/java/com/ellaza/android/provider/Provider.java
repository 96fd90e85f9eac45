package com.ellaza.android.provider;

import android.content.Context;
import android.provider.Settings;

import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Base of the app's data clients: fetches a URL, lets the subclass's parser read the body and
 * answers the listener on the main thread with the request code it was given. The error number is
 * 0 when the server answered 200, else the HTTP status (or -1 when no answer came); the result is
 * never null.
 */
public abstract class Provider {

    protected Context mContext;
    protected boolean isDebug;
    private OnProviderListener mListener;
    private final HashMap<String, String> mHeaders = new HashMap<String, String>();

    public Provider(Context context) {
        mContext = context;
    }

    protected abstract ResultParser createResultParser();

    public void setOnProviderListener(OnProviderListener listener) {
        mListener = listener;
    }

    /** Headers stay on this provider for every later request. */
    public void setHeaders(HashMap<String, String> headers) {
        if (headers != null) {
            mHeaders.putAll(headers);
        }
    }

    public MyHttpHandler getDataFromNet(HttpHandler.HttpRequestType type, final int requestCode,
            final int dataRequestCode, String url) {
        MyHttpHandler handler = new MyHttpHandler(mContext);
        handler.setRequest(url, type);
        handler.setHeaders(mHeaders);
        handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            @Override
            public void onResponse(int responseCode, String message, byte[] data) {
                ProviderResult result;
                int errorNo;
                if (responseCode == 200) {
                    String body = data == null ? "" : new String(data, StandardCharsets.UTF_8);
                    if (mListener != null) {
                        mListener.onReadResponse(requestCode, data == null ? 0 : data.length);
                    }
                    result = createResultParser().parseResult(requestCode, dataRequestCode, body);
                    errorNo = 0;
                } else {
                    result = null;
                    errorNo = responseCode == 0 ? -1 : responseCode;
                }
                if (result == null) {
                    result = new ProviderResult();
                    result.setResponseCode(responseCode);
                    result.setReason(message);
                }
                if (mListener != null) {
                    mListener.onProviderResponse(requestCode, errorNo, result);
                }
            }
        });
        handler.execute();
        return handler;
    }

    /** The device's id; ANDROID_ID, since the phone's IMEI needs a privilege the app has not. */
    public String getImei() {
        String id = null;
        try {
            id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            // no id
        }
        return id == null ? "" : id;
    }
}
