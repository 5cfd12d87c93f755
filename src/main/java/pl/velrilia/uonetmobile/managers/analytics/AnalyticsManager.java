/*
 * Stand-in for an outside tracking service, which this build does not include: each screen view
 * and event is written to the app log (Timber) instead of being sent.
 */
package pl.velrilia.uonetmobile.managers.analytics;

import java.util.HashMap;
import java.util.Map;

import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;

import timber.log.Timber;

public class AnalyticsManager
{
	public enum TrackerName
	{
		APP_TRACKER
	}

	// One tracker per name, made on first use; here a tracker is the log tag it writes under.
	private final Map<TrackerName, String> trackers = new HashMap<>();

	/**
	 * synchronized, because the check and the put on a plain HashMap must not interleave between
	 * threads.
	 */
	protected synchronized String getTracker(final TrackerName trackerName)
	{
		if (!this.trackers.containsKey(trackerName))
			this.trackers.put(trackerName, "Analytics/" + trackerName.name());
		return this.trackers.get(trackerName);
	}

	public void sendScreenView(final TrackerName trackerName, final String screenName)
	{
		// Trackers differ only in their log tag, e.g. Analytics/APP_TRACKER.
		Timber.tag(getTracker(trackerName)).i("screen view: %s", screenName);
	}

	public void sendEvent(final PupilEntity pupil, final String action, final String label)
	{
		Timber.tag(getTracker(TrackerName.APP_TRACKER)).i("event: %s | %s", action, label);
	}
}
