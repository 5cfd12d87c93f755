package app.data.database;

import android.content.Context;

import app.core.ErrorReporterImpl;
import org.androidannotations.api.view.OnViewChangedNotifier;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;

public final class AppDatabaseManager extends DatabaseManager {
	private static AppDatabaseManager instance;
	private Context appContext;

	private AppDatabaseManager(final Context appContext) {
		this.appContext = appContext;
	}

	/**
	 * Lazily created singleton; not synchronized, so concurrent first calls may build two
	 * instances.
	 */
	public static AppDatabaseManager getInstance(final Context appContext) {
		if (instance == null) {
			// Detach the current view notifier while the instance is built, then restore it
			final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			// Holds the application context, not the caller's, so an activity is not kept alive by
			// the singleton.
			instance = new AppDatabaseManager(appContext.getApplicationContext());
			instance.initDependencies();
			// Not in a finally block, so an exception during setup leaves the view notifier
			// detached.
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance;
	}

	private void initDependencies() {
		this.logger = ErrorReporterImpl.getInstance(this.appContext);
		this.applicationManager = BroadcastManager_.getInstance(this.appContext);
		// Called only so the settings provider singleton exists; its result is unused.
		AppSettingsProvider.getInstance(this.appContext);
		this.context = this.appContext;
	}
}
