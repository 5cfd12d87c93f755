package pl.velrilia.uonetmobile.managers.application;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceManager extends Navigator
{
	private static ServiceManager instance;
	private Context appContext;

	private ServiceManager(final Context context)
	{
		this.appContext = context;
	}

	public static ServiceManager getInstance(final Context context)
	{
		if (instance == null)
		{
			OnViewChangedNotifier actualContext = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier)null);

			instance = new ServiceManager(context.getApplicationContext());

			OnViewChangedNotifier.replaceNotifier(actualContext);
		}

		return instance;
	}
}
