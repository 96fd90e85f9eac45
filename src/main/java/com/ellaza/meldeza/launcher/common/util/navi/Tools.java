package com.ellaza.meldeza.launcher.common.util.navi;

/** Distance text of the route and POI lists. */
public class Tools {

	/** Same text as {@link Utils#formatKMen(int)}: "850m" or "12.3km". */
	public static String formatKMen(double meters) {
		return Utils.formatKMen((int) Math.round(meters));
	}
}
