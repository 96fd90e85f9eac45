package com.ellaza.meldeza.launcher.presenters.control;

import android.graphics.drawable.Drawable;

import com.ellaza.meldeza.launcher.MainApplication;

/** Resources of the app, read through the application context. */
public class LayouteUtils {

	public static int getColorById(int id) {
		return MainApplication.getInstance().getResources().getColor(id, null);
	}

	public static Drawable getDrawable(int id) {
		return MainApplication.getInstance().getResources().getDrawable(id, null);
	}

	public static int getPxByDimens(int id) {
		return MainApplication.getInstance().getResources().getDimensionPixelSize(id);
	}

	public static String getString(int id) {
		return MainApplication.getInstance().getResources().getString(id);
	}
}
