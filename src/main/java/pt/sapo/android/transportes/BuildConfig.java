package pt.sapo.android.transportes;

import android.os.Build;

public final class BuildConfig {
	public final static String PACKAGE_NAME = "pt.sapo.android.transportes";
	public final static String PACKAGE_NAME_SUFFIX = "null";
	public final static boolean DEBUG = false;
	public final static String BUILD_TYPE = "release";
	public final static String FLAVOR = "";
	public final static boolean PRODUCTION_MODE = true;
	public final static int JENKINS_BUILD_NUMBER = 10;
	public final static int VERSION_CODE = 3;
	public final static String VERSION_NAME = "1.0.2";
	public final static String VERSION_TIMESTAMP = "Mon Sep 29 19:40:41 WEST 2014";
	public final static String GIT_SMALL_HASH = "ac3e8da0417b9c5184d1260f48bd938064e67b76";
	public final static String USER_AGENT = PACKAGE_NAME + "_" + VERSION_NAME + "_" + VERSION_CODE + "/" + Build.VERSION.RELEASE + "/" + Build.FINGERPRINT;
}
