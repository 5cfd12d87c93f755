/*
 * Supplies one shared AppSettings, built lazily on the first request from the application context
 * rather than the caller's context. While it is built, the global view-change notifier is swapped
 * for null and restored afterwards. init fills the inherited fields that the settings methods rely
 * on.
 */
package pl.velrilia.uonetmobile.managers.application;

import android.content.Context;
import android.net.ConnectivityManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

import app.core.ErrorReporterImpl;
import app.data.database.AppDatabaseManager;
import pl.velrilia.uonetmobile.R;

public final class AppSettingsProvider extends AppSettings
{
	private static AppSettingsProvider instance;
	private Context appContext;

	private AppSettingsProvider(final Context context)
	{
		this.appContext = context;
	}

	public static AppSettingsProvider getInstance(final Context context)
	{
		if (instance == null)
		{
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);

			instance = new AppSettingsProvider(context.getApplicationContext());
			instance.init();

			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}

		return instance;
	}

	private void init()
	{
		this.appContext.getResources().getStringArray(R.array.array_default_view);
		this.connectivityManager = (ConnectivityManager)this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		AppDatabaseManager.getInstance(this.appContext);
		this.logger = ErrorReporterImpl.getInstance(this.appContext);

		// Must be set before initPreferences, which opens the preferences from this.context.
		this.context = this.appContext;

		initPreferences();
	}
}
