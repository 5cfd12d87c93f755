package app.sync;

import android.content.Context;

import app.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import org.androidannotations.api.view.OnViewChangedNotifier;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;

/**
 * Process-wide DataLoader. It keeps only the application context, so holding it does not keep an
 * Activity alive.
 */
public final class SharedDataLoader extends DataLoader {
    private Context appContext;

    private static SharedDataLoader instance = null;

    private SharedDataLoader(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Lazy singleton. Synchronized, so a concurrent first call waits until the services are set.
     */
    public static synchronized SharedDataLoader getInstance(Context appContext) {
        if (instance == null) {
            // detach the current view-change notifier while the instance is initialised
            OnViewChangedNotifier currentContext = OnViewChangedNotifier.replaceNotifier(null);
            // Stores the application context rather than the caller's context.
            instance = new SharedDataLoader(appContext.getApplicationContext());
            instance.initServices();
            OnViewChangedNotifier.replaceNotifier(currentContext);
        }
        return instance;
    }

    /**
     * Fills the dependency fields inherited from SyncBase. It must run before any load call,
     * because every loader reads apiClient, context and taskManager.
     */
    private void initServices() {
        settings = AppSettingsProvider.getInstance(appContext);
        apiClient = ApiClientProvider.getInstance(appContext);
        dbProvider = AppDatabaseManager.getInstance(appContext);
        dataChangeNotifier = BroadcastManager_.getInstance(appContext);
        taskManager = BackgroundTaskManager.getInstance(appContext);
        logger = ErrorReporterImpl.getInstance(appContext);
        context = appContext;
    }

}
