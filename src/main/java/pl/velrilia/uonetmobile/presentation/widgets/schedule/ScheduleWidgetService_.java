/*
 * Fills the schedule service's four dependencies from each class's getInstance when the service
 * starts.
 */
package pl.velrilia.uonetmobile.presentation.widgets.schedule;

import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;
import app.model.group.CachedModelGroups;

import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

/**
 * Concrete service that injects settings, database, loader and model groups.
 */
public final class ScheduleWidgetService_ extends ScheduleWidgetService {
    private void injectDependencies() {
        this.settings = AppSettingsProvider.getInstance(this);
        this.database = AppDatabaseManager.getInstance(this);
        this.dataLoader = SharedDataLoader.getInstance(this);
        this.modelGroups = CachedModelGroups.getInstance(this);
    }

    @Override
    public void onCreate() {
        // Injection comes before super.onCreate, so the fields are set before any view factory is
        // requested.
        this.injectDependencies();
        super.onCreate();
    }
}
