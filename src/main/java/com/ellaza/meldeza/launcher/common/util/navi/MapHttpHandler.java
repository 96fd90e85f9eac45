package com.ellaza.meldeza.launcher.common.util.navi;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;

/** The HttpHandler of the manual-navigation service calls; its URLs go through ServerSettings like every request. */
public class MapHttpHandler extends HttpHandler {

	public MapHttpHandler(Context context) {
		super(context);
	}
}
