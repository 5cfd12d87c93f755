/*
 * Lazily created process-wide AnalyticsManager, built on the application context.
 */
package pl.velrilia.uonetmobile.managers.analytics;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnalyticsManager_ extends AnalyticsManager
{
	private static AnalyticsManager_ instance;
	private Context appContext;

	private AnalyticsManager_(final Context context)
	{
		this.appContext = context;
	}

	public static AnalyticsManager_ getInstance(final Context context)
	{
		if (instance == null)
		{
			// The current view notifier is set aside while the instance is built and restored
			// afterwards.
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);

			// The application context keeps the singleton from holding on to an Activity.
			instance = new AnalyticsManager_(context.getApplicationContext());

			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}

		return instance;
	}
}
