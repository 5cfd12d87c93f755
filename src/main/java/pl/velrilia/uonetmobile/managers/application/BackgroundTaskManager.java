/*
 * Supplies one lazily built TaskManager bound to the application context, swapping the global
 * view-change notifier for null while it is built and restoring it afterwards; init only calls
 * ErrorReporterImpl.getInstance with that context.
 */
package pl.velrilia.uonetmobile.managers.application;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import app.core.ErrorReporterImpl;

public final class BackgroundTaskManager extends TaskManager
{
	private static BackgroundTaskManager instance;
	private Context appContext;

	private BackgroundTaskManager(final Context context)
	{
		this.appContext = context;
	}

	public static BackgroundTaskManager getInstance(final Context context)
	{
		if (instance == null)
		{
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);

			instance = new BackgroundTaskManager(context.getApplicationContext());
			instance.init();

			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}

		return instance;
	}

	private void init()
	{
		ErrorReporterImpl.getInstance(this.appContext);
	}
}
