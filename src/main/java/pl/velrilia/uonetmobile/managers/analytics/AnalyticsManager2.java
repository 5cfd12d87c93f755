package pl.velrilia.uonetmobile.managers.analytics;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnalyticsManager2 extends AnalyticsManager
{
	private static AnalyticsManager2 instance;
	private Context appContext;

	private AnalyticsManager2(final Context context)
	{
		this.appContext = context;
	}

	public static AnalyticsManager2 getInstance(final Context context)
	{
		if (instance == null)
		{
			OnViewChangedNotifier actualContext = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier)null);

			instance = new AnalyticsManager2(context.getApplicationContext());

			OnViewChangedNotifier.replaceNotifier(actualContext);
		}

		return instance;
	}
}
