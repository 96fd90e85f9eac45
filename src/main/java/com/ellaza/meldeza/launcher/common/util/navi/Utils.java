package com.ellaza.meldeza.launcher.common.util.navi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.provider.Settings;

import java.io.File;
import java.util.Locale;

/** Text formats and small checks of the navigation pages. Points are lon/lat * 1e5. */
public class Utils {

	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Distance as "850m" or "12.3km". */
	public static String formatKMen(int meters) {
		if (meters < 1000) {
			return Math.max(0, meters) + "m";
		}
		return String.format(Locale.US, "%.1fkm", meters / 1000.0);
	}

	/** Distance to a turn: "50m" in steps of 10 m below 1 km, else "1.2km". */
	public static String getTurnDis(int meters) {
		if (meters < 1000) {
			return Math.max(0, meters) / 10 * 10 + "m";
		}
		return formatKMen(meters);
	}

	/** Distance as "850米" or "12.3公里". */
	public static String formatDis(int meters) {
		if (meters < 1000) {
			return Math.max(0, meters) + "米";
		}
		return String.format(Locale.US, "%.1f公里", meters / 1000.0);
	}

	/** Time as "1h20min", "2h" or "20min" (at least 1min). */
	public static String formatTimeEN(int seconds) {
		int minutes = Math.max(1, (seconds + 59) / 60);
		int h = minutes / 60, m = minutes % 60;
		if (h == 0) {
			return m + "min";
		}
		return m == 0 ? h + "h" : h + "h" + m + "min";
	}

	/** Time as "1小时20分钟" or "20分钟" (at least 1分钟). */
	public static String formatTimeCN(int seconds) {
		int minutes = Math.max(1, (seconds + 59) / 60);
		int h = minutes / 60, m = minutes % 60;
		if (h == 0) {
			return m + "分钟";
		}
		return m == 0 ? h + "小时" : h + "小时" + m + "分钟";
	}

	/** Metres per second as km/h, a whole number. */
	public static String formatKMH(float metersPerSecond) {
		return String.valueOf(Math.round(metersPerSecond * 3.6f));
	}

	/** Compass direction of an angle in degrees (0 north, clockwise). */
	public static String getHeading(int degrees) {
		String[] names = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
		int d = ((degrees % 360) + 360) % 360;
		return names[((d + 22) / 45) % 8];
	}

	/** Where a lies seen from b: "东北方向". */
	public static String getAngleABStr(Point a, Point b) {
		double dx = (a.x - b.x) * Math.cos(Math.toRadians(b.y / 1e5)), dy = a.y - b.y;
		int deg = (int) Math.round((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360);
		return getHeading(deg) + "方向";
	}

	/** Free bytes on the storage of the path (0 when it cannot be read). */
	public static long getSdcardAvailableSize(String path) {
		if (path == null) {
			return 0;
		}
		File f = new File(path);
		while (f != null && !f.exists()) {
			f = f.getParentFile();
		}
		if (f == null) {
			return 0;
		}
		try {
			StatFs fs = new StatFs(f.getPath());
			return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public static boolean checkNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A mainland mobile number: 11 digits starting with 1[3-9]. */
	public static boolean isMobileNO(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/** Opens the system's location settings. */
	public static void openGPS(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
