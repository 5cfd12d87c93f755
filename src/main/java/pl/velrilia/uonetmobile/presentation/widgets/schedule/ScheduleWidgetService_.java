package pl.velrilia.uonetmobile.presentation.widgets.schedule;

import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;
import app.model.group.CachedModelGroups;

import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

/**
 * Concrete service that injects settings, database, loader and notifier.
 */
public final class ScheduleWidgetService_ extends ScheduleWidgetService {
    private void injectDependencies() {
        this.settings = AppSettingsProvider.getInstance(this);
        this.pupilLoader = AppDatabaseManager.getInstance(this);
        this.scheduleCache = SharedDataLoader.getInstance(this);
        this.scheduleNotifier = CachedModelGroups.getInstance(this);
    }

    @Override
    public void onCreate() {
        // Injection must run before super.onCreate and before any factory is built, since the
        // factory constructor already reads settings.
        this.injectDependencies();
        super.onCreate();
    }
}
