/*
 * Lazily created single BroadcastManager, built on the application context.
 */
package pl.velrilia.uonetmobile.managers.application;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BroadcastManager_ extends BroadcastManager
{
	private static BroadcastManager_ instance;
	private Context appContext;

	private BroadcastManager_(final Context context)
	{
		this.appContext = context;
	}

	/**
	 * One instance for the whole process, since it owns the event bus.
	 */
	public static BroadcastManager_ getInstance(final Context context)
	{
		if (instance == null)
		{
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);

			// The application context is taken so the instance outlives any Activity passed in.
			instance = new BroadcastManager_(context.getApplicationContext());
			// init copies appContext into the inherited context field that sendAction builds
			// intents with; skipping it leaves that field null.
			instance.init();

			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}

		return instance;
	}

	private void init()
	{
		this.context = this.appContext;
	}
}
