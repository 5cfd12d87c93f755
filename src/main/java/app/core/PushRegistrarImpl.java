/*
 * Builds the single PushRegistrar on first request and fills logger, apiClient and prefs from
 * their shared providers, all using the application context so no Activity is kept. initialize
 * runs before getInstance returns, so registerPushToken and subscribeToPublicTopic can be called
 * right away. The global view notifier is cleared while the object is built and restored after.
 */
package app.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import app.api.ApiClientProvider;

import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

public final class PushRegistrarImpl extends PushRegistrar {
    private static PushRegistrarImpl instance;
    private Context appContext;

    private PushRegistrarImpl(Context context) {
        this.appContext = context;
    }

    public static PushRegistrarImpl getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            instance = new PushRegistrarImpl(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }

    private void initialize() {
        this.logger = ErrorReporterImpl.getInstance(appContext);
        this.apiClient = ApiClientProvider.getInstance(appContext);
        this.prefs = AppSettingsProvider.getInstance(appContext);
    }
}
