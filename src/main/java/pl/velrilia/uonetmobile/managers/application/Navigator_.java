/*
 * Keeps one lazily created Navigator for the process, bound to the application context rather than
 * to whichever context first asks for it.
 */
package pl.velrilia.uonetmobile.managers.application;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Navigator_ extends Navigator
{
	private static Navigator_ instance;
	private Context appContext;

	private Navigator_(final Context context)
	{
		this.appContext = context;
	}

	public static Navigator_ getInstance(final Context context)
	{
		if (instance == null)
		{
			// The current view notifier is detached while the instance is constructed and put back
			// afterwards.
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);

			instance = new Navigator_(context.getApplicationContext());

			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}

		return instance;
	}
}
