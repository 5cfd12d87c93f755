/*
 * Concrete GradePushHandler built only through create. The private constructor fills every
 * inherited service field through each service's getInstance, so the handler is ready for
 * createIntent as soon as create returns. Each call builds a new handler object.
 */
package app.sync.push.handlers;

import android.content.Context;

import app.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import app.sync.SharedDataLoader;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;

public final class GradePushHandlerFactory extends GradePushHandler {
    private Context handlerContext;

    private GradePushHandlerFactory(Context context) {
        this.handlerContext = context;
        initServices();
    }

    public static GradePushHandlerFactory create(Context context) {
        return new GradePushHandlerFactory(context);
    }

    private void initServices() {
        this.appManager = BroadcastManager_.getInstance(handlerContext);
        this.cacheStore = AppDatabaseManager.getInstance(handlerContext);
        this.dataLoader = SharedDataLoader.getInstance(handlerContext);
        this.apiClient = ApiClientProvider.getInstance(handlerContext);
        this.logger = ErrorReporterImpl.getInstance(handlerContext);
        this.context = handlerContext;
    }
}
