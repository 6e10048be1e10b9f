/*
 * Sends an about-screen analytics metric for the auto-promotion feature, filed under the section
 * "AutoPromotion". The tracker is created on the first call from a string resource looked up by
 * name in the app's package. It is then cached in a static field and reused on every later call.
 */
package pt.sapo.android.sapokit.analytics;

import android.content.ContextWrapper;

import pt.sapo.mobile.android.sapokit.common.Log;

public class AutoPromotionAnalyticsFacade {
	private static final String TAG = "AutoPromotionAnalyticsFacade";
	
	private static Tracker tracker;

	public static boolean sendAboutMetric(ContextWrapper context, String data) {
		Tracker tracker = getTracker(context);
		// Enum.valueOf throws IllegalArgumentException when data names no Metric constant, and
		// NullPointerException when data is null.
		return sendAboutMetric(tracker, AnalyticsMetrics.Metric.valueOf(data));
	}
	
	private static boolean sendAboutMetric(Tracker tracker, AnalyticsMetrics.Metric metric) {
		Log.v(TAG, "sendAboutMetric - AutoPromotion: " + metric);
		return new AnalyticsMetrics.MetricBuilder(tracker, metric, metric.name(), true).addSection("AutoPromotion").build(true).send();
	}
	
	private static Tracker getTracker(ContextWrapper context) {
		if (tracker == null) {
			String packageName = context.getApplicationContext().getPackageName();
			SapoAnalytics analytics = SapoAnalytics.getInstance(context);
			int resourceId = context.getResources().getIdentifier("sapokit_analytics_domain", "string", packageName);
			tracker = analytics.getTracker(context.getString(resourceId));
		}
		return tracker;
	}
}
