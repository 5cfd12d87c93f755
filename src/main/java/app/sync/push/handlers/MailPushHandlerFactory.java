/*
 * Concrete MailPushHandler whose only entry point is create. The private constructor assigns all
 * inherited services through their getInstance calls, including the SharedDataLoader that
 * syncMailAndOpen uses. A new handler is returned on every call.
 */
package app.sync.push.handlers;

import android.content.Context;

import app.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import app.sync.SharedDataLoader;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;

public final class MailPushHandlerFactory extends MailPushHandler {
    private Context handlerContext;

    private MailPushHandlerFactory(Context context) {
        this.handlerContext = context;
        initServices();
    }

    public static MailPushHandlerFactory create(Context context) {
        return new MailPushHandlerFactory(context);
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
