package com.ellaza.meldeza.launcher.models.bean.navi;

import android.graphics.PointF;

/** Icon of a map marker: the icon id and its anchor as a fraction of the icon's size. */
public class GLAnnotIconInfo {
	public int iconId;
	public PointF iconPvoit;
}
