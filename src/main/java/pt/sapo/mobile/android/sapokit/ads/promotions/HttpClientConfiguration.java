package pt.sapo.mobile.android.sapokit.ads.promotions;

import android.content.Context;

import java.lang.reflect.Field;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.PackageNameUtils;
import pt.sapo.mobile.android.sapokit.http.IHttpClientConfiguration;

/**
 * Class that define properties to the http library.
 *
 */
public class HttpClientConfiguration implements IHttpClientConfiguration {
	private static final long serialVersionUID = 1L;
	
	/** Default connections timeout. */
	private static final int DEFAULT_TIMEOUT = 6000;
	
	/**
	 * All configuration lives in static fields, so every getInstance call overwrites settings seen
	 * by every holder of the instance.
	 */
	private static HttpClientConfiguration instance;
	
	private static Context context;
	private static int timeOut;
	private static String packageName;
	private static String userAgent;
	private static final String TAG = "HttpClientConfiguration";

	/**
	 * Get HttpClientConfiguration instance.
	 * @return HttpClientConfiguration instance
	 */
	public static HttpClientConfiguration getInstance() {
		// Returns null until getInstance(Context) or getInstance(Context, int) has run once.
		if (instance == null) {
			Log.w(TAG, "getInstance(): uninitialized configuration. You must call getInstance(Context) at least once before!");
		}
		
		return instance;
	}
	
	/**
	 * Get instance of HttpClientConfiguration.
	 *  
	 * @param ctx a Android context
	 * @return an instance of HttpClientConfiguration
	 */
	public static synchronized HttpClientConfiguration getInstance(Context ctx) {
		if (instance == null) {
			instance = new HttpClientConfiguration();
		}
		// Each call resets the timeout to 6000 ms, discarding any value set earlier.
		timeOut = DEFAULT_TIMEOUT;
		// The application context is stored so the static field never holds the caller's activity.
		context = ctx.getApplicationContext();
		
		packageName = PackageNameUtils.getPackageName(context);
		// packageName must be set first because the reflection lookup builds the class name from
		// it. Once userAgent is non-null, later calls keep the old value even if the package
		// changes.
		userAgent = instance.getUserAgent();
		
		return instance;
	}

	/**
	 * Get instance of HttpClientConfiguration.
	 * 
	 * @param ctx a Android context
	 * @param timeout HTTP timeout in milliseconds
	 * @return an instance of HttpClientConfiguration
	 */
	public static synchronized HttpClientConfiguration getInstance(Context ctx, int timeout) {
		if (instance == null) {
			instance = new HttpClientConfiguration();
		}
		timeOut = timeout;
		context = ctx.getApplicationContext();
		
		packageName = PackageNameUtils.getPackageName(context);
		userAgent = instance.getUserAgent();
		
		return instance;
	}
	
	/*
	 * GETTERS and SETTERS FOR YOUR APP
	 * 
	 * @see
	 * pt.sapo.mobile.android.sapokit.http.IHttpClientConfiguration#getSocketTimeout
	 * ()
	 */
	@Override
	public int getSocketTimeout() {
		return timeOut;
	}

	@Override
	public void setSocketTimeout(int timeout) {
		// Socket and connection timeouts share one field, so setting either changes both.
		timeOut = timeout;
	}

	@Override
	public int getConnectionTimeout() {
		return timeOut;
	}
	
	/**
	 * Sets the connection timeout.
	 * @param timeout timeout to connect in ms
	 */
	@Override
	public void setConnectionTimeout(int timeout) {
		timeOut = timeout;
	}

	@Override
	public String getUserAgent() {
		
		String userAgent;
		
		// If user agent is manually defined, use that
		if(HttpClientConfiguration.userAgent!=null){
			userAgent = HttpClientConfiguration.userAgent;
		}
		// Otherwise read ApplicationVersion.USER_AGENT from the app package by reflection
		else {		
			Log.d("SAPOKit " + TAG, "Getting USER_AGENT by reflection");
			try {
				// This looks up the public field USER_AGENT on "<packageName>.ApplicationVersion".
				// On any caught failure userAgent stays null, so the next call retries the lookup.
				Class<?> applicationVersionClass = Class.forName(packageName + ".ApplicationVersion");
				Field userAgentField = applicationVersionClass.getField("USER_AGENT");
				HttpClientConfiguration.userAgent = (String) userAgentField.get(applicationVersionClass);
				Log.d("SAPOKit " + TAG, "USER_AGENT by Reflection="+HttpClientConfiguration.userAgent);
			} catch (ClassNotFoundException e) {
				Log.e("SAPOKit " + TAG, "Unable to get USER_AGENT. ClassNotFoundException:"+e.getMessage());
			} catch (NoSuchFieldException e) {
				Log.e("SAPOKit " + TAG, "Unable to get USER_AGENT. NoSuchFieldException:"+e.getMessage());
			} catch (SecurityException e) {
				Log.e("SAPOKit " + TAG, "Unable to get USER_AGENT. SecurityException:"+e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.e("SAPOKit " + TAG, "Unable to get USER_AGENT. IllegalArgumentException:"+e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e("SAPOKit " + TAG, "Unable to get USER_AGENT. IllegalAccessException:"+e.getMessage());
			}
		}
		
		userAgent = HttpClientConfiguration.userAgent;
		return userAgent;

	}
	
	@Override
	public void setUserAgent(String value) {
		// Passing null makes the next getUserAgent call repeat the reflection lookup.
		HttpClientConfiguration.userAgent = value;
		
	}
}
