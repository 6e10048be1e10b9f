/*
 * Stand-in for the analytics service, which cannot be had here: it hands out one Tracker per domain.
 */
package pt.sapo.android.sapokit.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SapoAnalytics {

	private static SapoAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	public static synchronized SapoAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new SapoAnalytics();
		}
		return instance;
	}

	public synchronized Tracker getTracker(String domain) {
		Tracker tracker = trackers.get(domain);
		if (tracker == null) {
			tracker = new Tracker(domain);
			trackers.put(domain, tracker);
		}
		return tracker;
	}
}
