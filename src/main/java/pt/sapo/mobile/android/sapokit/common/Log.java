package pt.sapo.mobile.android.sapokit.common;

import android.content.Context;

/**
 * The kit's log: writes to android.util.Log the messages at or above the level that the application
 * configures in its string resource pt_sapo_mobile_android_sapokit_common_Log_level.
 */
public class Log {

	private static final String[] LEVEL_NAMES = { "verbose", "debug", "info", "warn", "error" };

	private static int level = android.util.Log.INFO;

	/**
	 * Reads the level (verbose, debug, info, warn or error) from the application's resources.
	 */
	public static void configFromContext(Context context) {
		String packageName = context.getApplicationContext().getPackageName();
		int resourceId = context.getResources().getIdentifier("pt_sapo_mobile_android_sapokit_common_Log_level", "string",
				packageName);
		if (resourceId != 0) {
			String name = context.getString(resourceId).trim().toLowerCase();
			for (int i = 0; i < LEVEL_NAMES.length; i++) {
				if (LEVEL_NAMES[i].equals(name)) {
					level = android.util.Log.VERBOSE + i;
				}
			}
		}
	}

	public static boolean isVerbose() {
		return level <= android.util.Log.VERBOSE;
	}

	public static boolean isDebug() {
		return level <= android.util.Log.DEBUG;
	}

	public static void v(String tag, String message) {
		if (isVerbose()) {
			android.util.Log.v(tag, message);
		}
	}

	public static void d(String tag, String message) {
		if (isDebug()) {
			android.util.Log.d(tag, message);
		}
	}

	public static void w(String tag, String message) {
		if (level <= android.util.Log.WARN) {
			android.util.Log.w(tag, message);
		}
	}

	public static void e(String tag, String message) {
		if (level <= android.util.Log.ERROR) {
			android.util.Log.e(tag, message);
		}
	}
}
