/*
 * Stand-in for the analytics service's metrics: a metric built with its sections and sent to a Tracker.
 */
package pt.sapo.android.sapokit.analytics;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsMetrics {

	public enum Metric {
		PageRequest
	}

	private final Tracker tracker;
	private final Metric metric;
	private final String name;
	private final List<String> sections;

	private AnalyticsMetrics(Tracker tracker, Metric metric, String name, List<String> sections) {
		this.tracker = tracker;
		this.metric = metric;
		this.name = name;
		this.sections = sections;
	}

	/** @return true once the tracker took the metric */
	public boolean send() {
		return tracker.send(metric, name, sections);
	}

	public static class MetricBuilder {
		private final Tracker tracker;
		private final Metric metric;
		private final String name;
		private final List<String> sections = new ArrayList<String>();

		public MetricBuilder(Tracker tracker, Metric metric, String name, boolean pageView) {
			this.tracker = tracker;
			this.metric = metric;
			this.name = name;
		}

		public MetricBuilder addSection(String section) {
			sections.add(section);
			return this;
		}

		public AnalyticsMetrics build(boolean immediate) {
			return new AnalyticsMetrics(tracker, metric, name, sections);
		}
	}
}
