package pl.velrilia.uonetmobile.managers.application;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationManagerFactory extends BroadcastManager
{
	private static ApplicationManagerFactory instance;
	private Context appContext;

	private ApplicationManagerFactory(final Context context)
	{
		this.appContext = context;
	}

	/**
	 * One instance for the whole process, since it owns the event bus.
	 */
	public static ApplicationManagerFactory getInstance(final Context context)
	{
		if (instance == null)
		{
			OnViewChangedNotifier actualContext = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier)null);

			instance = new ApplicationManagerFactory(context.getApplicationContext());
			instance.init();

			OnViewChangedNotifier.replaceNotifier(actualContext);
		}

		return instance;
	}

	private void init()
	{
		this.context = this.appContext;
	}
}
