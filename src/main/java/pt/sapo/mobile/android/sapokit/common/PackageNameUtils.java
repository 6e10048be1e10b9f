package pt.sapo.mobile.android.sapokit.common;

import android.content.Context;

public class PackageNameUtils {

	/**
	 * @return the Java package of the application's classes, which holds its ApplicationVersion
	 */
	public static String getPackageName(Context context) {
		return context.getApplicationContext().getClass().getPackage().getName();
	}
}
