package com.ellaza.android.net;

import android.content.Context;

/** The HttpHandler that the app's providers and clients hand around. */
public class MyHttpHandler extends HttpHandler {

    public MyHttpHandler(Context context) {
        super(context);
    }
}
