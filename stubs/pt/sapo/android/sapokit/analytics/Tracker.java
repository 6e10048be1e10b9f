/*
 * Stand-in for the analytics service's tracker: it records and logs each metric sent to its domain.
 */
package pt.sapo.android.sapokit.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {

	private final String domain;

	/** What was sent, one "domain metric name sections" line each. */
	public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	Tracker(String domain) {
		this.domain = domain;
	}

	boolean send(AnalyticsMetrics.Metric metric, String name, List<String> sections) {
		String line = domain + " " + metric + " " + name + " " + sections;
		sent.add(line);
		Log.i("Tracker", "sent " + line);
		return true;
	}
}
