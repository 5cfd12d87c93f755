/*
 * Concrete PresencePushHandler built only through create. The constructor first reads datePattern
 * from the pattern_date_sql string resource, then fills every service field, so the pattern is
 * present before any push is handled. Each call returns a new handler.
 */
package app.sync.push.handlers;

import android.content.Context;

import app.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import app.sync.SharedDataLoader;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;

public final class PresencePushHandlerFactory extends PresencePushHandler {
    private Context handlerContext;

    private PresencePushHandlerFactory(Context context) {
        this.handlerContext = context;
        initServices();
    }

    public static PresencePushHandlerFactory create(Context context) {
        return new PresencePushHandlerFactory(context);
    }

    private void initServices() {
        this.datePattern = handlerContext.getResources().getString(R.string.pattern_date_sql);
        this.appManager = BroadcastManager_.getInstance(handlerContext);
        this.cacheStore = AppDatabaseManager.getInstance(handlerContext);
        this.dataLoader = SharedDataLoader.getInstance(handlerContext);
        this.apiClient = ApiClientProvider.getInstance(handlerContext);
        this.logger = ErrorReporterImpl.getInstance(handlerContext);
        this.context = handlerContext;
    }
}
