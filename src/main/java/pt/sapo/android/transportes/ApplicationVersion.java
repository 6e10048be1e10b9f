/*
 * Holds version and build values as mutable static fields with defaults, then overwrites each one
 * in a static initializer by reflectively reading the BuildConfig field of the same name. All
 * reads share one try block in declaration order. The first missing field or access failure
 * therefore stops the remaining reads: earlier fields keep the values already read and later ones
 * keep their defaults.
 */
package pt.sapo.android.transportes;

import android.os.Build;

import java.lang.reflect.Field;

public class ApplicationVersion {
	
	public static String VERSION_NAME = "0.0.0";
	public static int VERSION_CODE = 1;
	/**
	 * By default this is the Java package this class lives in.
	 */
	public static String PACKAGE_NAME = ApplicationVersion.class.getPackage().getName();
	public static String PACKAGE_NAME_SUFFIX = "";
	public static boolean PRODUCTION_MODE = true;
	public static int JENKINS_BUILD_NUMBER = -1;
	/**
	 * Built from the defaults at class initialization, for example "<package>_0.0.0_1/<os
	 * release>/<build fingerprint>".
	 */
	public static String USER_AGENT = 
		PACKAGE_NAME+"_"+VERSION_NAME+"_"+VERSION_CODE
		+"/"+Build.VERSION.RELEASE+"/"+Build.FINGERPRINT;
	public static String VERSION_TIMESTAMP = "-";
	public static String GIT_SMALL_HASH = "-";
		
	static {
		Field field;
		try {
			// The fields are static, so the receiver passed to get is null.
			field = BuildConfig.class.getField("VERSION_NAME");
			VERSION_NAME = field!=null ? (String) field.get(null) : VERSION_NAME;
			
			field = BuildConfig.class.getField("VERSION_CODE");
			VERSION_CODE = field!=null ? field.getInt(null) : VERSION_CODE;
			
			field = BuildConfig.class.getField("PACKAGE_NAME");
			PACKAGE_NAME = field!=null ? (String) field.get(null) : PACKAGE_NAME;
			
			field = BuildConfig.class.getField("PACKAGE_NAME_SUFFIX");
			PACKAGE_NAME_SUFFIX = field!=null ? (String) field.get(null) : PACKAGE_NAME_SUFFIX;
			
			field = BuildConfig.class.getField("PRODUCTION_MODE");
			PRODUCTION_MODE = field!=null ? field.getBoolean(null) : PRODUCTION_MODE;
			
			field = BuildConfig.class.getField("JENKINS_BUILD_NUMBER");
			JENKINS_BUILD_NUMBER = field!=null ? field.getInt(null) : JENKINS_BUILD_NUMBER;
			
			field = BuildConfig.class.getField("USER_AGENT");
			USER_AGENT = field!=null ? (String) field.get(null) : USER_AGENT;
			
			field = BuildConfig.class.getField("VERSION_TIMESTAMP");
			VERSION_TIMESTAMP = field!=null ? (String) field.get(null) : VERSION_TIMESTAMP;
			
			field = BuildConfig.class.getField("GIT_SMALL_HASH");
			GIT_SMALL_HASH = field!=null ? (String) field.get(null) : GIT_SMALL_HASH;
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}
}
